/*
 * Links a date string to a rate day that is held as a plain string rather than as a RateDay
 * object. Neither value is parsed or checked.
 */
package de.ixrolor.baselib.transfer.modules.charging.transfer;

public class SpecialDay {
	/**
	 * Kept as text in whatever format the sender supplies.
	 */
	private String date;
	
	private String rateDay;

	public SpecialDay() {
		super();
	}

	public SpecialDay(String date, String rateDay) {
		super();
		this.date = date;
		this.rateDay = rateDay;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRateDay() {
		return rateDay;
	}

	public void setRateDay(String rateDay) {
		this.rateDay = rateDay;
	}

	@Override
	public String toString() {
		return "SpecialDay [date=" + date + ", rateDay=" + rateDay + "]";
	}
	
	
}
