package de.ixrolor.baselib.transfer.modules.charging.transfer;

/**
 * One time and value pair: the cost level in force from that time on.
 * Both values are strings and are neither parsed nor checked here.
 */
public class CostLevel {
	private String time;
	private String costLevel;

	public CostLevel() {
		super();
	}

	public CostLevel(String time, String costLevel) {
		super();
		this.time = time;
		this.costLevel = costLevel;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCostLevel() {
		return costLevel;
	}

	public void setCostLevel(String costLevel) {
		this.costLevel = costLevel;
	}

	@Override
	public String toString() {
		return "CostLevel [time=" + time + ", costLevel=" + costLevel + "]";
	}
}
