/*
 * Resolves a map's tile base URI to a tile URL. The response is a JSON array, and the resourceURI
 * string of its first object becomes mapUrl.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.Map;
import de.tormetra.tafdroid.Log;

import org.json.JSONException;

public class GetMapUrlTask extends ServerTask {

	private static final String KEY_RESOURCEURI = "resourceURI";

	protected Map map;
	/**
	 * Stays null if the request fails, the array is empty or the key is missing; the last two
	 * raise a JSONException that is only logged.
	 */
	protected String mapUrl;

	public GetMapUrlTask(Activity act, Map map) {
		super(act);
		this.map = map;
	}

	@Override
	protected Void doInBackground(Void... params) {

		serverRequest = BaseApp.getInstance().rest().base()
				.sendRequest(map.getTileBaseURI());

		if (serverRequest.isSuccesfullRequest()) {
			try {
				mapUrl = serverRequest.getResponseAsJSONArray().getJSONObject(0).getString(KEY_RESOURCEURI);

			} catch (JSONException e) {
				Log.e(ServerTask.class.getSimpleName(),
						"Failed to parse map tile set", e);
			}
		}
		return null;
	}

}
