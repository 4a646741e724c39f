/*
 * Looks up a search result for a latitude/longitude pair on a background thread; searchResult
 * stays null when the request fails or its response cannot be parsed, and the parse error is only
 * logged.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.server.json.SearchLocationJSONParser;
import de.tormetra.tafdroid.JSONUtil;
import de.tormetra.tafdroid.Log;

import org.json.JSONException;

/**
 * Reverse geocoding. Get search result for a coordinate.
 * 
 */
public class ReverseGeocodingTask extends ServerTask {

	protected double latitude = 0;
	protected double longitude = 0;
	protected ISearchResult searchResult;

	public ReverseGeocodingTask(Activity activity, double latitude, double longitude) {
		super(activity);
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	protected Void doInBackground(Void... params) {
		serverRequest = BaseApp.getInstance().rest().search().reverse(latitude, longitude);
		if(serverRequest.isSuccesfullRequest()) {
			try {
				// The response text is turned into a JSON object, and SearchLocationJSONParser
				// extracts a single result from it.
				searchResult = SearchLocationJSONParser.getResult(JSONUtil.stringToJSONObject(serverRequest.getResponse()));
			} catch (JSONException e) {
				Log.e(LOG_TAG, "Failed to parse server response", e);
			}
		}
		return null;
	}
}
