/*
 * Carries the outcome of one taxi search. TaxiSearchTransferParser fills either the failure or the
 * pickup time and price on each instance, never both. The other fields are set only through their
 * own setters.
 */
package de.ixrolor.leipzigmobil.objects.taxi;

import de.ixrolor.leipzigmobil.server.taxi.TaxiFailureTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiPriceTransfer;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class TaxiSearchResult {

    /**
     * Not set by TaxiSearchTransferParser, so it stays null unless a caller sets it.
     */
    private ArrayList<AvailableTaxiTransfer> availableTaxis;
    private int messageId;
    private int arrivalMinutes;
    private String pickupTime;
    private TaxiPriceTransfer price;
    private String displayText;
    private DateTime departureTime;
    private TaxiFailureTransfer failure;

    public ArrayList<AvailableTaxiTransfer> getAvailableTaxis() {
        return availableTaxis;
    }

    public void setAvailableTaxis(ArrayList<AvailableTaxiTransfer> availableTaxis) {
        this.availableTaxis = availableTaxis;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getArrivalMinutes() {
        return arrivalMinutes;
    }

    public void setArrivalMinutes(int arrivalMinutes) {
        this.arrivalMinutes = arrivalMinutes;
    }

    /**
     * Holds the value of optString, which is non-null whenever the parser took the non-failure
     * branch.
     */
    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    /**
     * Null when the search failed or the response had no price object.
     */
    public TaxiPriceTransfer getPrice() {
        return price;
    }

    public void setPrice(TaxiPriceTransfer price) {
        // a null price keeps the one already set
        if (price != null) {
            this.price = price;
        }
    }

    /**
     * Non-null only when the JSON held a failure object. In that case pickupTime and price were
     * never set and stay null.
     */
    public TaxiFailureTransfer getFailure() {
        return failure;
    }

    public void setFailure(TaxiFailureTransfer failure) {
        this.failure = failure;
    }
}
