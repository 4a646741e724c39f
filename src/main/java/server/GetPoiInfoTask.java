package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.search.AbstractSearchDetail;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.server.json.SearchLocationJSONParser;
import de.tormetra.tafdroid.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task to get more information about a searched POI.
 * <br>A specialized task as each POI object has a specific REST URI to read the details. 
 * @see ServerTask
 *
 */
public class GetPoiInfoTask extends ServerTask {

	/**
	 * Search related detail information about a POI object.
	 */
	protected AbstractSearchDetail searchDetail = null;
	protected SearchPoi searchPOI;

	public GetPoiInfoTask(Activity activity, SearchPoi poi) {
		super(activity);
		searchPOI = poi;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// Each POI carries its own detail URI, so the request goes to getMoreLink() instead of a
		// fixed endpoint.
		serverRequest = BaseApp.getInstance().rest().search().getSearchDetail(searchPOI.getMoreLink());
		
		if (serverRequest.isSuccesfullRequest()) {
			
			try {
				// A parse failure leaves searchDetail null even though the request itself counted
				// as successful.
				searchDetail = SearchLocationJSONParser
						.getDetail(new JSONObject(serverRequest.getResponse()),
								searchPOI);
			} catch (JSONException e) {
				Log.e("ServerTask", "Failed to parse POI detail information", e);
			}
		}
		return null;
	}


}
