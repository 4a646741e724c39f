/*
 * Reads the car-sharing transfer block of a TEILAUTO POI, as called from getPOI, into a
 * TeilAutoAdditionalInfo. Counts and ids are read with org.json, and the nested city object is
 * mapped by Gson.
 */
package de.ixrolor.baselib.server.json;

import com.google.gson.GsonBuilder;

import de.ixrolor.baselib.logic.objects.AdditionalInformation;
import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoAdditionalInfo;
import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoCity;

import org.json.JSONException;
import org.json.JSONObject;

public class TeilAutoAdditionalJSONParser extends AdditionalInformation{
    private static final String KEY_NUMBER_OF_AVAILABLE_CARS = "numberOfAvailableCars";
    private static final String KEY_STATION_ID = "stationId";
    private static final String KEY_AVAILABLE_CARS = "availableCars";
    private static final String KEY_CITY = "cityTransfer";


    /**
     * Returns null for a null block, so getPOI leaves the transfer info null when the block is
     * missing.
     */
    public static TeilAutoAdditionalInfo getAddtionalInfo(JSONObject jsonOb) throws JSONException { 
        TeilAutoAdditionalInfo info;

        if (jsonOb == null) {
            return null;
        } else {
            info = new TeilAutoAdditionalInfo();
        }

        // availableCars is stored as text: "" if absent, or its JSON text if it is a nested value.
        info.setAdditionalInformation(jsonOb.optString(KEY_AVAILABLE_CARS)); 
        // A missing or non-numeric count defaults to 0.
        info.setNumberOfAvailableCars(jsonOb.optInt(KEY_NUMBER_OF_AVAILABLE_CARS,0)); 
        info.setStationId(jsonOb.optString(KEY_STATION_ID, null));
        // The city is only mapped when the key exists; a non-object value throws JSONException to
        // the caller.
        if (jsonOb.has(KEY_CITY)) {
            info.setCity(new GsonBuilder().create().fromJson(jsonOb.getJSONObject(KEY_CITY).toString(), TeilAutoCity.class));
        }

        return info;
        
    }
}
