/*
 * Builds a TaxiHistoryResultTransfer from a JSON object. Its historyEntries array is handed to
 * AvailableTaxiTransferParser, and the resulting list is stored on the new object.
 */
package de.ixrolor.leipzigmobil.objects.taxi;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiHistoryResultTransferParser {

    private static final String KEY_HISTORY_ENTRIES = "historyEntries";

    public static TaxiHistoryResultTransfer getTaxiTransfer (JSONObject json) throws JSONException{
        TaxiHistoryResultTransfer taxiHistoryResultTransfer = new TaxiHistoryResultTransfer();
        // getJSONArray throws JSONException when the key is missing or not an array, so
        // historyEntries is required.
        taxiHistoryResultTransfer.setHistoryEntries(AvailableTaxiTransferParser.getHistoryTransfers(json.getJSONArray(KEY_HISTORY_ENTRIES)));
        return taxiHistoryResultTransfer;
    }
}
