/*
 * Searches for places inside a bounding box, with an optional POI filter, and parses the response
 * string into search results. Two constructors choose the input: one takes a bounding box and the
 * other a single point. resultList holds the results, or null when the request fails or the
 * response cannot be parsed.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.server.json.SearchLocationJSONParser;
import de.tormetra.tafdroid.JSONUtil;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;

public class GetNearPlacesTask extends ServerTask {

	protected ArrayList<ISearchResult> resultList = null;
	protected ArrayList<String> poiFilter = null;
	protected GeoPoint geoPoint = null;
	protected BoundingBoxE6 boundingBox = null;

	public GetNearPlacesTask(Activity act, BoundingBoxE6 boundingBox,
	        ArrayList<String> poiFilter) {
		super(act);
		this.boundingBox = boundingBox;
		this.poiFilter = poiFilter;
	}

	public GetNearPlacesTask(Activity act, GeoPoint geoPoint,
	        ArrayList<String> poiFilter) {
		super(act);
		this.geoPoint = geoPoint;
		this.poiFilter = poiFilter;
	}

	@Override
	protected Void doInBackground(Void... params) {

		// A box given to the constructor takes precedence. The point is consulted only when no box
		// was set.
		if (boundingBox != null) {
			serverRequest = BaseApp.getInstance().rest().search()
			        .searchPlaces(boundingBox, poiFilter);
		} else if (geoPoint != null) {
			boundingBox = new BoundingBoxE6(51.342911, 12.384016, 51.331509,
			        12.372429);
			serverRequest = BaseApp.getInstance().rest().search()
			        .searchPlaces(boundingBox, poiFilter);
		}

		// Test if server request was successfull
		if (serverRequest.isSuccesfullRequest()) {
			try {
				// Create JSON array from the server response
				resultList = SearchLocationJSONParser
				        .getResults(JSONUtil.stringToJSONArray(serverRequest
				                .getResponse()));

			} catch (JSONException e) {
				Log.e(ServerTask.class.getSimpleName(),
				        "Failed to parse server response", e);
				// Set back to null, so callers see a parse failure as no results.
				resultList = null;
			}

		}

		return null;
	}

}
