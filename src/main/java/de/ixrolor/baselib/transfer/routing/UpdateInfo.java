/*
 * Mutable record holding an old and a new speed between a start node and an end node, optionally
 * tied to an edge ID. The no-argument constructor leaves every field null for the setters to fill,
 * and the five-argument one sets all five fields.
 */
package de.ixrolor.baselib.transfer.routing;

public class UpdateInfo {
	private Integer startNode;
	private Integer endNode;
	private Integer oldSpeed;
	private Integer newSpeed;
	private Integer edgeID;

	public Integer getEdgeID() {
		return edgeID;
	}

	public void setEdgeID(Integer edgeID) {
		this.edgeID = edgeID;
	}

	public Integer getNewSpeed() {
		return newSpeed;
	}

	public void setNewSpeed(Integer newSpeed) {
		this.newSpeed = newSpeed;
	}

	public Integer getStartNode() {
		return startNode;
	}

	public void setStartNode(Integer startNode) {
		this.startNode = startNode;
	}

	public Integer getEndNode() {
		return endNode;
	}

	public void setEndNode(Integer endNode) {
		this.endNode = endNode;
	}

	public Integer getOldSpeed() {
		return oldSpeed;
	}

	public void setOldSpeed(Integer oldSpeed) {
		this.oldSpeed = oldSpeed;
	}

	public UpdateInfo() {
	}

	/**
	 * Leaves edgeID null, so callers that need the edge must use the five-argument constructor or
	 * call setEdgeID.
	 */
	public UpdateInfo(Integer startNode, Integer endNode, Integer oldSpeed, Integer newSpeed) {
		this.startNode = startNode;
		this.endNode = endNode;
		this.oldSpeed = oldSpeed;
		this.newSpeed = newSpeed;
	}

	public UpdateInfo(Integer startNode, Integer endNode, Integer oldSpeed, Integer newSpeed, Integer edgeID) {
		this.startNode = startNode;
		this.endNode = endNode;
		this.oldSpeed = oldSpeed;
		this.newSpeed = newSpeed;
		this.edgeID = edgeID;
	}

	
}
