/*
 * Pairs a time string with a traffic light phase string, in the same shape as LoadFactor.
 * Instances of this class make up the phase list of ChargingPointLoadProfileTransfer.
 */
package de.ixrolor.baselib.transfer.modules.charging.transfer;

public class TrafficLightPhase {

	private String time;

	private String trafficLightPhase;

	


	public TrafficLightPhase() {
		super();
	}

	public TrafficLightPhase(String time,String trafficLightPhase) {
		super();
		this.time = time;
		this.trafficLightPhase = trafficLightPhase;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	public String getTrafficLightPhase() {
		return trafficLightPhase;
	}

	public void setTrafficLightPhase(String trafficLightPhase) {
		this.trafficLightPhase = trafficLightPhase;
	}
	

	/**
	 * Names both fields in the output, for example TrafficLightPhase [time=null,
	 * trafficLightPhase=null] for a default instance.
	 */
	@Override
	public String toString() {
		return "TrafficLightPhase [time=" + time + ", trafficLightPhase=" + trafficLightPhase + "]";
	}

}
