/*
 * Reads the taxi-specific transfer block of a POI into a TaxiAdditionalInfo; getPOI calls it for
 * TAXI POIs. Plain counts and ids come from org.json, and the nested city object is mapped by
 * Gson.
 */
package de.ixrolor.baselib.server.json;

import com.google.gson.GsonBuilder;

import de.ixrolor.baselib.logic.objects.AdditionalInformation;
import de.ixrolor.baselib.logic.objects.taxi.TaxiAdditionalInfo;
import de.ixrolor.baselib.logic.objects.taxi.TaxiCity;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiAdditionalJSONParser extends AdditionalInformation {
    private static final String KEY_NUMBER_OF_AVAILABLE_TAXIS = "numberOfAvailableTaxis";

    private static final String KEY_STATION_ID = "stationId";
    private static final String KEY_AVAILABLE_TAXIS = "availableTaxis";
    private static final String KEY_CITY = "cityTransfer";

    /**
     * A null block gives a null result, so getPOI passes an absent block straight through.
     */
    public static TaxiAdditionalInfo getAddtionalInfo(JSONObject jsonOb) throws JSONException {
        TaxiAdditionalInfo info;

        if (jsonOb == null) {
            return null;
        } else {
            info = new TaxiAdditionalInfo();
        }

        // availableTaxis is stored as text; optString gives "" when it is absent, and the JSON
        // text when the value is an array or object.
        info.setAdditionalInformation(jsonOb.optString(KEY_AVAILABLE_TAXIS));
        // A missing or non-numeric count becomes 0.
        info.setNumberOfAvailableTaxis(jsonOb.optInt(KEY_NUMBER_OF_AVAILABLE_TAXIS, 0));
        info.setStationId(jsonOb.optString(KEY_STATION_ID, null));
        // The city is parsed only when present; a cityTransfer that is not an object makes
        // getJSONObject throw JSONException, which propagates out of getPOI.
        if (jsonOb.has(KEY_CITY)) {
            info.setCity(new GsonBuilder().create().fromJson(jsonOb.getJSONObject(KEY_CITY).toString(), TaxiCity.class));
        }

        return info;
    }
}
