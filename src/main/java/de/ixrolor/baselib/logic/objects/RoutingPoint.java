/*
 * A Station extended with a routing instruction text, an instruction icon string and a way
 * geometry string. Each is stored and returned as set, with no parsing or checking.
 */
package de.ixrolor.baselib.logic.objects;

public class RoutingPoint extends Station{

	private String instruction;
	/**
	 * Kept as an opaque string; nothing in this class reads its format.
	 */
	private String wayGeometry;
	private String instructionIcon;

	public String getInstruction() {
		return instruction;
	}
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
	public String getWayGeometry() {
		return wayGeometry;
	}
	public void setWayGeometry(String wayGeometry) {
		this.wayGeometry = wayGeometry;
	}
	public String getInstructionIcon() {
		return instructionIcon;
	}
	public void setInstructionIcon(String instructionIcon) {
		this.instructionIcon = instructionIcon;
	}
}
