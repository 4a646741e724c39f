/*
 * Parses an array of search entries into TeilAutoSearchResult objects. Each result combines a list
 * of AvailableCarTransfer with a TeilAutoStationTransfer, built by their own parsers. A null or
 * empty array yields an empty list, and elements keep their array order.
 */
package de.ixrolor.leipzigmobil.objects.teilauto;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser fuer das SearchTransfer.
 */
public class TeilAutoSearchTransferParser {

    protected static final String KEY_SEARCH_DATA_TRANSFER = "teilAutoSearchDataTransfers";
    protected static final String KEY_STATION_TRANSFER = "teilAutoStationTransfer";

    public static ArrayList<TeilAutoSearchResult> getTeilAutoSearchTransferList(JSONArray jArray) throws JSONException{
        ArrayList<TeilAutoSearchResult> parkingSearchTransfers = new ArrayList<TeilAutoSearchResult>();

        if (jArray !=null && jArray.length() > 0) {
            for (int i = 0; i < jArray.length(); i++) {
                parkingSearchTransfers.add(getTeilAutoSearchTransfer(jArray.getJSONObject(i)));
            }
        }
        return parkingSearchTransfers;
    }

    /**
     * Both nested keys must be present. AvailableCarTransferParser reads the array's length
     * directly, and TeilAutoStationTransferParser calls methods on the object without a null
     * check, so optJSONArray and optJSONObject must not return null here.
     */
    public static TeilAutoSearchResult getTeilAutoSearchTransfer(JSONObject json) throws JSONException{
        TeilAutoSearchResult parkingSearchTransfer = new TeilAutoSearchResult();

        parkingSearchTransfer.setAvailableCars(AvailableCarTransferParser.getAvailableCarTransfers(json.optJSONArray(KEY_SEARCH_DATA_TRANSFER)));
        parkingSearchTransfer.setStation(TeilAutoStationTransferParser.getTeilAutoStationTransfer(json.optJSONObject(KEY_STATION_TRANSFER)));

        return parkingSearchTransfer;
    }

}
