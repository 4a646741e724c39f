package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.navigation.types.route.MapQuestParser;
import de.ixrolor.baselib.navigation.types.route.Route;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a route from MapQuest with a plain ServerRequest. route stays null when the request
 * fails, the JSON does not parse, or routeOK rejects the response.
 */
public class GetFootPathTask extends ServerTask {

	protected Route route = null;
	protected ConnectionPoint origin, destination;
	protected MapQuestParser.MapQuestRouteType routeType;
	protected String mapquestKey;

	public GetFootPathTask(Activity act, ConnectionPoint origin,
	        ConnectionPoint destination, MapQuestParser.MapQuestRouteType routeType,
	        String mapquestKey) {
		super(act);
		this.origin = origin;
		this.destination = destination;
		this.routeType = routeType;
		this.mapquestKey = mapquestKey;
	}

	@Override
	protected Void doInBackground(Void... params) {

		// Instead of using a Connect-REST object we are just using the
		// ServerRequest
		serverRequest = new ServerRequest();
		// The activity is used here on the background thread to read a string resource for the
		// URL.
		// The service's address can be replaced through the setting "mapquestURL" (like the root
		// URL's "rootURL"); without it the MapQuest address is used.
		serverRequest.sendRequest(MapQuestParser.getMapQuestUrl(
		        origin.getLatitude(), origin.getLongitude(),
		        destination.getLatitude(), destination.getLongitude(),
		        routeType, mapquestKey, getActivity().getString(R.string.id_1000)).replace(MapQuestParser.MAPQUEST_URL,
		        BaseApp.getInstance().getPrefUtility().getStringFromPreferences("mapquestURL", MapQuestParser.MAPQUEST_URL)));

		if (serverRequest.isSuccesfullRequest()) {
			try {

				JSONObject json = new JSONObject(serverRequest.getResponse());

				if (MapQuestParser.routeOK(json)) {
					route = MapQuestParser.getRouteFromJSON(json);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

}
