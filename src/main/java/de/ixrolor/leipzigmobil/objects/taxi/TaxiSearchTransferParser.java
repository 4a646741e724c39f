/*
 * Parses taxi search responses from JSON into TaxiSearchResult objects. getTaxiSearchTransferList
 * walks the array and passes each element to getTaxiSearchTransfer. That method chooses between
 * two branches. A failure object produces a result carrying only the failure, and otherwise the
 * result gets the pickup time and an optional price.
 */
package de.ixrolor.leipzigmobil.objects.taxi;

import de.ixrolor.leipzigmobil.server.taxi.TaxiFailureTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiPriceTransfer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxiSearchTransferParser {

    // keys
    protected static final String KEY_SEARCH_DATA_TRANSFER = "taxiSearchDataTransfers";
    protected static final String KEY_STATION_TRANSFER = "taxiStationTransfer";

    /**
     * A null or empty array returns an empty list. Every element must be an object, since
     * getJSONObject throws otherwise.
     */
    public static ArrayList<TaxiSearchResult> getTaxiSearchTransferList(JSONArray jsonArray) throws JSONException{
        ArrayList<TaxiSearchResult> transfers = new ArrayList<>();

        if (jsonArray != null && jsonArray.length() > 0) {
            for(int i = 0; i < jsonArray.length(); i++) {
                transfers.add(getTaxiSearchTransfer(jsonArray.getJSONObject(i)));
            }
        }
        return transfers;
    }

    public static TaxiSearchResult getTaxiSearchTransfer(JSONObject json) throws JSONException{
        TaxiSearchResult taxiSearchDataTransfer = new TaxiSearchResult();

        // Testing optJSONObject as well as has treats a JSON null or a non-object value under
        // failure as no failure. For example, {"failure": null, "pickupTime": "x"} falls through
        // to the else branch.
        if (json.has("failure") && json.optJSONObject("failure") != null) {
            JSONObject failureObject = json.getJSONObject("failure");
            TaxiFailureTransfer taxiFailureTransfer = new TaxiFailureTransfer(failureObject);
            taxiSearchDataTransfer.setFailure(taxiFailureTransfer);
        } else {
            // optString does not throw when pickupTime is missing, so a success entry may lack it.
            taxiSearchDataTransfer.setPickupTime(json.optString("pickupTime"));
            // The same guard applies to price: a missing, null or non-object price leaves it
            // unset, and setPrice ignores null anyway.
            if (json.has("price") && json.optJSONObject("price") != null) {
                JSONObject priceObject = json.getJSONObject("price");
                TaxiPriceTransfer taxiPriceTransfer = new TaxiPriceTransfer(priceObject);
                taxiSearchDataTransfer.setPrice(taxiPriceTransfer);
            }
        }
        return taxiSearchDataTransfer;
    }
}
