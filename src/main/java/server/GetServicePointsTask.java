/*
 * Fetches the service points of one sub-region, keyed by its ID, and parses them into resultList.
 * A failed request leaves the list null, and so does a JSONException, which is logged first.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.logic.objects.ServicePoint;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.json.JSONException;

import server.json.ServicePointJSONParser;

public class GetServicePointsTask extends ServerTask{
	
	private SubRegion subRegion;
	protected ArrayList<ServicePoint> resultList = null;

	
	public GetServicePointsTask(Activity activity, SubRegion subRegion) {
		super(activity);
		this.subRegion = subRegion;
	}

	/**
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... params) {
		// subRegion must be non-null when the task runs, because its ID is read here.
		serverRequest = BaseApp.getInstance().rest().service().getPoints(subRegion.getId());
		
		if (serverRequest.isSuccesfullRequest()) {
			try {
				resultList = ServicePointJSONParser.getServicePoints(serverRequest
						.getResponseAsJSONArray());
			} catch (JSONException e) {
				Log.e("ServerTask", "Failed to parse service points", e);
			}
		}
		return null;
	}
}
