/*
 * Maps one JSON object onto a TeilAutoStationTransfer: element id as long, longitude and latitude
 * as doubles, and name and distance as strings.
 */
package de.ixrolor.leipzigmobil.objects.teilauto;

import org.json.JSONObject;

/**
 * Parser fuer das Station Transfer.
 */
public class TeilAutoStationTransferParser {

    private static final String KEY_ELEMENT_ID = "elementID";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONG_NAME = "name";
    private static final String KEY_DISTANCE = "distance";

    /**
     * The object must not be null. Missing keys give 0 for the id, NaN for the coordinates and
     * empty strings for name and distance.
     */
    public static TeilAutoStationTransfer getTeilAutoStationTransfer(JSONObject json){
        TeilAutoStationTransfer teilAutoStationTransfer = new TeilAutoStationTransfer();

        teilAutoStationTransfer.setElementId(json.optLong(KEY_ELEMENT_ID));
        teilAutoStationTransfer.setLongitude(json.optDouble(KEY_LONGITUDE));
        teilAutoStationTransfer.setLatitude(json.optDouble(KEY_LATITUDE));
        teilAutoStationTransfer.setLongName(json.optString(KEY_LONG_NAME));
        teilAutoStationTransfer.setDistance(json.optString(KEY_DISTANCE));

        return teilAutoStationTransfer;
    }

}
