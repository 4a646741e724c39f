/*
 * Turns a route-planning JSON answer into a Route made of RouteSteps, appended in travel order: an
 * optional feeder section, an optional walk from a start address, one step per hop of each
 * public-transport or walk section, and an optional walk to a destination address. The public
 * parse entry points read the route date first and keep it in routeDate. Every createStep overload
 * and Address.parse then put that date in front of station and address time strings before parsing
 * them with the shared dateFormatter. Stations and addresses are read into the holder classes
 * Station and Address, and the createStep overloads turn them into RouteStops. Because routeDate
 * and the formatter are instance state, one parser instance should run one parse at a time.
 */
package de.ixrolor.baselib.navigation.types.route;

import de.ixrolor.baselib.navigation.types.objects.MeansOfTransportation;
import de.ixrolor.baselib.navigation.types.objects.ReportMap;
import de.tormetra.tafdroid.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class RouteJsonParser {
	private SimpleDateFormat dateFormatter;
	/**
	 * Set by parse(JSONObject) from the route's "date" field and read by every time conversion, so
	 * an address or step built before it is set would use the previous route's date or none.
	 */
	private String routeDate;

	private static final String LOG_TAG = "ROUTE_JSON";
	private static String dateFormat = "yyyyMMdd";

	public RouteJsonParser() {
		// Locale.US keeps digit parsing independent of the device locale. The default time zone is
		// captured here, so timestamps are interpreted in the zone that was in effect when the
		// parser was constructed.
		this.dateFormatter = new SimpleDateFormat(dateFormat, Locale.US);
		this.dateFormatter.setTimeZone(TimeZone.getDefault());
	}

	/**
	 * Dispatches on the first character only. Text starting with '[' is an array of routes, of
	 * which only element 0 is used, so an empty array throws. Anything else, including text with
	 * whitespace before '[', is parsed as a single route object.
	 */
	public Route parse(String planAnswer) throws Exception {
		Route route;
		if (planAnswer.startsWith("[")) {
			JSONArray jRoutes = new JSONArray(planAnswer);
			Log.v(LOG_TAG, "length: " + jRoutes.length());
			// take only first route if array
			route = parse(jRoutes.getJSONObject(0));
		} else {
			route = parse(new JSONObject(planAnswer));
		}
		return route;
	}

	/**
	 * Requires "date", "duration", "numberOfTransfers" and "sections", while "id" defaults to an
	 * empty string when absent. route.validate() runs only after every step has been appended, and
	 * reports are attached after validation.
	 */
	public Route parse(JSONObject jRoute) throws Exception {
		Route route = new Route();

		// Must be assigned here, before any Address or step is created, since those put it in
		// front of their time strings.
		routeDate = jRoute.getString("date");
		route.setDate(this.dateFormatter.parse(jRoute.getString("date")));
		route.setDuration(jRoute.getString("duration"));
		route.setId(jRoute.optString("id"));
		route.setNumberOfTransfers(jRoute.getInt("numberOfTransfers"));
		// public transport sections
		JSONArray jSections = jRoute.getJSONArray("sections");

		if (jRoute.has("polySection")) {
			JSONObject jPolySection = jRoute.getJSONObject("polySection");
			parsePolySection(jPolySection, route);
		}

		if (jRoute.has("departureAddress")) {
			Address adr1 = new Address().parse(jRoute, "departureAddress");
			// With public-transport sections, the walk ends at the first section's departure
			// station. That station is read with both times, and its departure time stamps the end
			// of the walk.
			if (jSections.length() > 0) {
				Station station = parseStation(jSections.getJSONObject(0).getJSONObject("departureStation"), false);
				parseWalkSection(adr1, station, route, false);
			} else {
				// Without sections the route is walking only. Two addresses give one
				// address-to-address walk; otherwise "arrivalStation" is required and is read with
				// both times ignored, so the walk's end timestamp is 0.
				if (jRoute.has("arrivalAddress")) {
					Address adr2 = new Address().parse(jRoute, "arrivalAddress");
					parseWalkSection(adr1, adr2, route, true);
				} else {
					JSONObject jStation = jRoute.getJSONObject("arrivalStation");
					Station station = parseStation(jStation, true);
					parseWalkSection(adr1, station, route, true);
				}
			}
		}

		// Each section is dispatched by its type, and an unknown sectionType throws and aborts the
		// whole route.
		if (jSections.length() > 0) {
			for (int i = 0; i < jSections.length(); i++) {
				JSONObject jSection = jSections.getJSONObject(i);
				parseSection(jSection, route);
			}
		}

		if (jRoute.has("arrivalAddress")) {
			Address adr1 = new Address().parse(jRoute, "arrivalAddress");
			// The final walk starts at the last section's arrival station and is stamped with that
			// station's arrival time.
			if (jSections.length() > 0) {
				Station station = parseStation(jSections.getJSONObject(jSections.length()-1).getJSONObject("arrivalStation"), false);
				parseWalkSection(station, adr1, route, false);
			} else {
				// For a walking-only route, "departureStation" is read with its departure time
				// only, and that time stamps the start of the walk. If it is absent, no final walk
				// is appended.
				if (jRoute.has("departureStation")) {
					JSONObject jStation = jRoute.getJSONObject("departureStation");
					Station station = parseStation(jStation, false, true);
					parseWalkSection(station, adr1, route, true);
				}
			}
		}

		route.validate();
		route.getReports().setReports(ReportMap.parseReports(jRoute));

		return route;
	}

	/**
	 * The feeder step spans the section's two stations with both their times ignored, so
	 * createStep gives both stops a timestamp of 0. Its "polyline" object is required, and the
	 * step is always flagged as both transfer and feeder.
	 */
	private void parsePolySection(JSONObject jSection, Route route) throws Exception {
		Station departure = parseStation(jSection.getJSONObject("departureStation"), true);
		Station arrival = parseStation(jSection.getJSONObject("arrivalStation"), true);
		RouteStep step = createStep(departure, arrival);
		step.setStepType("JOURNEY");
		if (jSection.has("connectionSectionAttributes")) {
			SectionAttributes attributes = new SectionAttributes();
			attributes.parseJsonObject(jSection);
			setSectionAttributes(step, attributes);
		}
		JSONObject jPolyLine = jSection.getJSONObject("polyline");
		parsePolyLine(jPolyLine, step);
		step.setTransfer(true);
		step.setFeeder(true);
		route.appendStep(step);
	}

	private void parseSection(JSONObject jSection, Route route) throws Exception {
		String type = jSection.getString("sectionType");
		if (type.equals("JOURNEY")) {
			parseJourneySection(jSection, route);
		} else if (type.equals("WALK")) {
			parseWalkSection(jSection, route);
		} else {
			throw new Exception("Invalid section type: " + type);
		}
	}

	/**
	 * Splits a pass list into consecutive hops: N stations give N-1 steps, which all share the
	 * section attributes, and each arrival becomes the next departure. Polylines are optional, but
	 * if present there must be exactly one per hop. For example, 4 stations with 3 polylines pass,
	 * while 4 stations with 2 throw a RouteException. An empty pass list throws on element 0, and
	 * a single station without polylines yields no step.
	 */
	private void parseJourneySection(JSONObject jSection, Route route) throws Exception {
		RouteStep step;
		SectionAttributes attributes = new SectionAttributes();
		attributes.parseJsonObject(jSection);

		JSONArray jStations = jSection.getJSONArray("passList");
		int nStations = jStations.length();
		JSONArray jPolyLines = jSection.optJSONArray("polylines");
		int nPolyLines = jPolyLines == null ? 0 : jPolyLines.length();
		if (nPolyLines > 0 && nPolyLines != nStations - 1) {
			throw new RouteException("Parse error: number of polylines does not match number of stations (" + nPolyLines
					+ " != " + nStations + "-1");
		}

		Station departure = parseStation(jStations.getJSONObject(0), false);
		Station arrival;
		for (int i = 1; i < nStations; i++) {
			arrival = parseStation(jStations.getJSONObject(i), false);
			step = createStep(departure, arrival);

			step.setStepType("JOURNEY");
			setSectionAttributes(step, attributes);
			// Only the last hop of the section is flagged as a transfer; intermediate hops get
			// false.
			step.setTransfer(i == nStations-1);
			if (nPolyLines>0) parsePolyLine(jPolyLines.getJSONObject(i - 1), step);
			route.appendStep(step);

			departure = arrival;
		}
	}

	/**
	 * Becomes one step between the section's two stations, both read with departure and arrival
	 * times. Zero or one polyline is accepted, and more than one throws a RouteException.
	 */
	private void parseWalkSection(JSONObject jSection, Route route) throws Exception {
		JSONObject jStation1 = jSection.getJSONObject("departureStation");
		JSONObject jStation2 = jSection.getJSONObject("arrivalStation");
		Station station1 = parseStation(jStation1, false);
		Station station2 = parseStation(jStation2, false);
		RouteStep step = createStep(station1, station2);

		JSONArray jPolyLines = jSection.optJSONArray("polylines");
		int nPolyLines = jPolyLines == null ? 0 : jPolyLines.length();
		if (nPolyLines > 0 && nPolyLines != 1) {
			throw new RouteException("Parse error: number of polylines (" + nPolyLines + ") must be 1");
		}

		step.setStepType("WALK");
		step.setMeansOfTransportation(MeansOfTransportation.Foot);
		step.setTransfer(true);
		if (nPolyLines>0) parsePolyLine(jPolyLines.getJSONObject(0), step);
		route.appendStep(step);
	}

	private void parseWalkSection(Address adr, Station station, Route route, boolean routeIsOnlyWalk) throws Exception {
		RouteStep step = createStep(adr, station);
		route.appendStep(step);
	}

	/**
	 * Passes routeIsOnlyWalk on so that createStep chooses which of the station's times stamps the
	 * start of the walk.
	 */
	private void parseWalkSection(Station station, Address adr, Route route, boolean routeIsOnlyWalk) throws Exception {
		RouteStep step = createStep(station, adr, routeIsOnlyWalk);
		route.appendStep(step);
	}

	private void parseWalkSection(Address adr1, Address adr2, Route route, boolean routeIsOnlyWalk) throws Exception {
		RouteStep step = createStep(adr1, adr2);
		route.appendStep(step);
	}

	/**
	 * Applies one flag to both times. True skips reading "departure" and "arrival" and leaves both
	 * null, and createStep turns a null time into a timestamp of 0.
	 */
	private Station parseStation(JSONObject jStation, boolean onlyArrivalOrDeparture) throws JSONException {
		return parseStation(jStation, onlyArrivalOrDeparture, onlyArrivalOrDeparture);
	}

	/**
	 * "name" and "id" are required, and so are "departure" and "arrival" unless ignored. optDouble
	 * yields NaN for a missing or non-numeric value, so coordinates stay null unless both latitude
	 * and longitude are numbers. Every station is built with isActualTime false.
	 */
	private Station parseStation(JSONObject jStation, boolean ignoreDepartureTime, boolean ignoreArrivalTime)
			throws JSONException {
		String name = jStation.getString("name");
		String id = jStation.getString("id");
		double longitude = jStation.optDouble("longitude");
		double latitude = jStation.optDouble("latitude");
		String departureTime = ignoreDepartureTime ? null : jStation.getString("departure");
		String arrivalTime = ignoreArrivalTime ? null : jStation.getString("arrival");
		GeoPoint coordinates = null;
		if (!Double.isNaN(longitude) && !Double.isNaN(latitude)) {
			coordinates = new GeoPoint(latitude, longitude);
		}

		return new Station(name, id, coordinates, departureTime, arrivalTime, false);
	}

	/**
	 * The main coordinates and the alternative lines are both optional, and a missing main list is
	 * only logged. Each alternative line keeps its array index i, so an alternative without
	 * coordinates appends no points but still takes up its index, and the next alternative goes to
	 * i+1.
	 */
	private void parsePolyLine(JSONObject polyLine, RouteStep step) throws JSONException {
		JSONArray coordinates = polyLine.optJSONArray("coordinates");
		JSONArray altPolyLines = polyLine.optJSONArray("altPolylines");
		JSONObject jCoord;
		if (coordinates == null) {
			Log.v(LOG_TAG, "no polyline for step from " + step.getDeparture().getStationName() + " to " + step.getArrival().getStationName());
		} else {
			for (int j = 0, numCoordinates = coordinates.length(); j < numCoordinates; j++) {
				jCoord = coordinates.getJSONObject(j);
				step.appendPoint(parsePolyLinePoint(jCoord));
			}
		}
		if (altPolyLines != null) {
			int nAltLines = altPolyLines.length();
			for (int i = 0; i < nAltLines; i++) {
				JSONObject jPolyLine = altPolyLines.getJSONObject(i);
				coordinates = jPolyLine.optJSONArray("coordinates");
				for (int j = 0, numCoordinates = coordinates == null ? 0 : coordinates.length(); j < numCoordinates; j++) {
					jCoord = coordinates.getJSONObject(j);
					RouteStepPoint point = parsePolyLinePoint(jCoord);
					step.appendPointToAlternativePolyline(point, i);
				}
			}
		}
	}

	/**
	 * Unlike station coordinates, both values are required here, so a missing or non-numeric value
	 * throws JSONException.
	 */
	private RouteStepPoint parsePolyLinePoint(JSONObject jPoint) throws JSONException {
		double longitude = jPoint.getDouble("longitude");
		double latitude = jPoint.getDouble("latitude");
		return new RouteStepPoint(latitude, longitude);
	}

	/**
	 * A null time string gives 0 without parsing. Otherwise the time is parsed with the route date
	 * in front of it, and a ParseException propagates to the caller.
	 */
	private final RouteStep createStep(Station departureStation, Station arrivalStation) throws ParseException {
		long t = departureStation.departureTime == null ? 0 : this.dateFormatter.parse(routeDate + departureStation.departureTime).getTime();
		RouteStop departure = new RouteStop(departureStation.name, departureStation.id, t, departureStation.isActualTime);
		departure.setCoordinates(departureStation.coordinates);
		t = arrivalStation.arrivalTime == null ? 0 : this.dateFormatter.parse(routeDate + arrivalStation.arrivalTime).getTime();
		RouteStop arrival = new RouteStop(arrivalStation.name, arrivalStation.id, t, arrivalStation.isActualTime);
		arrival.setCoordinates(arrivalStation.coordinates);
		RouteStep step = new RouteStep();
		step.setDeparture(departure);
		step.setArrival(arrival);
		return step;
	}

	/**
	 * The start stop takes the address's parsed time with an empty name and id, and the end stop
	 * uses the station's departure time. Walk duration and distance come from the address and may
	 * be null.
	 */
	private final RouteStep createStep(Address adr, Station arrivalStation) throws Exception {
		RouteStop departure = new RouteStop("", "", adr.Time, false);// Adress
		departure.setCoordinates(adr.getCoordinates());
		long t = arrivalStation.departureTime != null ? this.dateFormatter.parse(routeDate + arrivalStation.departureTime).getTime() : 0;
		RouteStop arrival = new RouteStop(arrivalStation.name, arrivalStation.id, t, arrivalStation.isActualTime);
		arrival.setCoordinates(arrivalStation.coordinates);
		RouteStep step = new RouteStep();
		step.setDeparture(departure);
		step.setArrival(arrival);
		step.setDuration(adr.getDuration());
		step.setDistance(adr.getDistance());
		step.setStepType("WALK");
		step.setMeansOfTransportation(MeansOfTransportation.Foot);
		step.setTransfer(true);
		return step;
	}

	/**
	 * routeIsOnlyWalk selects the station's departure time for a walking-only route, where the
	 * station was read without its arrival. Otherwise it selects the arrival time, for a walk that
	 * follows a public-transport section.
	 */
	private final RouteStep createStep(Station departureStation, Address adr, boolean routeIsOnlyWalk) throws Exception {
		long t;
		if (routeIsOnlyWalk) {
			t = departureStation.departureTime != null ? this.dateFormatter.parse(routeDate + departureStation.departureTime).getTime() : 0;
		} else {
			t = departureStation.arrivalTime != null ? this.dateFormatter.parse(routeDate + departureStation.arrivalTime).getTime() : 0;
		}
		RouteStop departure = new RouteStop(departureStation.name, departureStation.id, t, departureStation.isActualTime);
		departure.setCoordinates(departureStation.coordinates);
		RouteStop arrival = new RouteStop("", "", adr.Time, false);// Adress
		arrival.setCoordinates(adr.getCoordinates());
		RouteStep step = new RouteStep();
		step.setDeparture(departure);
		step.setArrival(arrival);
		step.setDuration(adr.getDuration());
		step.setDistance(adr.getDistance());
		step.setStepType("WALK");
		step.setMeansOfTransportation(MeansOfTransportation.Foot);
		step.setTransfer(true);
		return step;
	}

	/**
	 * Duration and distance come from the first address only; the second address contributes only
	 * its coordinates and time.
	 */
	private final RouteStep createStep(Address adr1, Address adr2) throws Exception {
		RouteStop departure = new RouteStop("", "", adr1.Time, false);// Adress
		departure.setCoordinates(adr1.coordinates);
		RouteStop arrival = new RouteStop("", "", adr2.Time, false);// Adress
		arrival.setCoordinates(adr2.getCoordinates());
		RouteStep step = new RouteStep();
		step.setDeparture(departure);
		step.setArrival(arrival);
		step.setDuration(adr1.getDuration());
		step.setDistance(adr1.getDistance());
		step.setStepType("WALK");
		step.setMeansOfTransportation(MeansOfTransportation.Foot);
		step.setTransfer(true);
		return step;
	}

	/**
	 * Line, direction, icon and color are copied unconditionally. Means of transportation and the
	 * long label are set only when non-empty, because optString gives "" for an absent value. An
	 * unrecognised means of transportation is logged instead of failing the parse.
	 */
	private void setSectionAttributes(RouteStep step, SectionAttributes attributes) {
		step.setLine(attributes.getShortLabel());
		if (attributes.getMOT().length() > 0) {
			try {
				step.setMeansOfTransportation(attributes.getMOT());
			} catch (Exception ex) {
				// ignore unknown means of transportation
				Log.i(LOG_TAG, "unknown means of transportation: " + attributes.getMOT());
			}
		}

		if (attributes.getLongLabel().length() > 0) {
			step.setLabel(attributes.getLongLabel());
		}

		step.setDirection(attributes.getDirection());
		step.setIcon(attributes.getIcon());
		step.setColor(attributes.getColor());
	}

	/**
	 * Holds a section's display attributes, read only from the first element of its
	 * "connectionSectionAttributes" array.
	 */
	private static class SectionAttributes {
		private String shortLabel;
		private String meansOfT;
		private String direction;
		private String longLabel;
		private String icon;
		private String color;

		/**
		 * "shortLabel", "label", "icon" and "color" are required and throw when missing.
		 * "meansOfTransportation" and "longLabel" fall back to an empty string, which
		 * setSectionAttributes treats as absent.
		 */
		public void parseJsonObject(JSONObject routeSection) throws JSONException {
			JSONArray jAttributes = routeSection.getJSONArray("connectionSectionAttributes");
			JSONObject attributes = jAttributes.getJSONObject(0);
			shortLabel = attributes.getString("shortLabel");
			meansOfT = attributes.optString("meansOfTransportation");
			direction = attributes.getString("label"); // direction is taken from the label element
			longLabel = attributes.optString("longLabel");
			icon = attributes.getString("icon");
			color = attributes.getString("color");
		}

		public String getShortLabel() {
			return shortLabel;
		}

		public String getMOT() {
			return meansOfT;
		}

		public String getDirection() {
			return direction;
		}

		public String getLongLabel() {
			return longLabel;
		}

		public String getIcon() {
			return icon;
		}

		public String getColor() {
			return color;
		}

	}

	/**
	 * Non-static so that it can use the parser's dateFormatter and routeDate when converting its
	 * time. Time stays 0 until parse succeeds.
	 */
	private class Address {

		private GeoPoint coordinates = null;
		/**
		 * These stay null when walkDuration or walkDistance is absent and are passed on to the
		 * walk step as null.
		 */
		private Integer duration   = null;
		private Integer distance   = null;

		/**
		 * Reads the object stored under key in the route JSON, and its coordinates are required.
		 * Walk distance is stored as given, while walk duration is converted from minutes to
		 * milliseconds, so 7 becomes 420000. The "departureAddress" key reads the "departure" time
		 * and any other key reads "arrival". A parse failure is rethrown as a JSONException that
		 * names the bad string.
		 */
		public Address parse(JSONObject Section, String key) throws JSONException {
			JSONObject address = Section.getJSONObject(key);
			double longitude = address.getDouble("longitude");
			double latitude = address.getDouble("latitude");
			setCoordinates(new GeoPoint(latitude, longitude));
			if (address.has("walkDistance")) {
				distance = address.getInt("walkDistance");
			}
			if (address.has("walkDuration")) {
				duration = address.getInt("walkDuration");
				duration = duration * 60000; // MinToMs
			}
			if (key.equals("departureAddress")) {
				String time_str = Section.getJSONObject(key).getString("departure");
				try {
					long time = dateFormatter.parse(routeDate + time_str).getTime();
					setTime(time);
				} catch (ParseException e) {
					throw new JSONException("Invalid departure time: " + time_str);
				}
			} else {
				String time_str = Section.getJSONObject(key).getString("arrival");
				try {
					long time = dateFormatter.parse(routeDate + time_str).getTime();
					setTime(time);
				} catch (ParseException e) {
					throw new JSONException("Invalid arrival time: " + time_str);
				}
			}
			return this;
		}


		public GeoPoint getCoordinates() {
			return coordinates;
		}

		public void setCoordinates(GeoPoint coordinates) {
			this.coordinates = coordinates;
		}

		public void setTime(long time) {
			Time = time;
		}

		public Integer getDuration() {
			return duration;
		}

		public Integer getDistance() {
			return distance;
		}

		private long Time;

	}

	/**
	 * Immutable holder that keeps a station's raw time strings until createStep converts them with
	 * the route date.
	 */
	private static class Station {

		public Station(String name, String id, GeoPoint coordinates, String departureTime, String arrivalTime, boolean isActual) {
			this.name = name;
			this.id = id;
			this.coordinates = coordinates;
			this.departureTime = departureTime;
			this.arrivalTime = arrivalTime;
			this.isActualTime = isActual;
		}

		private final String name;
		private final String id;
		private final GeoPoint coordinates;
		private final String departureTime;
		private final String arrivalTime;
		private final boolean isActualTime;
	}
}
