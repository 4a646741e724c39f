/*
 * Requests a route between a target point and the device's current location, using a URL built by
 * MapQuestParser, and parses the answer into a Route. The result goes into the protected route
 * field, which stays null if the request fails, the response is not valid JSON, or routeOK rejects
 * it. Because the field is protected, subclasses or same-package code read it after the task
 * completes.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.navigation.types.route.MapQuestParser;
import de.ixrolor.baselib.navigation.types.route.Route;
import de.ixrolor.baselib.util.osmdroid.MyLocationOverlayEx;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteManagerTask extends ServerTask {

	protected Route route;
	protected ConnectionPoint targetGeoPoint;
	protected ConnectionPoint dest;
	protected MyLocationOverlayEx mMyLocationOverlay;
	protected MapQuestParser.MapQuestRouteType routeType;
	protected String mapquestKey;

	public RouteManagerTask(Activity activity, ConnectionPoint targetGeoPoint, MyLocationOverlayEx mMyLocationOverlay, MapQuestParser.MapQuestRouteType routeType, String mapquestKey) {
		super(activity);
		this.targetGeoPoint = targetGeoPoint;
		this.mMyLocationOverlay = mMyLocationOverlay;
		this.routeType = routeType;
		this.mapquestKey = mapquestKey;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		serverRequest = new ServerRequest();
		// Target coordinates come first and the current location second; getMyLocation must return
		// a location here, or the call throws on the background thread. The last argument is a
		// string resource from the UI library.
		serverRequest.sendRequest(MapQuestParser.getMapQuestUrl(targetGeoPoint.getLatitude(), targetGeoPoint.getLongitude(), mMyLocationOverlay.getMyLocation().getLatitude(), mMyLocationOverlay.getMyLocation().getLongitude(), routeType, mapquestKey,getActivity().getString(R.string.id_1000)));
		if (serverRequest.isSuccesfullRequest()) {
			JSONObject json;
			try {
				json = new JSONObject(serverRequest.getResponse());
				if (MapQuestParser.routeOK(json)) {
					route = MapQuestParser.getRouteFromJSON(json);
				}
			} catch (JSONException e) {
				// Parse failures only print the stack trace, and route stays null.
				e.printStackTrace();
			}
		}
		return null;
	}
}
