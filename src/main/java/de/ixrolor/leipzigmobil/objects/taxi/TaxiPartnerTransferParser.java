/*
 * Converts between JSON arrays and lists of TaxiPartnerTransfer. getPartnerTransfers parses each
 * array element through getPartnerTransfer and keeps the source JSON on every result.
 * getPartnersAsJson later rebuilds an array from those stored objects, without serializing the
 * fields again.
 */
package de.ixrolor.leipzigmobil.objects.taxi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxiPartnerTransferParser {

    private static final String KEY_ID = "taxiPartnerId";
    private static final String KEY_SHORTNAME = "shortName";
    private static final String KEY_LONGNAME = "longName";

    /**
     * A null array yields an empty list instead of an error. A non-object element or a failing
     * element aborts the whole call with JSONException.
     */
    public static List<TaxiPartnerTransfer> getPartnerTransfers(JSONArray jsonArray) throws JSONException{
        List<TaxiPartnerTransfer> transfers = new ArrayList<TaxiPartnerTransfer>();
        if (jsonArray != null) {
            for(int i= 0; i < jsonArray.length(); i++) {
                transfers.add(getPartnerTransfer(jsonArray.getJSONObject(i)));
            }
        }

        return transfers;
    }
    private static TaxiPartnerTransfer getPartnerTransfer(JSONObject json) throws JSONException{
        TaxiPartnerTransfer taxiPartnerTransfer = new TaxiPartnerTransfer();
        // The id is read with optString, so it may be absent. The short and long names use
        // getString and are required.
        taxiPartnerTransfer.setId(json.optString(KEY_ID));
        taxiPartnerTransfer.setShortName(json.getString(KEY_SHORTNAME));
        taxiPartnerTransfer.setLongName(json.getString(KEY_LONGNAME));
        // Stores the source object so getPartnersAsJson can emit it unchanged.
        taxiPartnerTransfer.setJson(json);
        return taxiPartnerTransfer;
    }

    /**
     * Order follows the input list, and each entry contributes its stored JSON object.
     */
    public static JSONArray getPartnersAsJson(List<TaxiPartnerTransfer> taxiPartners) {
        JSONArray jArrayPartners = new JSONArray();
        for (TaxiPartnerTransfer taxiPartner : taxiPartners) {
            jArrayPartners.put(taxiPartner.getJson());
        }
        return jArrayPartners;
    }
}
