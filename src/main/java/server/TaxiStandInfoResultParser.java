/*
 * Builds a TaxiStandInfoResult from a response object by reading its integer taxisNearby field;
 * getInt throws JSONException when the field is missing or not numeric.
 */
package server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get available stands from server response.
 *
 */
public class TaxiStandInfoResultParser {

    protected final static String KEY_TAXIS_NEARBY = "taxisNearby";

    public static TaxiStandInfoResult getTaxiStandInfoResult(JSONObject tmp) throws JSONException {
        TaxiStandInfoResult info = new TaxiStandInfoResult();
        info.setTaxisNearby(tmp.getInt(KEY_TAXIS_NEARBY));
        return info;
	}
}
