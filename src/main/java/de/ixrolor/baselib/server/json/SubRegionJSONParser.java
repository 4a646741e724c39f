/*
 * Maps a JSON array of sub-region objects to SubRegion instances, reading five required fields
 * from each.
 */
package de.ixrolor.baselib.server.json;

import de.ixrolor.baselib.logic.objects.SubRegion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubRegionJSONParser {

    private static final String SUBREGION_ID = "elementID";
    private static final String SUBREGION_NAME = "name";
    private static final String SUBREGION_SHORT_NAME = "shortName";
    private static final String SUBREGION_DESCRIPTION = "description";
    private static final String SUBREGION_STATUS = "status";

    /**
     * A null array gives an empty list. All five keys are required: getString and getInt throw
     * JSONException for a missing key, which aborts the whole parse. getInt also accepts a numeric
     * string, so "12" becomes 12.
     */
    public static ArrayList<SubRegion> getSubRegions(JSONArray jsonArray) throws JSONException {
        ArrayList<SubRegion> subRegions = new ArrayList<SubRegion>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SubRegion subRegion = new SubRegion();
                subRegion.setDescription(jsonObject.getString(SUBREGION_DESCRIPTION));
                subRegion.setId(jsonObject.getInt(SUBREGION_ID));
                subRegion.setName(jsonObject.getString(SUBREGION_NAME));
                subRegion.setShortName(jsonObject.getString(SUBREGION_SHORT_NAME));
                subRegion.setStatus(jsonObject.getString(SUBREGION_STATUS));
                subRegions.add(subRegion);
            }
        }
        return subRegions;
    }

}
