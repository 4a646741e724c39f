package de.ixrolor.ui.fragments;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.navigation.types.route.MapQuestParser;
import de.ixrolor.baselib.navigation.types.route.Route;
import de.ixrolor.baselib.navigation.types.route.RouteStep;
import de.ixrolor.baselib.navigation.types.route.RouteStepPoint;
import de.ixrolor.baselib.ui.fragments.OsmdroidMapFragment;
import de.ixrolor.uilib.R;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;

import server.GetFootPathTask;

/**
 * Map showing the walk between two points, for example the foot path between two stops of a
 * connection. The route is requested from MapQuest with the given route type once origin and
 * destination are set; it is drawn as a line with a start and a target marker. When no route can be
 * found, the two markers are shown alone.
 */
public class FootPathMapFragment extends OsmdroidMapFragment {

	/**
	 * The listener of a foot path map has the contract of a plain map listener.
	 */
	public interface FootPathMapListener extends OsmdroidMapFragment.OsmdroidMapListener {
	}

	// MapquestApi key
	private static final String MAPQUEST_KEY = "YOUR_MAPQUEST_KEY";
	private static final float ROUTE_WIDTH = 8f;

	protected ConnectionPoint origin;
	protected ConnectionPoint destination;
	protected MapQuestParser.MapQuestRouteType routeType = MapQuestParser.MapQuestRouteType.MQ_ROUT_TYPE_PEDESTRIAN;

	/**
	 * The route once it has been found; it is kept over stop and start.
	 */
	protected Route mRoute;

	private GetFootPathTask footPathTask;
	private Toast instructionToast;

	/**
	 * The box to show, kept until the map knows its size (zooming to a span needs it).
	 */
	private BoundingBoxE6 pendingBoundingBox;

	public void setOrigin(ConnectionPoint origin) {
		this.origin = origin;
		mRoute = null;
	}

	public void setDestination(ConnectionPoint destination) {
		this.destination = destination;
		mRoute = null;
	}

	/**
	 * A null route type keeps the pedestrian route.
	 */
	public void setRouteType(MapQuestParser.MapQuestRouteType routeType) {
		if (routeType != null) {
			this.routeType = routeType;
		}
		mRoute = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The endpoints are set by the host once the fragment's activity exists, so the route is
		// requested here and not earlier.
		if (mRoute == null) {
			showEndpoints();
			requestRoute();
		} else {
			showRoute(mRoute);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		cancelFootPathTask();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (instructionToast != null) {
			instructionToast.cancel();
			instructionToast = null;
		}
	}

	@Override
	protected void onMapViewInitialized(MapView mapView, int w, int h) {
		super.onMapViewInitialized(mapView, w, h);
		// Now the map has a size, so a box requested earlier can be shown.
		if (pendingBoundingBox != null) {
			zoomTo(pendingBoundingBox);
		}
	}

	/**
	 * Starts the route request; a running one is cancelled first. Nothing is requested without
	 * coordinates for both ends.
	 */
	protected void requestRoute() {
		cancelFootPathTask();
		if (!hasCoordinates(origin) || !hasCoordinates(destination)) {
			return;
		}
		footPathTask = new GetFootPathTask(getActivity(), origin, destination, routeType, MAPQUEST_KEY) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				footPathTask = null;
				if (!isAdded()) {
					return;
				}
				if (route != null) {
					mRoute = route;
					showRoute(route);
				} else {
					String message = getErrorMessage();
					showInstructionMessage(TextUtils.isEmpty(message) ? getString(R.string.message_unknown_error) : message);
				}
			}
		};
		footPathTask.execute();
	}

	protected void cancelFootPathTask() {
		if (footPathTask != null) {
			footPathTask.cancel(true);
			footPathTask = null;
		}
	}

	/**
	 * Shows the start and target markers and the box around both, without a route line.
	 */
	protected void showEndpoints() {
		MapView mapView = getMapView();
		if (mapView == null) {
			return;
		}
		removeRouteOverlays();
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		if (hasCoordinates(origin)) {
			GeoPoint start = new GeoPoint(origin.getLatitude(), origin.getLongitude());
			mapView.getOverlays().add(createMarker(start, R.drawable.pin_start, origin.getName()));
			points.add(start);
		}
		if (hasCoordinates(destination)) {
			GeoPoint end = new GeoPoint(destination.getLatitude(), destination.getLongitude());
			mapView.getOverlays().add(createMarker(end, getDestinationIcon(), destination.getName()));
			points.add(end);
		}
		if (points.size() == 1) {
			mapView.getController().setCenter(points.get(0));
		} else if (points.size() > 1) {
			zoomTo(BoundingBoxE6.fromGeoPoints(new ArrayList<GeoPoint>(points)));
		}
		mapView.invalidate();
	}

	/**
	 * Draws the route through all points of all its steps, with the markers at its two ends, and
	 * zooms to it.
	 */
	protected void showRoute(Route route) {
		MapView mapView = getMapView();
		if (mapView == null || route.getSteps() == null || route.getSteps().isEmpty()) {
			return;
		}
		removeRouteOverlays();

		List<GeoPoint> track = new ArrayList<GeoPoint>();
		for (RouteStep step : route.getSteps()) {
			for (RouteStepPoint point : step.getPoints()) {
				track.add(new GeoPoint(point.getLatitude(), point.getLongitude()));
			}
		}
		if (track.isEmpty()) {
			showEndpoints();
			return;
		}

		Polyline line = new Polyline();
		line.setPoints(track);
		line.setColor(Color.BLUE);
		line.setWidth(ROUTE_WIDTH);
		mapView.getOverlays().add(line);

		mapView.getOverlays().add(createMarker(track.get(0), R.drawable.pin_start,
				origin != null ? origin.getName() : null));
		mapView.getOverlays().add(createMarker(track.get(track.size() - 1), getDestinationIcon(),
				destination != null ? destination.getName() : null));

		BoundingBoxE6 box;
		try {
			box = route.getBoundingBox();
		} catch (Exception e) {
			box = BoundingBoxE6.fromGeoPoints(new ArrayList<GeoPoint>(track));
		}
		if (box != null) {
			zoomTo(box);
		} else {
			mapView.getController().setCenter(track.get(0));
		}
		mapView.invalidate();
	}

	private Marker createMarker(GeoPoint position, int iconId, final String title) {
		Marker marker = new Marker(getMapView());
		marker.setPosition(position);
		marker.setIcon(ContextCompat.getDrawable(getActivity(), iconId));
		marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
		// No info window; a tap shows the name of the point as a toast.
		marker.setInfoWindow(null);
		marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker, MapView mapView) {
				if (!TextUtils.isEmpty(title)) {
					showInstructionMessage(title);
				}
				return true;
			}
		});
		return marker;
	}

	private int getDestinationIcon() {
		// A station as target gets the station symbol, any other point the target pin.
		return destination != null && destination.getStationId() != null ? R.drawable.map_haltestelle : R.drawable.pin_ziel;
	}

	/**
	 * Removes the markers and lines of an earlier drawing; location and compass overlays stay.
	 */
	private void removeRouteOverlays() {
		MapView mapView = getMapView();
		for (int i = mapView.getOverlays().size() - 1; i >= 0; i--) {
			Object overlay = mapView.getOverlays().get(i);
			if (overlay instanceof Marker || overlay instanceof Polyline) {
				mapView.getOverlays().remove(i);
			}
		}
	}

	private void zoomTo(BoundingBoxE6 box) {
		MapView mapView = getMapView();
		mapView.getController().setCenter(box.getCenter());
		if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
			mapView.getController().zoomToSpan(box.getLatitudeSpanE6(), box.getLongitudeSpanE6());
			pendingBoundingBox = null;
		} else {
			pendingBoundingBox = box;
		}
	}

	private boolean hasCoordinates(ConnectionPoint point) {
		return point != null && point.getLatitude() != null && point.getLongitude() != null;
	}

	private void showInstructionMessage(String text) {
		// A previous toast is cancelled, so messages replace each other instead of queuing.
		if (instructionToast != null) {
			instructionToast.cancel();
		}
		instructionToast = Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_LONG);
		instructionToast.show();
	}
}
