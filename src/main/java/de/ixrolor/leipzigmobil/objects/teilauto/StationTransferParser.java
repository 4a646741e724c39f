/*
 * Reads the station's name key into longName. A null object, as from optJSONObject, gives a
 * StationTransfer whose longName is null, and a missing key gives an empty string.
 */
package de.ixrolor.leipzigmobil.objects.teilauto;

import org.json.JSONException;
import org.json.JSONObject;

public class StationTransferParser {

    private static final String KEY_LONGNAME = "name";

    public static StationTransfer getStationTransfer(JSONObject json) throws JSONException {
        StationTransfer stationTransfer = new StationTransfer();

        if (json != null) {
            stationTransfer.setLongName(json.optString(KEY_LONGNAME));
        }

        return stationTransfer;
    }

}
