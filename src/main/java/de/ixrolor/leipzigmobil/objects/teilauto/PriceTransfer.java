/*
 * Holds an offer's price details as strings, exactly as the parser reads them: km cost, change
 * costs, booking cost, time cost and included kilometers. No numeric parsing happens, so values
 * keep whatever formatting the JSON had. A field is the empty string when its key was absent, and
 * null when the price JSON itself was null.
 */
package de.ixrolor.leipzigmobil.objects.teilauto;

public class PriceTransfer {
    private String kmCost;
    private String changeCost;
    private String changeCostIndividually;
    private String bookingCost;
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
