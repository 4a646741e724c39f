/*
 * Searches for bike stations around a coordinate within a radius in the background. The search is
 * limited by a single "NEXTBIKE" filter, and the parsed results are stored in resultList.
 */
package de.ixrolor.leipzigmobil.server.nextbike;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.server.json.SearchLocationJSONParser;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;
import de.tormetra.tafdroid.JSONUtil;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.json.JSONException;

public class NextBikeNearStationsTask extends LMServerTask {
    /**
     * Empty when the request fails, null when the response cannot be parsed, and otherwise filled
     * with the parsed results, so callers can tell the three cases apart.
     */
    protected ArrayList<ISearchResult> resultList;

    private double longitude, latitude;
    private Integer radius;
    private ArrayList<String> nextBikeFilter;

    public NextBikeNearStationsTask(Activity activity, double longitude, double latitude, Integer radius) {
        super(activity);
        super.disableViewGroup(null);

        this.longitude = longitude;
        this.latitude = latitude;
        this.radius = radius;
        // The filter is built once per task and reused for the request.
        nextBikeFilter = new ArrayList<>();
        nextBikeFilter.add("NEXTBIKE");
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Longitude comes before latitude here, matching the constructor's argument order.
        this.serverRequest = BaseApp.getInstance().rest().search().search(longitude, latitude, nextBikeFilter, radius);
        resultList = new ArrayList<>();
        if (this.serverRequest.isSuccesfullRequest()) {
            try {
                resultList.addAll(SearchLocationJSONParser.getResults(
                        JSONUtil.stringToJSONArray(this.serverRequest.getResponse())));
            } catch (JSONException e) {
                Log.e("ServerTask", "Failed to parse server response", e);
                resultList = null;
            }
        }
        return null;
    }
}
