/*
 * Turns a JSON object into a TaxiPartnerDataTransfer. The partnerEntries array goes through
 * TaxiPartnerTransferParser, and the text value is stored beside it.
 */
package de.ixrolor.leipzigmobil.objects.taxi;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiPartnerDataTransferParser {

    private static final String KEY_PARTNER_ENTRIES = "partnerEntries";
    private static final String KEY_PARTNER_TEXT = "text";

    public static TaxiPartnerDataTransfer getPartnerDataTransfer(JSONObject json) throws JSONException{
        TaxiPartnerDataTransfer taxiPartnerDataTransfer = new TaxiPartnerDataTransfer();
        // The array must exist, because getJSONArray throws JSONException otherwise. Each element
        // must also parse as a partner.
        taxiPartnerDataTransfer.setPartnerEntries(TaxiPartnerTransferParser.getPartnerTransfers(json.getJSONArray(KEY_PARTNER_ENTRIES)));
        // getString makes text mandatory. A missing key throws, and none of the partner list built
        // above is returned.
        taxiPartnerDataTransfer.setPartnerText(json.getString(KEY_PARTNER_TEXT));
        return taxiPartnerDataTransfer;
    }
}
