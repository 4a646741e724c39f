/*
 * Holds the string keys and fixed values for reading and writing connection data as key-value
 * documents. They cover a connection's id, its sections, departure and arrival details, stations,
 * journey attributes, pass lists, polylines and walk data, plus the request and result keys for
 * SNAP messages. Each entry is a public static final String, so the class serves only as a holder.
 * Several literals repeat across groups ("id", "latitude", "longitude"), so what a key means
 * depends on the object it is looked up in.
 */
package de.ixrolor.baselib.navigation.types.route;

public class EasyNavConnectionConstantValues {
	// Keys for connection definition
	public static final String CONNECTION_ID = "id";
	public static final String CONNECTION_SECTIONS = "sections";
	public static final String CONNECTION_SECTION_SECTION_TYPE = "sectionType";
	public static final String CONNECTION_SECTION_SECTION_DESCRIPTION = "sectionDescription";
	/**
	 * Unlike the camel-case keys around them, these three constants hold upper-case literals.
	 */
	public static final String CONNECTION_TYPE_ID = "ID";
	public static final String CONNECTION_TYPE_GEO = "GEO";
	public static final String CONNECTION_TYPE_SNAP = "SNAP";

	public static final String CONNECTION_DEPARTURE_ADRESS = "departureAddress";
	public static final String CONNECTION_DEPARTURE_STATION = "departureStation";
	public static final String CONNECTION_ARRIVAL_ADRESS = "arrivalAddress";
	public static final String CONNECTION_ARRIVAL_STATION = "arrivalStation";
	public static final String CONNECTION_DURATION = "duration";
	public static final String CONNECTION_DATE = "date";
	public static final String CONNECTION_FASTESTCONNECTION = "fastestConnection";
	public static final String CONNECTION_TICKETLISTLINK = "ticketListLink";
	public static final String CONNECTION_NUMBER_OF_TRANSFERS = "numberOfTransfers";
	public static final String CONNECTION_HASLEASTCHANGES = "hasLeastChanges";
	// Keys for stations
	public static final String CONNECTION_STATION_STATIONID = "id";
	/**
	 * Station identifiers use the literal "id", the same text as CONNECTION_ID, so the two
	 * constants are interchangeable in lookups.
	 */
	public static final String CONNECTION_STATION_HAFASID = "hafasID";
	public static final String CONNECTION_STATION_NAME = "name";
	public static final String CONNECTION_STATION_DEPARTURE = "departure";
	public static final String CONNECTION_STATION_ARRIVAL = "arrival";
	public static final String CONNECTION_STATION_LONGITUDE = "longitude";
	public static final String CONNECTION_STATION_LATITUDE = "latitude";
	// Section types
	public static final String SECTIONTYPE_JOURNEY = "JOURNEY";
	/**
	 * Section type literals are upper case, like the CONNECTION_TYPE_ values, while every other
	 * constant in the class is a camel-case key.
	 */
	public static final String SECTIONTYPE_WALK = "WALK";
	// Keys for journey
	public static final String CONNECTION_SECTIONS_SECTION_ATTRIBUTES = "connectionSectionAttributes";
	public static final String CONNECTION_ATTRIBUTES_LONG_LABEL = "longLabel";
	public static final String CONNECTION_ATTRIBUTES_SHORTLABEL = "shortLabel";
	public static final String CONNECTION_ATTRIBUTES_LABEL = "label";
	public static final String CONNECTION_ATTRIBUTES_COLOR = "color";
	public static final String CONNECTION_ATTRIBUTES_MEANS_OF_TRANSPORTATION = "meansOfTransportation";
	public static final String CONNECTION_ATTRIBUTES_ICON = "icon";
	// Keys for PassList
	public static final String CONNECTION_SECTIONS_SECTION_PASSLIST = "passList";
	// Keys for polylines
	public static final String CONNECTION_SECTIONS_SECTION_POLYLINES = "polylines";
	/**
	 * These literals equal the station latitude and longitude keys and the SNAP request keys, so
	 * one lookup name serves all three kinds of object.
	 */
	public static final String CONNECTION_SECTIONS_SECTION_POLYLINE_LATITUDE = "latitude";
	public static final String CONNECTION_SECTIONS_SECTION_POLYLINE_LONGITUDE = "longitude";
	public static final String CONNECTION_SECTIONS_SECTION_POLYLINE_COORDINATES = "coordinates";
	/**
	 * The alternative polylines are stored under a key separate from "polylines".
	 */
	public static final String CONNECTION_SECTIONS_SECTION_ALT_POLYLINES = "altPolylines";
	
	// Keys for walks
	public static final String CONNECTION_SECTIONS_SECTION_WALKDISTANCE = "walkDistance";
	public static final String CONNECTION_SECTIONS_SECTION_WALKDURATION = "walkDuration";

	// EasyNav constants for SNAP request messages
	public static final String SNAP_REQUEST_BODY_TIME = "time";

	/**
	 * A SNAP request body carries a time and a position under these keys.
	 */
	public static final String SNAP_REQUEST_BODY_LATITUDE = "latitude";
	public static final String SNAP_REQUEST_BODY_LONGITUDE = "longitude";

	// EasyNav constants for SNAP result messages
	public static final String SNAP_RESULT_CONNECTION = "connection";

	/**
	 * A SNAP result nests route directions and poly sections under these keys, each poly section
	 * holding its polyline under "polyline".
	 */
	public static final String SNAP_RESULT_ROUTE_DIRECTIONS = "routeDirections";
	public static final String SNAP_RESULT_POLY_SECTION = "polySection";
	public static final String SNAP_RESULT_POLY_SECTION_POLYLINE = "polyline";

}
