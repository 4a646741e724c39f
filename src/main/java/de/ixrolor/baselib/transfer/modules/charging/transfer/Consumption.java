package de.ixrolor.baselib.transfer.modules.charging.transfer;

/**
 * One time and value pair: the measured consumption.
 * Both values are strings and are neither parsed nor checked here.
 */
public class Consumption {
	private String time;
	private String consumption;

	public Consumption() {
		super();
	}

	public Consumption(String time, String consumption) {
		super();
		this.time = time;
		this.consumption = consumption;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getConsumption() {
		return consumption;
	}

	public void setConsumption(String consumption) {
		this.consumption = consumption;
	}

	@Override
	public String toString() {
		return "Consumption [time=" + time + ", consumption=" + consumption + "]";
	}
}
