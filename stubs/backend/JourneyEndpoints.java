/*
 * Journey planning of the backend stand-in: the CONNECTION module's connection search, the SEARCH
 * module's text search, and the directions service the foot path map asks (MapQuest's route
 * request, which can't be had here). Its data is journeys.json beside the main data file: the fare
 * zones of the stations (which come from the region's station packages in data.json), lines with
 * stops, service hours and headway, streets and places.
 *
 * Connections are computed from the timetable: the stations within walking distance of the start
 * and of the stop, every direct trip and every trip with one change between them (after the
 * request's minimum transfer time), in the hours after the requested time (DEP) or before it
 * (ARR), on the lines the transport filter mask lets through; of these the ones no other leaves
 * later and arrives earlier. A taxi ride is added when the individual transport mask asks for it,
 * and so are a car-sharing and a bike-sharing trip: a walk to the provider's station nearest the
 * start (SharingEndpoints: the cars and bikes there now) and a ride of its car or bike to the stop. A return trip is
 * computed when the request has the destination as a via with a dwelling time.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.Shared.objects;
import static backend.Shared.searchResult;
import static backend.Shared.string;

/**
 * Turns each connection request, whether a POST body or GET query parameters, into a Query and
 * hands it to one shared path: search builds walks to nearby stations and then direct or
 * one-change rides, and connections adds the return trip, taxi and sharing journeys before writing
 * the answer JSON with links to earlier and later results. Rides are not read from a timetable but
 * generated from each line's first and last departure and headway over the day before, the day and
 * the day after, and they are cached per station only for the length of one search call. Times are
 * kept as minutes from the start of the request's day, so they can be negative or past 1440. The
 * text search and the address refinement both match query words against the beginnings of words in
 * names. The MapQuest route is answered with just the straight line between the two given
 * coordinates.
 */
final class JourneyEndpoints {

	private static final DateTimeFormatter REQUEST_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd+HH:mm");
	private static final DateTimeFormatter HOUR_MINUTE = DateTimeFormatter.ofPattern("HH:mm");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");

	private final JsonObject data;
	/** The car- and bike-sharing providers, whose stations and fleet the trips take. */
	private final SharingEndpoints sharing;

	private JourneyEndpoints(JsonObject data, SharingEndpoints sharing) {
		this.data = data;
		this.sharing = sharing;
	}

	/**
	 * Reads journeys.json next to the backend's data file and adds the routes. Its stations are
	 * those of the regions' station packages with their fare zone: named "city, shortName", with
	 * the city journeys.json gives where it gives one.
	 */
	static void register(BackendStandIn backend, SharingEndpoints sharing) {
		JsonObject data = backend.areaData("journeys.json");
		JsonArray stations = new JsonArray();
		for (JsonObject zone : objects(data, "stations")) {
			for (JsonObject entry : backend.regionEntries()) {
				for (JsonObject station : Shared.stations(entry)) {
					if (string(station, "hafasID").equals(string(zone, "hafasID"))) {
						JsonObject joined = new JsonObject();
						joined.add("hafasID", station.get("hafasID"));
						joined.addProperty("name", string(station, "city") + ", " + string(station, "shortName"));
						joined.add("city", zone.has("city") ? zone.get("city") : station.get("city"));
						joined.add("zone", zone.get("zone"));
						joined.add("latitude", station.get("latitude"));
						joined.add("longitude", station.get("longitude"));
						stations.add(joined);
					}
				}
			}
		}
		data.add("stations", stations);
		JourneyEndpoints endpoints = new JourneyEndpoints(data, sharing);
		// RestModuleConnection: POST of a RequestConnectionTransfer (LM), GET with query parameters
		// (base app, earlier/later links)
		backend.module("POST", "CONNECTION", "", endpoints::postConnections);
		backend.module("GET", "CONNECTION", "", endpoints::getConnections);
		// RestModuleSearch
		backend.module("GET", "SEARCH", "", endpoints::search);
		// MapQuestParser.getMapQuestUrl, reached through the setting "mapquestURL"
		backend.get("/directions/v2/route", endpoints::directions);
	}

	/*
	 * ********************************************************************
	 * request model
	 * ********************************************************************
	 */

	/** A start or stop: a station (ID) or a coordinate (GEO, POI). */
	private static final class Point {
		String type;
		JsonObject station;
		double latitude;
		double longitude;
		String name;
		JsonObject request;
		/** A sharing station's additionalInformationTransfer (its cars or bikes). */
		JsonObject info;
	}

	/** One search: points, time and the two transport masks. */
	private static final class Query {
		Point start;
		Point stop;
		LocalDateTime time;
		boolean arrival;
		String ptMask;
		String ivMask;
		int minTransfer = 5;
		Point via;
		int dwelling;
	}

	/** One ride of a line between two of its stops, or a walk, taxi, car or bike ride or stay. */
	private static final class Leg {
		String kind;
		JsonObject line;
		List<String> stops;
		List<Integer> times;
		Point from;
		Point to;
		int departure;
		int arrival;
		int meters;
		/** The hire of a car or bike ride. */
		long cents;
	}

	private static final class Journey {
		final List<Leg> legs = new ArrayList<Leg>();

		int departure() {
			return legs.get(0).departure;
		}

		int arrival() {
			return legs.get(legs.size() - 1).arrival;
		}

		int transfers() {
			int rides = 0;
			for (Leg leg : legs) {
				if ("JOURNEY".equals(leg.kind)) {
					rides++;
				}
			}
			return Math.max(0, rides - 1);
		}
	}

	/*
	 * ********************************************************************
	 * CONNECTION
	 * ********************************************************************
	 */

	private BackendStandIn.Answer postConnections(BackendStandIn.Call call) {
		JsonObject body = call.body();
		if (body.size() == 0) {
			return BackendStandIn.Answer.error(400, "The body is no connection request");
		}
		Query query = new Query();
		query.start = point(body.getAsJsonObject("start"));
		query.stop = point(body.getAsJsonObject("stop"));
		if (query.start == null || query.stop == null) {
			return BackendStandIn.Answer.error(400, "Unknown start or stop");
		}
		JsonObject start = body.getAsJsonObject("start");
		query.ptMask = mask(start, "publicTransport");
		query.ivMask = mask(start, "individualTransport");
		query.arrival = "ARR".equals(string(body, "mode"));
		query.time = time(string(body, "requestTime"));
		if (body.has("minTransferTime") && body.get("minTransferTime").isJsonPrimitive()) {
			query.minTransfer = body.get("minTransferTime").getAsInt();
		}
		if (body.has("vias") && body.get("vias").isJsonArray() && body.getAsJsonArray("vias").size() > 0) {
			JsonObject via = body.getAsJsonArray("vias").get(0).getAsJsonObject();
			query.via = point(via);
			query.dwelling = via.has("dwellingTime") ? via.get("dwellingTime").getAsInt() : 0;
			if (query.via == null) {
				return BackendStandIn.Answer.error(400, "Unknown via");
			}
		}
		return connections(call, query);
	}

	private BackendStandIn.Answer getConnections(BackendStandIn.Call call) {
		Query query = new Query();
		query.start = point(call.query, "start");
		query.stop = point(call.query, "stop");
		if (query.start == null || query.stop == null) {
			return BackendStandIn.Answer.error(400, "Unknown start or stop");
		}
		query.ptMask = call.query.get("transportFilter");
		query.ivMask = call.query.get("ivTransportFilter");
		query.arrival = "ARR".equals(call.query.get("mode"));
		query.time = time(call.query.get("time"));
		return connections(call, query);
	}

	private BackendStandIn.Answer connections(BackendStandIn.Call call, Query query) {
		List<Journey> journeys;
		if (query.via == null) {
			journeys = search(query.start, query.stop, query);
		} else {
			journeys = new ArrayList<Journey>();
			// DEP: out from the time, back after the stay; ARR: back by the time, out before the stay
			for (Journey first : search(query.arrival ? query.via : query.start, query.arrival ? query.stop : query.via, query)) {
				Query other = new Query();
				other.arrival = query.arrival;
				other.time = query.time.toLocalDate().atStartOfDay()
						.plusMinutes(query.arrival ? first.departure() - query.dwelling : first.arrival() + query.dwelling);
				other.ptMask = query.ptMask;
				other.minTransfer = query.minTransfer;
				List<Journey> others = search(query.arrival ? query.start : query.via, query.arrival ? query.via : query.stop, other);
				if (others.isEmpty()) {
					continue;
				}
				int offset = (int) java.time.Duration.between(query.time.toLocalDate().atStartOfDay(),
						other.time.toLocalDate().atStartOfDay()).toMinutes();
				Journey second = others.get(query.arrival ? others.size() - 1 : 0);
				for (Leg leg : second.legs) {
					leg.departure += offset;
					leg.arrival += offset;
				}
				Journey out = query.arrival ? second : first;
				Journey in = query.arrival ? first : second;
				Journey round = new Journey();
				round.legs.addAll(out.legs);
				Leg stay = new Leg();
				stay.kind = "DWELLING";
				stay.from = query.via;
				stay.to = query.via;
				stay.departure = out.arrival();
				stay.arrival = in.departure();
				round.legs.add(stay);
				round.legs.addAll(in.legs);
				journeys.add(round);
			}
		}
		if (query.via == null && maskBit(query.ivMask, data.getAsJsonObject("taxi").get("ivPosition").getAsInt(), false)) {
			journeys.add(taxi(query));
		}
		for (String kind : new String[] {"CAR", "BIKE"}) {
			JsonObject mode = data.getAsJsonObject("CAR".equals(kind) ? "carSharing" : "bikeSharing");
			Journey hired = query.via == null && maskBit(query.ivMask, mode.get("ivPosition").getAsInt(), false)
					? sharing(query, kind, mode) : null;
			if (hired != null) {
				journeys.add(hired);
			}
		}
		Collections.sort(journeys, Comparator.comparingInt(Journey::departure));
		if (journeys.isEmpty()) {
			return BackendStandIn.Answer.ok(new JsonArray());
		}
		LocalDate day = query.time.toLocalDate();
		int fastest = Integer.MAX_VALUE;
		int fewest = Integer.MAX_VALUE;
		for (Journey journey : journeys) {
			fastest = Math.min(fastest, journey.arrival() - journey.departure());
			fewest = Math.min(fewest, journey.transfers());
		}
		String earlier = link(call, query, journeys.get(0).arrival() - 1, day, true);
		String later = link(call, query, journeys.get(journeys.size() - 1).departure() + 1, day, false);
		JsonArray result = new JsonArray();
		int index = 0;
		for (Journey journey : journeys) {
			JsonObject json = connection(call, query, journey, day, index++);
			json.addProperty("fastestConnection", journey.arrival() - journey.departure() == fastest);
			json.addProperty("hasLeastChanges", journey.transfers() == fewest);
			json.addProperty("earlierLink", earlier);
			json.addProperty("laterLink", later);
			result.add(json);
		}
		return BackendStandIn.Answer.ok(result);
	}

	/**
	 * Direct and one-change trips between the points in the hours after (DEP) or before (ARR) the
	 * query's time, without those another trip beats; the nearest ones to the time.
	 */
	private List<Journey> search(Point from, Point to, Query query) {
		int window = data.get("searchHours").getAsInt() * 60;
		int time = query.time.getHour() * 60 + query.time.getMinute();
		List<Journey> found = new ArrayList<Journey>();
		Map<String, List<Leg>> cache = new HashMap<String, List<Leg>>();
		for (Leg access : accessWalks(from, true)) {
			for (Leg egress : accessWalks(to, false)) {
				String a = string(access.to.station, "hafasID");
				String b = string(egress.from.station, "hafasID");
				if (a.equals(b)) {
					continue;
				}
				for (Leg ride : rides(a, null, query.ptMask, cache)) {
					if (ride.departure < time - window - 120 || ride.departure > time + window + 60) {
						continue;
					}
					if (ride.stops.contains(b) && ride.stops.indexOf(b) > 0) {
						found.add(journey(access, cut(ride, b), null, egress));
					}
					for (int k = 1; k < ride.stops.size(); k++) {
						String change = ride.stops.get(k);
						if (change.equals(b)) {
							break;
						}
						Leg first = cut(ride, change);
						for (Leg second : rides(change, first.line, query.ptMask, cache)) {
							if (second.departure >= first.arrival + query.minTransfer && second.stops.indexOf(b) > 0
									&& second.departure - first.arrival <= 60) {
								found.add(journey(access, first, cut(second, b), egress));
								break;
							}
						}
					}
				}
			}
		}
		List<Journey> inWindow = new ArrayList<Journey>();
		for (Journey journey : found) {
			if (query.arrival ? journey.arrival() <= time && journey.arrival() >= time - window
					: journey.departure() >= time && journey.departure() <= time + window) {
				inWindow.add(journey);
			}
		}
		// keep a trip only if none leaves later and arrives as early (fewer changes first)
		Collections.sort(inWindow, Comparator.comparingInt(Journey::arrival)
				.thenComparing(Comparator.comparingInt(Journey::departure).reversed())
				.thenComparingInt(Journey::transfers));
		List<Journey> best = new ArrayList<Journey>();
		int latestDeparture = Integer.MIN_VALUE;
		for (Journey journey : inWindow) {
			if (journey.departure() > latestDeparture) {
				best.add(journey);
				latestDeparture = journey.departure();
			}
		}
		int count = data.get("connectionsPerRequest").getAsInt();
		if (query.arrival) {
			Collections.sort(best, Comparator.comparingInt(Journey::arrival).reversed());
			best = new ArrayList<Journey>(best.subList(0, Math.min(count, best.size())));
			Collections.reverse(best);
		} else {
			Collections.sort(best, Comparator.comparingInt(Journey::departure));
			best = new ArrayList<Journey>(best.subList(0, Math.min(count, best.size())));
		}
		return best;
	}

	private static Journey journey(Leg access, Leg first, Leg second, Leg egress) {
		Journey journey = new Journey();
		Leg last = second != null ? second : first;
		if (access.meters > 0) {
			journey.legs.add(walk(access, first.departure - (access.arrival - access.departure), first.departure));
		}
		journey.legs.add(first);
		if (second != null) {
			journey.legs.add(second);
		}
		if (egress.meters > 0) {
			journey.legs.add(walk(egress, last.arrival, last.arrival + (egress.arrival - egress.departure)));
		}
		return journey;
	}

	private static Leg walk(Leg template, int departure, int arrival) {
		Leg leg = new Leg();
		leg.kind = "WALK";
		leg.from = template.from;
		leg.to = template.to;
		leg.meters = template.meters;
		leg.departure = departure;
		leg.arrival = arrival;
		return leg;
	}

	/**
	 * The walks between a point and the stations near it (toward them for the start, from them
	 * for the stop); a station point is its own station, reached without walking.
	 */
	private List<Leg> accessWalks(Point point, boolean fromPoint) {
		List<Leg> walks = new ArrayList<Leg>();
		JsonObject walk = data.getAsJsonObject("walk");
		if (point.station != null) {
			Leg leg = new Leg();
			leg.from = point;
			leg.to = point;
			walks.add(leg);
			return walks;
		}
		List<JsonObject> stations = new ArrayList<JsonObject>();
		for (JsonElement element : data.getAsJsonArray("stations")) {
			JsonObject station = element.getAsJsonObject();
			if (meters(point, station) <= walk.get("maxAccessMeters").getAsDouble()) {
				stations.add(station);
			}
		}
		Collections.sort(stations, Comparator.comparingDouble(s -> meters(point, s)));
		for (JsonObject station : stations.subList(0, Math.min(stations.size(), walk.get("accessStations").getAsInt()))) {
			Leg leg = new Leg();
			Point stationPoint = stationPoint(station);
			leg.from = fromPoint ? point : stationPoint;
			leg.to = fromPoint ? stationPoint : point;
			leg.meters = Math.max(1, (int) Math.round(meters(point, station) * walk.get("detourFactor").getAsDouble()));
			leg.arrival = (int) Math.ceil(leg.meters / walk.get("metersPerMinute").getAsDouble());
			walks.add(leg);
		}
		return walks;
	}

	/**
	 * Every trip (of the day before, the day and the day after) of every line the mask lets
	 * through that stops at the station, from there to the line's end; a line given is left out.
	 */
	private List<Leg> rides(String stationId, JsonObject except, String ptMask, Map<String, List<Leg>> cache) {
		String key = stationId + "|" + System.identityHashCode(except);
		if (cache.containsKey(key)) {
			return cache.get(key);
		}
		List<Leg> rides = new ArrayList<Leg>();
		for (JsonElement element : data.getAsJsonArray("lines")) {
			JsonObject line = element.getAsJsonObject();
			if (line == except || !maskBit(ptMask, line.get("transportType").getAsInt(), true)) {
				continue;
			}
			JsonArray stops = line.getAsJsonArray("stops");
			int total = stops.get(stops.size() - 1).getAsJsonArray().get(1).getAsInt();
			for (int direction = 0; direction < 2; direction++) {
				List<String> ids = new ArrayList<String>();
				List<Integer> offsets = new ArrayList<Integer>();
				for (int i = 0; i < stops.size(); i++) {
					JsonArray stop = stops.get(direction == 0 ? i : stops.size() - 1 - i).getAsJsonArray();
					ids.add(stop.get(0).getAsString());
					offsets.add(direction == 0 ? stop.get(1).getAsInt() : total - stop.get(1).getAsInt());
				}
				int at = ids.indexOf(stationId);
				if (at < 0 || at == ids.size() - 1) {
					continue;
				}
				int first = minutes(string(line, "first"));
				int last = minutes(string(line, "last"));
				int headway = line.get("headway").getAsInt();
				for (int day = -1; day <= 1; day++) {
					for (int start = first; start <= last; start += headway) {
						Leg ride = new Leg();
						ride.kind = "JOURNEY";
						ride.line = line;
						ride.stops = new ArrayList<String>(ids.subList(at, ids.size()));
						ride.times = new ArrayList<Integer>();
						for (int offset : offsets.subList(at, offsets.size())) {
							ride.times.add(day * 1440 + start + offset);
						}
						ride.departure = ride.times.get(0);
						rides.add(ride);
					}
				}
			}
		}
		Collections.sort(rides, Comparator.comparingInt(r -> r.departure));
		cache.put(key, rides);
		return rides;
	}

	/** The ride up to the station (which it must pass). */
	private Leg cut(Leg ride, String stationId) {
		int end = ride.stops.indexOf(stationId);
		Leg leg = new Leg();
		leg.kind = ride.kind;
		leg.line = ride.line;
		leg.stops = new ArrayList<String>(ride.stops.subList(0, end + 1));
		leg.times = new ArrayList<Integer>(ride.times.subList(0, end + 1));
		leg.from = stationPoint(station(leg.stops.get(0)));
		leg.to = stationPoint(station(stationId));
		leg.departure = leg.times.get(0);
		leg.arrival = leg.times.get(end);
		return leg;
	}

	private Journey taxi(Query query) {
		JsonObject taxi = data.getAsJsonObject("taxi");
		Leg ride = new Leg();
		ride.kind = "TAXI";
		ride.from = query.start;
		ride.to = query.stop;
		ride.meters = (int) Math.round(meters(query.start, query.stop.latitude, query.stop.longitude)
				* data.getAsJsonObject("walk").get("detourFactor").getAsDouble());
		int duration = Math.max(1, (int) Math.ceil(ride.meters / 1000.0 / taxi.get("kmPerHour").getAsDouble() * 60));
		int time = query.time.getHour() * 60 + query.time.getMinute();
		ride.departure = query.arrival ? time - duration : time;
		ride.arrival = ride.departure + duration;
		Journey journey = new Journey();
		journey.legs.add(ride);
		return journey;
	}

	/**
	 * A walk from the start to the provider's station nearest it (within walking distance, with a
	 * free car or a bike there now) and the ride of that car or bike to the stop, at the provider's
	 * hire. Null without a station.
	 */
	private Journey sharing(Query query, String kind, JsonObject mode) {
		boolean car = "CAR".equals(kind);
		JsonObject walk = data.getAsJsonObject("walk");
		JsonObject nearest = null;
		JsonObject info = null;
		for (JsonObject station : sharing.stations(car ? "teilauto" : "nextbike")) {
			JsonObject here = sharing.stationInfo(car, station);
			boolean vehicles = car ? here.get("numberOfAvailableCars").getAsInt() > 0 : here.getAsJsonArray("bikeIds").size() > 0;
			if (vehicles && meters(query.start, station) <= walk.get("maxAccessMeters").getAsDouble()
					&& (nearest == null || meters(query.start, station) < meters(query.start, nearest))) {
				nearest = station;
				info = here;
			}
		}
		if (nearest == null) {
			return null;
		}
		Point stand = new Point();
		stand.type = "GEO";
		stand.name = string(nearest, "name");
		stand.latitude = nearest.get("latitude").getAsDouble();
		stand.longitude = nearest.get("longitude").getAsDouble();
		stand.info = info;
		double detour = walk.get("detourFactor").getAsDouble();
		Leg access = new Leg();
		access.kind = "WALK";
		access.from = query.start;
		access.to = stand;
		access.meters = (int) Math.round(meters(query.start, stand.latitude, stand.longitude) * detour);
		int walkMinutes = (int) Math.ceil(access.meters / walk.get("metersPerMinute").getAsDouble());
		Leg ride = new Leg();
		ride.kind = kind;
		ride.from = stand;
		ride.to = query.stop;
		ride.meters = (int) Math.round(meters(stand, query.stop.latitude, query.stop.longitude) * detour);
		int rideMinutes = Math.max(1, (int) Math.ceil(ride.meters / 1000.0 / mode.get("kmPerHour").getAsDouble() * 60));
		ride.cents = sharing.hire(car, nearest, rideMinutes);
		int time = query.time.getHour() * 60 + query.time.getMinute();
		access.departure = query.arrival ? time - rideMinutes - walkMinutes : time;
		access.arrival = access.departure + walkMinutes;
		ride.departure = access.arrival;
		ride.arrival = ride.departure + rideMinutes;
		Journey journey = new Journey();
		if (access.meters > 0) {
			journey.legs.add(access);
		}
		journey.legs.add(ride);
		return journey;
	}

	/*
	 * ********************************************************************
	 * connection answer (LMConnectionJSONParser)
	 * ********************************************************************
	 */

	private JsonObject connection(BackendStandIn.Call call, Query query, Journey journey, LocalDate day, int index) {
		JsonObject json = new JsonObject();
		int duration = journey.arrival() - journey.departure();
		LocalDateTime departure = day.atStartOfDay().plusMinutes(journey.departure());
		json.addProperty("id", "C" + departure.format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")) + "-" + index);
		json.addProperty("date", departure.format(DAY));
		json.addProperty("duration", String.format(Locale.ROOT, "%d:%02d", duration / 60, duration % 60));
		json.addProperty("durationInMinutes", duration);
		json.addProperty("numberOfTransfers", String.valueOf(journey.transfers()));
		json.addProperty("hasAllResults", true);
		json.addProperty("sortIndexScheduledTime", index);
		json.addProperty("sortIndexProjectedTime", index);
		Leg first = journey.legs.get(0);
		Leg last = journey.legs.get(journey.legs.size() - 1);
		addPlace(json, "departure", first.from, day, journey.departure(), null, null);
		addPlace(json, "arrival", last.to, day, null, journey.arrival(), null);
		Set<String> zones = new LinkedHashSet<String>();
		JsonArray sections = new JsonArray();
		for (Leg leg : journey.legs) {
			sections.add(section(leg, day, zones));
		}
		json.add("sections", sections);
		if ("TAXI".equals(first.kind)) {
			JsonObject taxi = data.getAsJsonObject("taxi");
			double fare = taxi.get("baseFare").getAsDouble() + first.meters / 1000.0 * taxi.get("farePerKm").getAsDouble();
			json.addProperty("price", String.format(Locale.GERMANY, "%.2f €", fare));
		} else if ("CAR".equals(last.kind) || "BIKE".equals(last.kind)) {
			json.addProperty("price", String.format(Locale.GERMANY, "%.2f €", last.cents / 100.0));
		} else if (!zones.isEmpty()) {
			JsonObject fares = data.getAsJsonObject("fares");
			String fareKey = String.valueOf(Math.min(zones.size(), fares.size()));
			json.addProperty("price", string(fares, fareKey));
			String payment = moduleUri(call, "PAYMENT");
			if (payment != null) {
				json.addProperty("ticketListLink", payment + "ticketlist?zones=" + String.join(",", zones));
			}
		}
		if (query.start.request != null) {
			json.add("requestedStart", query.start.request);
		}
		if (query.stop.request != null) {
			json.add("requestedStop", query.stop.request);
		}
		return json;
	}

	private JsonObject section(Leg leg, LocalDate day, Set<String> zones) {
		JsonObject section = new JsonObject();
		section.addProperty("sectionType", leg.kind);
		if ("JOURNEY".equals(leg.kind)) {
			JsonObject line = leg.line;
			String terminus = string(station(leg.stops.get(leg.stops.size() - 1)), "name");
			section.addProperty("sectionDescription", string(line, "vehicle") + " " + string(line, "shortLabel"));
			addPlace(section, "departure", leg.from, day, leg.departure, null, null);
			addPlace(section, "arrival", leg.to, day, null, leg.arrival, null);
			JsonObject attribute = new JsonObject();
			attribute.addProperty("icon", string(line, "icon") + ".png");
			attribute.addProperty("transportVehicle", string(line, "vehicle"));
			attribute.addProperty("label", "Richtung " + terminus);
			attribute.addProperty("color", string(line, "color"));
			attribute.addProperty("shortLabel", string(line, "shortLabel"));
			attribute.addProperty("category", string(line, "category"));
			JsonArray attributes = new JsonArray();
			attributes.add(attribute);
			section.add("connectionSectionAttributes", attributes);
			JsonArray passList = new JsonArray();
			for (int i = 0; i < leg.stops.size(); i++) {
				JsonObject station = station(leg.stops.get(i));
				zones.add(string(station, "zone"));
				if (i > 0 && i < leg.stops.size() - 1) {
					JsonObject stop = new JsonObject();
					placeFields(stop, stationPoint(station), day, leg.times.get(i), leg.times.get(i));
					passList.add(stop);
				}
			}
			section.add("passList", passList);
		} else {
			addPlace(section, "departure", leg.from, day, leg.departure, null, leg.kind);
			addPlace(section, "arrival", leg.to, day, null, leg.arrival, leg.kind);
			int minutes = leg.arrival - leg.departure;
			section.addProperty("walkDuration", String.format(Locale.ROOT, "%d:%02d", minutes / 60, minutes % 60));
			section.addProperty("walkDurationInMinutes", minutes);
			section.addProperty("walkDistance", String.valueOf(leg.meters));
		}
		return section;
	}

	/**
	 * departureStation / departureAddress (and arrival…) by the kind of point.
	 */
	private void addPlace(JsonObject owner, String role, Point point, LocalDate day, Integer departure, Integer arrival,
			String sectionType) {
		JsonObject place = new JsonObject();
		placeFields(place, point, day, departure, arrival);
		if ("TAXI".equals(sectionType)) {
			JsonObject info = new JsonObject();
			info.addProperty("name", point.name);
			place.addProperty("additionalInformationTransfer", info.toString());
		} else if (point.info != null) {
			place.addProperty("additionalInformationTransfer", point.info.toString());
		}
		owner.add(role + (point.station != null ? "Station" : "Address"), place);
	}

	private static void placeFields(JsonObject place, Point point, LocalDate day, Integer departure, Integer arrival) {
		place.addProperty("name", point.name);
		if (point.station != null) {
			place.addProperty("hafasID", string(point.station, "hafasID"));
		}
		place.addProperty("latitude", point.latitude);
		place.addProperty("longitude", point.longitude);
		if (departure != null) {
			LocalDateTime time = day.atStartOfDay().plusMinutes(departure);
			place.addProperty("departure", time.format(HOUR_MINUTE));
			place.addProperty("departureDate", millis(time));
		}
		if (arrival != null) {
			LocalDateTime time = day.atStartOfDay().plusMinutes(arrival);
			place.addProperty("arrival", time.format(HOUR_MINUTE));
			place.addProperty("arrivalDate", millis(time));
		}
	}

	/**
	 * GET link of the same search at another time, in the query form the module takes.
	 */
	private String link(BackendStandIn.Call call, Query query, int minutes, LocalDate day, boolean arrival) {
		StringBuilder link = new StringBuilder(call.root + string(call.module, "resourceURI"));
		link.append(pointParameters("start", query.start)).append(pointParameters("stop", query.stop).replaceFirst("\\?", "&"));
		link.append("&time=").append(day.atStartOfDay().plusMinutes(minutes).format(REQUEST_TIME));
		link.append("&mode=").append(arrival ? "ARR" : "DEP");
		if (query.ptMask != null) {
			link.append("&transportFilter=").append(query.ptMask);
		}
		return link.toString();
	}

	private static String pointParameters(String prefix, Point point) {
		StringBuilder parameters = new StringBuilder("?" + prefix + "Type=" + point.type);
		if (point.station != null) {
			parameters.append("&" + prefix + "ID=").append(string(point.station, "hafasID"));
		} else {
			parameters.append("&" + prefix + "latitude=").append(point.latitude);
			parameters.append("&" + prefix + "longitude=").append(point.longitude);
			parameters.append("&" + prefix + "Name=").append(encode(point.name));
		}
		return parameters.toString();
	}

	/*
	 * ********************************************************************
	 * SEARCH (SearchLocationJSONParser)
	 * ********************************************************************
	 */

	private BackendStandIn.Answer search(BackendStandIn.Call call) {
		String q = call.query.get("q");
		if (q == null) {
			return BackendStandIn.Answer.error(400, "Parameter q is missing");
		}
		String type = call.query.get("type");
		boolean all = type == null || type.isEmpty() || "ALLTYPE".equals(type);
		String refine = call.query.get("refineid");
		List<String> words = words(q);
		JsonArray results = new JsonArray();
		if (refine != null && !refine.isEmpty()) {
			for (JsonElement element : data.getAsJsonArray("streets")) {
				JsonObject street = element.getAsJsonObject();
				if (refine.equals(string(street, "id"))) {
					for (JsonElement house : street.getAsJsonArray("houses")) {
						results.add(address(street, house.getAsJsonArray()));
					}
				}
			}
			return BackendStandIn.Answer.ok(results);
		}
		if (words.isEmpty()) {
			return BackendStandIn.Answer.ok(results);
		}
		if (all || type.contains("ST")) {
			for (JsonElement element : data.getAsJsonArray("stations")) {
				JsonObject station = element.getAsJsonObject();
				if (matches(words, string(station, "name"))) {
					results.add(searchResult("ST", string(station, "hafasID"), string(station, "name"), station, "city",
							"latitude", "longitude"));
				}
			}
		}
		if (all || type.contains("ADR")) {
			addresses(data, words, results);
		}
		if (all || type.contains("POI")) {
			for (JsonElement element : data.getAsJsonArray("places")) {
				JsonObject place = element.getAsJsonObject();
				if (matches(words, string(place, "name"))) {
					results.add(searchResult("POI", string(place, "id"), string(place, "name"), place, "poiType",
							"address", "city", "latitude", "longitude"));
				}
			}
		}
		return BackendStandIn.Answer.ok(results);
	}

	/**
	 * Adds the addresses of journeys.json's streets whose name and city hold the words: with a
	 * house number among them that house, else a refinement that lists the street's numbers.
	 */
	static void addresses(JsonObject journeys, List<String> words, JsonArray results) {
		for (JsonElement element : journeys.getAsJsonArray("streets")) {
			JsonObject street = element.getAsJsonObject();
			List<String> streetWords = new ArrayList<String>();
			JsonArray house = null;
			for (String word : words) {
				JsonArray number = houseNumber(street, word);
				if (number != null) {
					house = number;
				} else {
					streetWords.add(word);
				}
			}
			if (streetWords.isEmpty() || !matches(streetWords, string(street, "name") + " " + string(street, "city"))) {
				continue;
			}
			if (house != null) {
				results.add(address(street, house));
			} else {
				// without a house number: a refinement listing the street's numbers
				JsonObject result = new JsonObject();
				result.addProperty("resultType", "ADR");
				result.addProperty("refineID", string(street, "id"));
				result.addProperty("searchString", string(street, "name") + ", " + string(street, "city"));
				result.addProperty("street", string(street, "name"));
				result.addProperty("city", string(street, "city"));
				results.add(result);
			}
		}
	}

	private static JsonObject address(JsonObject street, JsonArray house) {
		String name = string(street, "name") + " " + house.get(0).getAsString() + ", " + string(street, "city");
		JsonObject result = new JsonObject();
		result.addProperty("resultType", "ADR");
		result.addProperty("name", name);
		result.addProperty("successful", true);
		result.addProperty("street", string(street, "name"));
		result.addProperty("housenumber", house.get(0).getAsString());
		result.addProperty("postcode", string(street, "postcode"));
		result.addProperty("city", string(street, "city"));
		result.addProperty("label", name);
		result.add("latitude", house.get(1));
		result.add("longitude", house.get(2));
		return result;
	}

	private static JsonArray houseNumber(JsonObject street, String word) {
		for (JsonElement house : street.getAsJsonArray("houses")) {
			if (house.getAsJsonArray().get(0).getAsString().equalsIgnoreCase(word)) {
				return house.getAsJsonArray();
			}
		}
		return null;
	}

	/*
	 * ********************************************************************
	 * directions (MapQuestParser)
	 * ********************************************************************
	 */

	/**
	 * GET /directions/v2/route?…&routeType=&unit=k&from=lat,lon&to=lat,lon: the straight line
	 * between the points as one maneuver, its length in km and the time at the route type's speed.
	 */
	private BackendStandIn.Answer directions(BackendStandIn.Call call) {
		JsonObject answer = new JsonObject();
		JsonObject info = new JsonObject();
		answer.add("info", info);
		double[] from = coordinate(call.query.get("from"));
		double[] to = coordinate(call.query.get("to"));
		if (from == null || to == null) {
			info.addProperty("statuscode", 400);
			return BackendStandIn.Answer.ok(answer);
		}
		info.addProperty("statuscode", 0);
		String routeType = call.query.get("routeType");
		// Travel times use fixed speeds and not a road network as MapQuest's route service does. A
		// bicycle route goes at 250 m per minute (15 km/h), fastest or shortest at 500 m per
		// minute (30 km/h), and any other route type at the walking speed from journeys.json. For
		// example, 1500 m by bicycle gives 1500 / 250 * 60 = 360 seconds.
		double metersPerMinute = "bicycle".equals(routeType) ? 250
				: "fastest".equals(routeType) || "shortest".equals(routeType) ? 500
						: data.getAsJsonObject("walk").get("metersPerMinute").getAsDouble();
		double meters = Shared.meters(from[0], from[1], to[0], to[1]);
		int seconds = (int) Math.round(meters / metersPerMinute * 60);
		// The unit parameter is ignored, so distances are always in kilometres. MapQuest's route
		// service gives miles unless unit=k is asked for.
		double km = meters / 1000.0;
		JsonObject route = new JsonObject();
		JsonObject shape = new JsonObject();
		JsonArray indexes = new JsonArray();
		indexes.add(0);
		indexes.add(1);
		shape.add("maneuverIndexes", indexes);
		JsonArray points = new JsonArray();
		points.add(from[0]);
		points.add(from[1]);
		points.add(to[0]);
		points.add(to[1]);
		shape.add("shapePoints", points);
		route.add("shape", shape);
		JsonArray locations = new JsonArray();
		JsonObject location = new JsonObject();
		// The one location has an empty street, whereas MapQuest fills in the street of each
		// location it resolves.
		location.addProperty("street", "");
		locations.add(location);
		route.add("locations", locations);
		route.addProperty("distance", km);
		route.addProperty("time", seconds);
		JsonArray maneuvers = new JsonArray();
		// The narratives are fixed German texts for a single straight segment and an arrival.
		// MapQuest gives one maneuver per turn along the route, with narratives in the requested
		// locale.
		maneuvers.add(maneuver(km, seconds, "Geradeaus zum Ziel", 0));
		maneuvers.add(maneuver(0, 0, "Ziel erreicht", -1));
		JsonObject leg = new JsonObject();
		leg.add("maneuvers", maneuvers);
		JsonArray legs = new JsonArray();
		legs.add(leg);
		route.add("legs", legs);
		answer.add("route", route);
		return BackendStandIn.Answer.ok(answer);
	}

	private static JsonObject maneuver(double km, int seconds, String narrative, int turnType) {
		JsonObject maneuver = new JsonObject();
		maneuver.addProperty("distance", km);
		maneuver.addProperty("time", seconds);
		maneuver.addProperty("narrative", narrative);
		maneuver.addProperty("turnType", turnType);
		return maneuver;
	}

	/*
	 * ********************************************************************
	 * helpers
	 * ********************************************************************
	 */

	/** A RequestLocationTransfer as JSON (type, stationID, coordinate, addressDetails). */
	private Point point(JsonObject location) {
		if (location == null) {
			return null;
		}
		Point point = new Point();
		point.type = string(location, "type");
		point.request = location.deepCopy();
		point.request.remove("publicTransport");
		point.request.remove("individualTransport");
		JsonObject details = location.has("addressDetails") && location.get("addressDetails").isJsonObject()
				? location.getAsJsonObject("addressDetails") : null;
		if ("ID".equals(point.type)) {
			JsonObject station = station(string(location, "stationID"));
			return station == null ? null : withRequest(stationPoint(station), point.request);
		}
		JsonObject coordinate = location.has("coordinate") && location.get("coordinate").isJsonObject()
				? location.getAsJsonObject("coordinate") : null;
		if (coordinate == null || !coordinate.has("latitude") || !coordinate.has("longitude")) {
			return null;
		}
		point.latitude = coordinate.get("latitude").getAsDouble();
		point.longitude = coordinate.get("longitude").getAsDouble();
		point.name = details != null && !string(details, "label").isEmpty() ? string(details, "label")
				: String.format(Locale.ROOT, "%.5f, %.5f", point.latitude, point.longitude);
		return point;
	}

	/** Start or stop from query parameters (RestModuleConnection's GET form). */
	private Point point(Map<String, String> query, String prefix) {
		String type = query.get(prefix + "Type");
		if ("ID".equals(type)) {
			JsonObject station = station(query.get(prefix + "ID"));
			return station == null ? null : stationPoint(station);
		}
		try {
			Point point = new Point();
			point.type = type;
			point.latitude = Double.parseDouble(query.get(prefix + "latitude"));
			point.longitude = Double.parseDouble(query.get(prefix + "longitude"));
			String name = query.get(prefix + "Name");
			point.name = name != null ? name : String.format(Locale.ROOT, "%.5f, %.5f", point.latitude, point.longitude);
			return point;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static Point withRequest(Point point, JsonObject request) {
		point.request = request;
		return point;
	}

	private static Point stationPoint(JsonObject station) {
		Point point = new Point();
		point.type = "ID";
		point.station = station;
		point.name = string(station, "name");
		point.latitude = station.get("latitude").getAsDouble();
		point.longitude = station.get("longitude").getAsDouble();
		return point;
	}

	private JsonObject station(String hafasId) {
		for (JsonElement element : data.getAsJsonArray("stations")) {
			if (string(element.getAsJsonObject(), "hafasID").equals(hafasId)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static String moduleUri(BackendStandIn.Call call, String type) {
		if (call.regionEntry == null) {
			return null;
		}
		for (JsonElement element : call.regionEntry.getAsJsonObject("region").getAsJsonArray("modules")) {
			JsonObject module = element.getAsJsonObject();
			if (type.equals(string(module, "type"))) {
				return call.root + string(module, "resourceURI");
			}
		}
		return null;
	}

	private static String mask(JsonObject location, String key) {
		if (location.has(key) && location.get(key).isJsonObject()) {
			String mask = string(location.getAsJsonObject(key), "transportFilter");
			return mask.isEmpty() ? null : mask;
		}
		return null;
	}

	/** Bit at a 1-based position of a "1"/"0" mask; a missing mask gives the default. */
	private static boolean maskBit(String mask, int position, boolean missing) {
		if (mask == null) {
			return missing;
		}
		return position <= mask.length() && mask.charAt(position - 1) == '1';
	}

	private static LocalDateTime time(String value) {
		if (value == null || value.isEmpty()) {
			return LocalDateTime.now().withSecond(0).withNano(0);
		}
		return LocalDateTime.parse(value.replace(' ', '+'), REQUEST_TIME);
	}

	private static int minutes(String hourMinute) {
		LocalTime time = LocalTime.parse(hourMinute, HOUR_MINUTE);
		return time.getHour() * 60 + time.getMinute();
	}

	private static long millis(LocalDateTime time) {
		return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private static double[] coordinate(String value) {
		try {
			String[] parts = value.split(",");
			return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static double meters(Point point, JsonObject station) {
		return meters(point, station.get("latitude").getAsDouble(), station.get("longitude").getAsDouble());
	}

	private static double meters(Point point, double latitude, double longitude) {
		return Shared.meters(point.latitude, point.longitude, latitude, longitude);
	}

	/** Lower-case words of a text without accents' effect on matching ("Völker" finds "völker"). */
	static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		for (String word : text.toLowerCase(Locale.GERMAN).split("[^\\p{L}\\p{N}]+")) {
			if (!word.isEmpty()) {
				words.add(word);
			}
		}
		return words;
	}

	/** Every word of the query starts a word of the text. */
	private static boolean matches(List<String> queryWords, String text) {
		List<String> textWords = words(Normalizer.normalize(text, Normalizer.Form.NFC).replace('-', ' '));
		for (String word : queryWords) {
			boolean found = false;
			for (String textWord : textWords) {
				if (textWord.startsWith(word)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
