/*
 * Searches bike stations by text in the background, restricting the place search to the "NEXTBIKE"
 * filter. The parsed results are stored in resultList.
 */
package de.ixrolor.leipzigmobil.server.nextbike;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.server.json.SearchLocationJSONParser;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;
import de.tormetra.tafdroid.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NextBikeStationsTask extends LMServerTask {

    /**
     * Empty when the request fails, null when parsing the response fails, and otherwise the parsed
     * results.
     */
    protected List<ISearchResult> resultList;
    private String searchString;

    public NextBikeStationsTask(Activity activity, String searchString) {
        super(activity);
        this.searchString = searchString;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The filter list is rebuilt on each run and holds only the NEXTBIKE type.
        ArrayList<String> nextBikeFilter = new ArrayList<>();
        nextBikeFilter.add("NEXTBIKE");
        serverRequest = BaseApp.getInstance().rest().search().searchPlaces(searchString, nextBikeFilter);
        resultList = new ArrayList<>();
        if (serverRequest.isSuccesfullRequest()) {
            try {
                resultList.addAll(SearchLocationJSONParser.getResults(JSONUtil.stringToJSONArray(serverRequest.getResponse())));
            } catch (JSONException e) {
                // The stack trace is printed, and null marks the parse failure for the caller.
                e.printStackTrace();
                resultList = null;
            }
        }
        return null;
    }
}
