/*
 * Fetches the maps of one sub-region by its ID and parses the returned JSON array into Map
 * objects.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.Map;
import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.baselib.server.json.MapJSONParser;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.json.JSONException;

public class GetMapsTask extends ServerTask {

	/**
	 * Starts as an empty list, so a failed request or parse leaves it empty rather than null. A
	 * successful parse replaces it.
	 */
	protected ArrayList<Map> resultList = new ArrayList<Map>();
	private SubRegion subRegion = null;

	public GetMapsTask(Activity act, SubRegion subRegion) {
		super(act);
		this.subRegion = subRegion;
	}

	@Override
	protected Void doInBackground(Void... params) {

		serverRequest = BaseApp.getInstance().rest().maps()
				.getMaps(subRegion.getId());

		if (serverRequest.isSuccesfullRequest()) {
			try {
				resultList = MapJSONParser.getMaps(serverRequest
						.getResponseAsJSONArray());

			} catch (JSONException e) {
				Log.e(ServerTask.class.getSimpleName(),
						"Failed to parse map list");
			}
		}
		return null;
	}

}
