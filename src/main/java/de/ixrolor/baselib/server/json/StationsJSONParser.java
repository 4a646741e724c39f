/*
 * Turns a JSON array of station package entries into StationPackage objects that carry a name and
 * a resource URI.
 */
package de.ixrolor.baselib.server.json;

import de.ixrolor.baselib.logic.objects.StationPackage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationsJSONParser {

    /**
     * A null array gives an empty list. An element missing name or resourceURI makes get throw,
     * which aborts the whole list.
     */
    public static ArrayList<StationPackage> getStationPackages(JSONArray jsonArray) throws JSONException {
        ArrayList<StationPackage> stationList = new ArrayList<StationPackage>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                StationPackage stationPackage = getStationPackage(jsonobject);
                stationList.add(stationPackage);
            }
        }
        return stationList;
    }

    public static StationPackage getStationPackage(JSONObject jsonObject) throws JSONException {
        StationPackage stationPackage = new StationPackage();
        // toString lets non-string values such as numbers be stored as text.
        stationPackage.setName(jsonObject.get("name").toString());
        stationPackage.setResourceURI(jsonObject.get("resourceURI").toString());
        return stationPackage;
    }

}
