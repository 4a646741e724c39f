/*
 * Bundles a list of LoadFactor entries with a list of TrafficLightPhase entries, each entry being
 * a time string paired with a value string. Both lists are kept exactly as given and stay null
 * when the no-argument constructor is used.
 */
package de.ixrolor.baselib.transfer.modules.charging.transfer;

import java.util.List;

public class ChargingPointLoadProfileTransfer {

	private static final long serialVersionUID = -7613425576563930023L;
	
	
	private List<LoadFactor> loadFactors;
	
	
	private List<TrafficLightPhase> trafficLightPhases;
	
	public ChargingPointLoadProfileTransfer() {
	}

	public ChargingPointLoadProfileTransfer(List<LoadFactor> loadFactors,
			List<TrafficLightPhase> trafficLightPhases) {
		super();
		this.loadFactors = loadFactors;
		this.trafficLightPhases = trafficLightPhases;
	}

	public List<LoadFactor> getLoadFactors() {
		return loadFactors;
	}

	public void setLoadFactors(List<LoadFactor> loadFactors) {
		this.loadFactors = loadFactors;
	}

	public List<TrafficLightPhase> getTrafficLightPhases() {
		return trafficLightPhases;
	}

	public void setTrafficLightPhases(List<TrafficLightPhase> trafficLightPhases) {
		this.trafficLightPhases = trafficLightPhases;
	}

	/**
	 * Renders both lists through their elements' own toString, so a list that was never set prints
	 * as null.
	 */
	@Override
	public String toString() {
		return "ChargingPointProfileTransfer [loadFactors=" + loadFactors
				+ ", trafficLightPhases=" + trafficLightPhases + "]";
	}
	
}
