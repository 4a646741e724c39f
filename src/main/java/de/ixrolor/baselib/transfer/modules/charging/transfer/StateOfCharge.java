package de.ixrolor.baselib.transfer.modules.charging.transfer;

/**
 * One time and value pair: the battery's state of charge.
 * Both values are strings and are neither parsed nor checked here.
 */
public class StateOfCharge {
	private String time;
	private String stateOfCharge;

	public StateOfCharge() {
		super();
	}

	public StateOfCharge(String time, String stateOfCharge) {
		super();
		this.time = time;
		this.stateOfCharge = stateOfCharge;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStateOfCharge() {
		return stateOfCharge;
	}

	public void setStateOfCharge(String stateOfCharge) {
		this.stateOfCharge = stateOfCharge;
	}

	@Override
	public String toString() {
		return "StateOfCharge [time=" + time + ", stateOfCharge=" + stateOfCharge + "]";
	}
}
