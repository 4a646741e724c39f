/*
 * Plain holder for the components of a taxi tariff: booking, change, per-kilometre and time costs,
 * plus the kilometres included. Every value is kept as the string received, so a caller that wants
 * to calculate with them must parse them first. The parsers here build TaxiPriceTransfer rather
 * than this class.
 */
package de.ixrolor.leipzigmobil.objects.taxi;

public class PriceTransfer {
	private String bookingCost;
	private String changeCost;
	private String changeCostIndividually;
	private String kmCost;
	private String timeCost;
	private String includedKilometers;

	public String getKmCost() {
		return kmCost;
	}

	public void setKmCost(String kmCost) {
		this.kmCost = kmCost;
	}

	public String getChangeCost() {
		return changeCost;
	}

	public void setChangeCost(String changeCost) {
		this.changeCost = changeCost;
	}

	public String getChangeCostIndividually() {
		return changeCostIndividually;
	}

	public void setChangeCostIndividually(String changeCostIndividually) {
		this.changeCostIndividually = changeCostIndividually;
	}

	public String getBookingCost() {
		return bookingCost;
	}

	public void setBookingCost(String bookingCost) {
		this.bookingCost = bookingCost;
	}

	public String getTimeCost() {
		return timeCost;
	}

	public void setTimeCost(String timeCost) {
		this.timeCost = timeCost;
	}

	public String getIncludedKilometers() {
		return includedKilometers;
	}

	public void setIncludedKilometers(String includedKilometers) {
		this.includedKilometers = includedKilometers;
	}
}
