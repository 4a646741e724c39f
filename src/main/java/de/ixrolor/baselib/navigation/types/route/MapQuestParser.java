package de.ixrolor.baselib.navigation.types.route;

import de.ixrolor.baselib.navigation.types.objects.MeansOfTransportation;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds MapQuest directions requests and converts the reply into a Route whose steps are all on
 * foot.
 */
public class MapQuestParser {
	public static final String MAPQUEST_URL = "http://open.mapquestapi.com/directions/v2/route?"; //$NON-NLS-1$
	// General
	public static final String JSON_KEY_INFO = "info"; //$NON-NLS-1$
	public static final String JSON_KEY_STATUSCODE = "statuscode"; //$NON-NLS-1$
	public static final int JSON_KEY_STATUS_OK = 0;
	// For route - step info
	public static final String JSON_KEY_ROUTE = "route"; //$NON-NLS-1$
	public static final String JSON_KEY_SHAPE = "shape"; //$NON-NLS-1$
	public static final String JSON_KEY_SHAPE_POINTS = "shapePoints"; //$NON-NLS-1$
	public static final String JSON_KEY_MANEUVER_INDEXES = "maneuverIndexes"; //$NON-NLS-1$
	public static final String JSON_KEY_LEGS = "legs"; //$NON-NLS-1$
	public static final String JSON_KEY_MANEUVERS = "maneuvers"; //$NON-NLS-1$
	public static final String JSON_KEY_DISTANCE = "distance"; //$NON-NLS-1$
	public static final String JSON_KEY_TIME = "time"; //$NON-NLS-1$
	public static final String JSON_KEY_NARRATIVE = "narrative"; //$NON-NLS-1$
	public static final String JSON_KEY_TURNTYPE = "turnType"; //$NON-NLS-1$
	public static final String JSON_KEY_STREET = "street"; //$NON-NLS-1$
	public static final String JSON_KEY_LOCATIONS = "locations"; //$NON-NLS-1$

	public enum MapQuestRouteType {
		MQ_ROUT_TYPE_FASTEST("fastest"), MQ_ROUT_TYPE_SHORTEST("shortest"), MQ_ROUT_TYPE_PEDESTRIAN("pedestrian"), MQ_ROUT_TYPE_MULTUMODAL(
				"multimodal"), MQ_ROUT_TYPE_BIKE("bicycle"); //$NON-NLS-1$

		private String value;

		private MapQuestRouteType(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	public MapQuestParser() {
	}

	public static String getMapQuestUrl(Double originLatitude,
			Double originLongitude, Double destinationLatitude,
			Double destinationLongitude, MapQuestRouteType routeType, String mapQuestKey, String locale) {
		// unit=k makes distances kilometres, which getRouteFromJSON converts to metres.
		// shapeFormat=raw and generalize=0 give a flat, ungeneralised lat/lng array that
		// maneuverIndexes point into.
		String url = ""; //$NON-NLS-1$
		String localeName = "en_US"; //$NON-NLS-1$
		// Only the prefix is checked: "de-AT" gives de_DE and "en-US" gives en_GB. "de_DE" or any
		// other value falls back to en_US. A null locale throws.
		if (locale.startsWith("de-")) { //$NON-NLS-1$
			localeName = Locale.GERMANY.toString(); //$NON-NLS-1$
		} else if (locale.startsWith("en-")) { //$NON-NLS-1$
			localeName = Locale.UK.toString(); //$NON-NLS-1$
		} else {
			localeName = "en_US"; //$NON-NLS-1$
		}

		// @formatter:off
		url = MAPQUEST_URL + "key=" +mapQuestKey + "&outFormat=json&routeType=" + routeType.getValue() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "&timeType=1&enhancedNarrative=false" //$NON-NLS-1$
				+ "&shapeFormat=raw&generalize=0" //$NON-NLS-1$
				+ "&locale=" + localeName //$NON-NLS-1$
				+ "&unit=k" //$NON-NLS-1$
				+ "&doReverseGeocode=false" //$NON-NLS-1$
				+ "&from=" + originLatitude + "," + originLongitude //$NON-NLS-1$ //$NON-NLS-2$
				+ "&to=" + destinationLatitude + "," + destinationLongitude; //$NON-NLS-1$ //$NON-NLS-2$
		// @formatter:on

		return url;
	}

	/**
	 * A missing info or statuscode counts as failure rather than throwing, and only status 0 is
	 * OK.
	 */
	public static Boolean routeOK(JSONObject json) {
		Boolean ok = false;

		try {
			// Get info
			ok = json.getJSONObject(JSON_KEY_INFO).getInt(
					JSON_KEY_STATUSCODE) == JSON_KEY_STATUS_OK;
		} catch (JSONException e) {
			// Problem with data => invalid
			e.printStackTrace();
			return false;
		}

		return ok;
	}

	/**
	 * This method extract the route from the json string.
	 * 
	 * @throws JSONException
	 */
	public static Route getRouteFromJSON(JSONObject json) throws JSONException {
		Route smRoute = new Route();

		RouteStep smRouteStep = null;
		JSONObject tmpObject;

		// Get route
		JSONObject route = json.getJSONObject(JSON_KEY_ROUTE);

		// Get shape
		JSONObject shape = route.getJSONObject(JSON_KEY_SHAPE);

		// Get maneuver indexes
		JSONArray maneuverIndexes = shape
				.getJSONArray(JSON_KEY_MANEUVER_INDEXES);
		// Get shapepoints
		JSONArray shapePoints = shape.getJSONArray(JSON_KEY_SHAPE_POINTS);

		// Get locations - make sure start point has the right name
		JSONArray locations = route.getJSONArray(JSON_KEY_LOCATIONS);
		// Throws if locations is empty. The start point name is the first location's street.
		JSONObject firstLocation = locations.getJSONObject(0);
		// Set start point
		smRoute.setStartPoint(firstLocation.getString(JSON_KEY_STREET));

		// Get route legs => only the first one is used
		JSONArray legs = route.getJSONArray(JSON_KEY_LEGS);
		// Get the maneuvers => each maneuver is a routestep
		JSONArray maneuvers = legs.getJSONObject(0).getJSONArray(
				JSON_KEY_MANEUVERS);
		// maneuverIndexes holds point numbers, and each point takes two array slots. With indexes
		// [0, 5, 9], step 0 reads slots 0..8 (points 0..4) and the last step reads slots 16..19
		// (points 8 and 9).
		int startIndex;
		int endIndex;

		// Go through each maneuver
		for (int i = 0; i < maneuvers.length(); i++) {
			tmpObject = maneuvers.getJSONObject(i);

			// Get maneuver distance and duration
			smRouteStep = new RouteStep();
			// Kilometres to metres, truncated: 0.2537 becomes 253.
			int distanceMeters = (int) (tmpObject.getDouble(JSON_KEY_DISTANCE) * 1000);
			smRouteStep.setDistance(String.valueOf(distanceMeters) + " m");
			smRouteStep.setDistanceValue(distanceMeters);
			smRouteStep.setDuration(tmpObject.getInt(JSON_KEY_TIME));
			smRouteStep.setInstruction(tmpObject
					.getString(JSON_KEY_NARRATIVE));
			smRouteStep.setTurnDirection(String.valueOf(tmpObject
					.getInt(JSON_KEY_TURNTYPE)));

			// Set step to walk
			try {
				smRouteStep.setMeansOfTransportation(MeansOfTransportation.Foot);
			} catch (RouteFileParserException e) {
				e.printStackTrace();
			}

			// With maneuverIndexes - we can get the polyline easily

			// Get start index in polyline points array - multiply with 2,
			// because we have latitude and longitude for each point
			startIndex = maneuverIndexes.getInt(i) * 2;

			// Last maneuver: use the previous point and the last point
			if (i == maneuvers.length() - 1) {
				// A lone maneuver at index 0 gives startIndex -2, which makes getDouble throw.
				endIndex = startIndex;
				startIndex = startIndex - 2;
			} else {
				// If the next index equals this one, endIndex falls below startIndex and the step
				// gets no points.
				endIndex = (maneuverIndexes.getInt(i + 1) - 1) * 2;
			}

			// Go through all points of step (incl. entry and exit point)

			double latitude;
			double longitude;
			RouteStepPoint point;

			for (int counter = startIndex; counter <= endIndex; counter = counter
					+ 2) {
				// Get latitude and longitude of point
				latitude = shapePoints.getDouble(counter);
				longitude = shapePoints.getDouble(counter + 1);

				// Append point of step
				point = new RouteStepPoint(latitude, longitude);
				smRouteStep.appendPoint(point);
			}

			// If the route step has only one point -> add it to have at least two entries
			if (smRouteStep.getPoints().size() == 1) {
				// Repeats the single point so the step has two. A step with no points stays empty.
				smRouteStep.appendPoint(smRouteStep.getPoints().get(0));
			}

			// Add step to route
			smRoute.appendStep(smRouteStep);
		}
		return smRoute;
	}
}
