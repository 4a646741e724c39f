/*
 * Background task that asks the server for places of type TEILAUTO in one city and publishes them.
 * doInBackground runs the search with an empty query and parses the returned JSON array into
 * resultList. onPostExecute then wraps that list in a TeilAutoStationResult and posts it on the
 * default EventBus, so any subscriber must be registered before the task finishes.
 */
package de.ixrolor.leipzigmobil.teilauto.station;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.server.json.SearchLocationJSONParser;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;
import de.greenrobot.event.EventBus;
import de.tormetra.tafdroid.JSONUtil;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TeilAutoStationsTask extends LMServerTask {

    private Long cityID;
    protected List<ISearchResult> resultList;

    public TeilAutoStationsTask(Activity activity, Long cityID) {
        super(activity);
        this.cityID = cityID;

    }

    @Override
    protected Void doInBackground(Void... params) {

        ArrayList<String> teilAutoFilter = new ArrayList<>();
        teilAutoFilter.add("TEILAUTO");
        serverRequest = BaseApp.getInstance().rest().search().searchPlacesWithCity("", teilAutoFilter, cityID);

        // A failed request leaves this list empty, while a parse failure sets it to null below, so
        // subscribers can tell the two cases apart.
        resultList = new ArrayList<>();

        if (serverRequest.isSuccesfullRequest()) {
            try {
                resultList.addAll(SearchLocationJSONParser.getResults(JSONUtil.stringToJSONArray(serverRequest
                        .getResponse())));
            } catch (JSONException e) {
                Log.e(this.getClass().getName(), "Failed to parse server response", e);
                resultList = null;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);

        TeilAutoStationResult stationResult = new TeilAutoStationResult();

        stationResult.setSearchResults(resultList);

        EventBus.getDefault().post(stationResult);
    }
}
