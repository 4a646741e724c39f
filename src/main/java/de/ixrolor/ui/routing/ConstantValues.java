/*
 * Holds constants for route requests and replies with the same values as CloudMadeConstantValues.
 * It lacks STATUS_NO_ROAD_FOUND and the URL-building method. It has no methods, so whoever reads
 * these constants must assemble URLs itself.
 */
package de.ixrolor.ui.routing;

/**
 * Contains URLs, keys and JSON tags for the CloudMade routing service
 *
 */
public class ConstantValues {

	public static final String REST_URL = "http://navigation.cloudmade.com/";
	public static final String CLOUDMADE_API_LEVEL = "latest";
	public static final String UNIQUE_TOKEN = "YOUR_CLOUDMADE_TOKEN";
	public static final String API_KEY = "YOUR_CLOUDMADE_API_KEY";
	public static final String TRANSPORTATION_TYPE = "foot";
	public static final String OUTPUT_TYPE = "js";

	/**
	 * Codes compared against the value under JSON_KEY_STATUS. Unlike CloudMadeConstantValues,
	 * there is no code 207 here.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_INVALID_START_POINT = 208;
	public static final int STATUS_INVALID_END_POINT = 209;

	/**
	 * These are the top-level keys of a reply shaped like the sample below. route_geometry holds
	 * latitude-longitude pairs.
	 */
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

	/**
	 * These are keys for intent extras passed between routing screens. The values must match on
	 * both the sending and the reading side.
	 */
	public static final String INTENT_START = "startPoint";
	public static final String INTENT_DESTINATION = "destinationPoint";
	public static final String INTENT_DEPARTURE_STATION = "departureStation";
	public static final String INTENT_DESTINATION_TYPE = "destinationType";

	/**
	 * These are the same six hex digits as ConstantValuesFootPath.PATH_COLOR, but without the
	 * leading #.
	 */
	public static final String PATH_COLOR = "619F37";

	public static final String DESTINATION_TYPE_ADDRESS = "address";
	public static final String DESTINATION_TYPE_STATION = "station";

}
