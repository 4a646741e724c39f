/*
 * Holds the strings used to build a walking-route request URL for the navigation server at
 * REST_URL, and the JSON keys used to read its reply. It also holds status codes, a path colour,
 * and keys for intent extras. getCloudMadeUrl is the only method: it builds the URL in this order:
 * base URL, API key, API level, the origin and destination coordinates, transport type with output
 * type, and finally the token query.
 */
package de.ixrolor.ui.routing;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;

public class CloudMadeConstantValues {
	public static final String REST_URL = "http://navigation.cloudmade.com/";
	public static final String CLOUDMADE_API_LEVEL = "latest";
	public static final String UNIQUE_TOKEN = "YOUR_CLOUDMADE_TOKEN";
	public static final String API_KEY = "YOUR_CLOUDMADE_API_KEY";
	public static final String TRANSPORTATION_TYPE = "foot";
	public static final String OUTPUT_TYPE = "js";

	public static final String PATH_COLOR = "619F37";

	/**
	 * These are numeric codes compared against the value stored under JSON_KEY_STATUS. STATUS_OK
	 * is zero.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_NO_ROAD_FOUND = 207;
	public static final int STATUS_INVALID_START_POINT = 208;
	public static final int STATUS_INVALID_END_POINT = 209;

	public static final String JSON_KEY_STATUS = "status";
	public static final String JSON_KEY_GEOMETRY = "route_geometry";

	/* We are using the following format as example
	 {
	    "route_geometry": [
	        [48.155615, 9.895018],
	    ],
	    "route_name": [
	        "Gmelinstraße",
	        ...
	    ],
	    "route_instructions": [
	        [15, "Gmelinstraße", 0, 1, 407, "407m", "NE", 30, "E"],
	        ...
	    ],
	    "route_summary": {
	        "total_time": 0,
	        "total_distance": 0,
	        "end_point": "Gmelinstraße",
	        "start_point": "Gmelinstraße"
	    }
	}
	*/
	public static final String JSON_KEY_SUMMARY = "route_summary";
	public static final String JSON_KEY_TIME = "total_time";
	public static final String JSON_KEY_DISTANCE = "total_distance";
	public static final String JSON_KEY_END = "end_point";
	public static final String JSON_KEY_START = "start_point";
	public static final String JSON_KEY_INSTRUCTIONS = "route_instructions";

	public static final String INTENT_START = "startPoint";
	public static final String INTENT_DESTINATION = "destinationPoint";
	public static final String INTENT_DEPARTURE_STATION = "departureStation";
	public static final String INTENT_DESTINATION_TYPE = "destinationType";
	public static final String DESTINATION_TYPE_ADDRESS = "address";
	public static final String DESTINATION_TYPE_STATION = "station";

	/**
	 * Both points must be non-null. Example: origin (48.1, 9.8) and destination (48.2, 9.9)
	 * produce REST_URL + API_KEY + "/api/latest/48.1,9.8,48.2,9.9/foot.js?&token=" + UNIQUE_TOKEN.
	 */
	public static String getCloudMadeUrl(ConnectionPoint origin, ConnectionPoint destination) {
		final StringBuilder sb = new StringBuilder(REST_URL);
		sb.append(API_KEY);
		sb.append("/api/").append(CLOUDMADE_API_LEVEL).append("/");
		// Build "lat,lon,lat,lon" string
		sb.append(origin.getLatitude()).append(",");
		sb.append(origin.getLongitude()).append(",");
		sb.append(destination.getLatitude()).append(",");
		sb.append(destination.getLongitude());
		// TRANSPORTATION_TYPE and OUTPUT_TYPE form the last path segment, for example "foot.js".
		sb.append("/").append(TRANSPORTATION_TYPE).append(".").append(OUTPUT_TYPE);
		sb.append("?&token=").append(UNIQUE_TOKEN);

		return sb.toString();
	}
}
