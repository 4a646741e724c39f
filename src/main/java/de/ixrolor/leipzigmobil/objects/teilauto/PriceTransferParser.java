/*
 * Fills a PriceTransfer from an optional JSON object with optString, so each absent key becomes an
 * empty string. The method is declared static final, which only stops subclasses from hiding it.
 */
package de.ixrolor.leipzigmobil.objects.teilauto;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceTransferParser {

    private static final String KEY_KMCOST = "kmCost";
    private static final String KEY_CHANGE_COST = "kmCost";
    private static final String KEY_CHANGE_COST_INDIVIDUALLY = "changeCostIndividually";
    private static final String KEY_BOOKING_COST = "bookingCost";
    private static final String KEY_TIME_COST = "timeCost";
    private static final String KEY_INCL_KILOMETERS = "includedKilometers";

    public static final PriceTransfer getPriceTransfer(JSONObject json) throws JSONException {
        PriceTransfer priceTransfer = new PriceTransfer();

        // A null object, as passed when optJSONObject finds no priceTransfer key, returns a
        // transfer whose fields are all null rather than null itself.
        if (json != null) {
            priceTransfer.setKmCost(json.optString(KEY_KMCOST));
            priceTransfer.setChangeCost(json.optString(KEY_CHANGE_COST));
            priceTransfer.setChangeCostIndividually(json.optString(KEY_CHANGE_COST_INDIVIDUALLY));
            priceTransfer.setBookingCost(json.optString(KEY_BOOKING_COST));
            priceTransfer.setTimeCost(json.optString(KEY_TIME_COST));
            priceTransfer.setIncludedKilometers(json.optString(KEY_INCL_KILOMETERS));
        }

        return priceTransfer;
    }
}
