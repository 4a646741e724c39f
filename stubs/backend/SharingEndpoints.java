/*
 * Stand-in of the car-sharing (teilAuto) and bike-sharing (nextbike) providers behind the
 * INDIVIDUALTRANSPORT module, which can't be had here. It works on the small fleet of
 * sharing.json (beside data.json): cars are free where no booking of the period overlaps, bikes
 * stand at a station until rented and stand where they were returned. Bookings and rentals are
 * kept in memory for the life of the server.
 *
 * Paths below the providers' resourceURIs (config.ivProviders of the module), as
 * RestModuleIndividualTransport builds them:
 * - teilauto/data, teilauto/search, teilauto/cities, teilauto/book (GET list, POST book),
 *   teilauto/book/{uid} (change), teilauto/cancel;
 * - nextbike/book, nextbike/account, nextbike/break/{id}, nextbike/openlock/{id}, nextbike/return.
 * The booking calls carry Authorization: Base64(userID:password) (RestHelper; the password is the
 * MD5 the login screen sent), checked against the providers' customers in sharing.json, who are
 * accounts of the sign-in service (TicketsAccountsEndpoints); a booking needs the user's active
 * contract ("teilauto", "nextbike").
 *
 * Also: the SEARCH module's POI search for one poiFilter TEILAUTO or NEXTBIKE without a map area
 * (the stations with their free cars and bikes; other searches are left to other handlers), and
 * the stations as places of the map (mapPlaces, for MapsEndpoints).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.Shared.meters;
import static backend.Shared.objects;
import static backend.Shared.searchResult;
import static backend.Shared.string;

final class SharingEndpoints {

	/** Dates as the app writes and reads them (LMConstantValues.DATE_TIME_FORMATTER). */
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd+HH:mm");
	private static final String IV = "INDIVIDUALTRANSPORT";

	private final JsonObject data;
	/** teilAuto bookings: bookingUID → {userID, vehicleUID, begin, end, bookingText, pin}. */
	private final Map<Integer, JsonObject> carBookings = new HashMap<Integer, JsonObject>();
	/** nextbike rentals still running: bookingID → {userID, bikeID, startPlace, startDate, code, breaking}. */
	private final Map<Integer, JsonObject> rentals = new HashMap<Integer, JsonObject>();
	/** Where each bike stands now: bikeID → stationId (null while rented or standing free). */
	private final Map<String, String> bikeStation = new HashMap<String, String>();
	private int nextId = 1000;

	private SharingEndpoints(JsonObject data) {
		this.data = data;
		for (JsonElement bike : data.getAsJsonObject("nextbike").getAsJsonArray("bikes")) {
			bikeStation.put(string(bike.getAsJsonObject(), "bikeID"), string(bike.getAsJsonObject(), "stationId"));
		}
	}

	/** Reads sharing.json next to the main data file and registers the routes. */
	static SharingEndpoints register(BackendStandIn backend) {
		SharingEndpoints s = new SharingEndpoints(backend.areaData("sharing.json"));
		backend.module("GET", "SEARCH", "", sync(s, s::searchPois));
		backend.module("GET", IV, "teilauto/data", sync(s, s::carData));
		backend.module("GET", IV, "teilauto/cities", sync(s, s::cities));
		backend.module("POST", IV, "teilauto/search", sync(s, s::carSearch));
		backend.module("GET", IV, "teilauto/book", sync(s, s::carBookingList));
		backend.module("POST", IV, "teilauto/book", sync(s, s::carBook));
		backend.module("POST", IV, "teilauto/book/{uid}", sync(s, s::carChange));
		backend.module("POST", IV, "teilauto/cancel", sync(s, s::carCancel));
		backend.module("POST", IV, "nextbike/book", sync(s, s::bikeBook));
		backend.module("GET", IV, "nextbike/account", sync(s, s::bikeAccount));
		backend.module("GET", IV, "nextbike/break/{id}", sync(s, s::bikeBreak));
		backend.module("GET", IV, "nextbike/openlock/{id}", sync(s, s::bikeOpenLock));
		backend.module("POST", IV, "nextbike/return", sync(s, s::bikeReturn));
		return s;
	}

	/** One request at a time works on the bookings and rentals. */
	private static BackendStandIn.Handler sync(SharingEndpoints s, BackendStandIn.Handler handler) {
		return call -> {
			synchronized (s) {
				return handler.handle(call);
			}
		};
	}

	/*
	 * accounts
	 */

	/** The account named by Authorization Base64(userID:password), or null. */
	private JsonObject user(BackendStandIn.Call call) {
		String[] credentials = call.credentials();
		for (JsonObject user : objects(data, "users")) {
			if (credentials != null && string(user, "userID").equals(credentials[0]) && passwordMatches(user, credentials[1])) {
				return user;
			}
		}
		return null;
	}

	private static boolean hasContract(JsonObject user, String type) {
		for (JsonObject contract : objects(user, "contracts")) {
			if (type.equalsIgnoreCase(string(contract, "contractType")) && "ACTIVE".equalsIgnoreCase(string(contract, "state"))) {
				return true;
			}
		}
		return false;
	}

	/** The user, or null with the answer to send in denied[0]. */
	private JsonObject customer(BackendStandIn.Call call, String contract, BackendStandIn.Answer[] denied) {
		JsonObject user = user(call);
		if (user == null) {
			denied[0] = BackendStandIn.Answer.error(401, "Bitte melden Sie sich an");
		} else if (!hasContract(user, contract)) {
			denied[0] = BackendStandIn.Answer.error(403, "Kein aktiver Vertrag für " + contract);
			user = null;
		}
		return user;
	}

	private static boolean passwordMatches(JsonObject user, String given) {
		return string(user, "password").equals(given);
	}

	/*
	 * search module: the providers' stations as POIs
	 */

	/**
	 * GET {SEARCH}?q=..&poiFilter=TEILAUTO|NEXTBIKE&type=POI[&teilautoCityID=][&longitude&latitude&radius]:
	 * the stations whose name holds q, of the city, or within radius metres, nearest first. Other
	 * filters and a map's area (geometry) are not this handler's (null: the next handler answers).
	 */
	private BackendStandIn.Answer searchPois(BackendStandIn.Call call) {
		String filter = call.query.get("poiFilter");
		boolean cars = "TEILAUTO".equals(filter);
		if ((!cars && !"NEXTBIKE".equals(filter)) || call.values("poiFilter").size() > 1 || call.query.containsKey("geometry")) {
			return null;
		}
		String q = call.query.containsKey("q") ? call.query.get("q").toLowerCase(Locale.ROOT) : "";
		String city = call.query.get("teilautoCityID");
		Double lat = number(call.query.get("latitude"));
		Double lon = number(call.query.get("longitude"));
		Double radius = number(call.query.get("radius"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		JsonObject provider = data.getAsJsonObject(cars ? "teilauto" : "nextbike");
		for (JsonObject station : objects(provider, "stations")) {
			if (!string(station, "name").toLowerCase(Locale.ROOT).contains(q)
					|| (city != null && !city.equals(string(station, "cityId")))) {
				continue;
			}
			JsonObject poi = searchResult("POI", string(station, "stationId"), string(station, "name"), station, "latitude",
					"longitude");
			poi.addProperty("poiType", filter);
			poi.addProperty("city", cars ? cityName(string(station, "cityId")) : "Leipzig");
			if (lat != null && lon != null) {
				double distance = meters(lat, lon, station);
				if (radius != null && distance > radius) {
					continue;
				}
				poi.addProperty("distance", String.valueOf(Math.round(distance)));
			}
			JsonObject info = stationInfo(cars, station);
			poi.add("additionalInformationTransfer", info);
			poi.addProperty("additionalInformation", cars ? string(info, "availableCars") : string(info, "availableBikes"));
			found.add(poi);
		}
		if (lat != null && lon != null) {
			found.sort((a, b) -> Double.compare(Double.parseDouble(string(a, "distance")), Double.parseDouble(string(b, "distance"))));
		}
		JsonArray result = new JsonArray();
		found.forEach(result::add);
		return BackendStandIn.Answer.ok(result);
	}

	/** The provider's stations ("teilauto" or "nextbike"). */
	List<JsonObject> stations(String provider) {
		return objects(data.getAsJsonObject(provider), "stations");
	}

	/**
	 * What stands at the station now, as the app reads a place's additional information: the cars
	 * free for the next hour (availableCars, numberOfAvailableCars, stationId, cityTransfer) or the
	 * bikes (availableBikes, bikeIds, floatingBike).
	 */
	synchronized JsonObject stationInfo(boolean cars, JsonObject station) {
		JsonObject info = new JsonObject();
		if (cars) {
			int count = 0;
			StringBuilder names = new StringBuilder();
			for (JsonObject car : carsAt(string(station, "stationId"))) {
				if (freeNow(car)) {
					names.append(count++ > 0 ? ", " : "").append(string(car, "name"));
				}
			}
			info.addProperty("availableCars", names.toString());
			info.addProperty("numberOfAvailableCars", count);
			info.addProperty("stationId", string(station, "stationId"));
			JsonObject cityTransfer = new JsonObject();
			cityTransfer.add("id", station.get("cityId"));
			cityTransfer.addProperty("name", cityName(string(station, "cityId")));
			info.add("cityTransfer", cityTransfer);
		} else {
			JsonArray ids = bikesAt(string(station, "stationId"));
			info.addProperty("availableBikes", String.valueOf(ids.size()));
			info.add("bikeIds", ids);
			info.addProperty("floatingBike", false);
		}
		return info;
	}

	/**
	 * The hire of a ride of these minutes from the station: its cheapest free car per started hour,
	 * or a bike per started half hour.
	 */
	synchronized long hire(boolean cars, JsonObject station, int minutes) {
		if (!cars) {
			return data.getAsJsonObject("nextbike").get("halfHourCost").getAsLong() * (long) Math.ceil(minutes / 30.0);
		}
		long hourCost = Long.MAX_VALUE;
		for (JsonObject car : carsAt(string(station, "stationId"))) {
			if (freeNow(car)) {
				hourCost = Math.min(hourCost, car.get("hourCost").getAsLong());
			}
		}
		return hourCost * (long) Math.ceil(minutes / 60.0);
	}

	/**
	 * The stations as places of the map (MapsEndpoints): id (the station's), poiType, name (with the
	 * provider's), city, latitude, longitude; at a car-sharing station its cars, each free or not for
	 * the next hour, and the cityId; at a bike station the ids of the bikes standing there.
	 */
	synchronized List<JsonObject> mapPlaces() {
		List<JsonObject> places = new ArrayList<JsonObject>();
		for (String provider : new String[] { "teilauto", "nextbike" }) {
			boolean cars = "teilauto".equals(provider);
			for (JsonObject station : objects(data.getAsJsonObject(provider), "stations")) {
				String id = string(station, "stationId");
				JsonObject place = new JsonObject();
				place.addProperty("id", id);
				place.addProperty("poiType", cars ? "TEILAUTO" : "NEXTBIKE");
				place.addProperty("name", (cars ? "teilAuto " : "nextbike ") + string(station, "name"));
				place.add("latitude", station.get("latitude"));
				place.add("longitude", station.get("longitude"));
				place.addProperty("city", cars ? cityName(string(station, "cityId")) : "Leipzig");
				if (cars) {
					JsonArray list = new JsonArray();
					for (JsonObject car : carsAt(id)) {
						JsonObject entry = new JsonObject();
						entry.addProperty("name", string(car, "name"));
						entry.addProperty("free", freeNow(car));
						list.add(entry);
					}
					place.add("cars", list);
					place.add("cityId", station.get("cityId"));
				} else {
					place.add("bikeIds", bikesAt(id));
				}
				places.add(place);
			}
		}
		return places;
	}

	/*
	 * teilAuto
	 */

	/** GET teilauto/data: car classes and equipment (DataTransferParser). */
	private BackendStandIn.Answer carData(BackendStandIn.Call call) {
		JsonObject result = new JsonObject();
		JsonObject teilauto = data.getAsJsonObject("teilauto");
		result.add("carClasses", teilauto.get("carClasses").deepCopy());
		result.add("equipments", teilauto.get("equipments").deepCopy());
		return BackendStandIn.Answer.ok(result);
	}

	/** GET teilauto/cities: [{id, name}] (GetTeilAutoCitiesTask). */
	private BackendStandIn.Answer cities(BackendStandIn.Call call) {
		return BackendStandIn.Answer.ok(data.getAsJsonObject("teilauto").get("cities").deepCopy());
	}

	/**
	 * POST teilauto/search {start, end, maxResult, carClasses, equipments, searchRadiusInMeter,
	 * stationIds+cityId | latitude+longitude}: per station the cars of the classes, with all the
	 * equipment, free for the whole period. The stations asked for come first; from a position,
	 * the stations within the radius, nearest first. maxResult stations at most (at least one).
	 */
	private BackendStandIn.Answer carSearch(BackendStandIn.Call call) {
		JsonObject body = call.body();
		LocalDateTime start = time(body, "start");
		LocalDateTime end = time(body, "end");
		if (start == null || end == null || !end.isAfter(start)) {
			return BackendStandIn.Answer.error(400, "Ungültiger Zeitraum");
		}
		Set<Integer> classes = ids(body.getAsJsonArray("carClasses"));
		Set<Integer> equipment = ids(body.getAsJsonArray("equipments"));
		List<JsonObject> stations = new ArrayList<JsonObject>();
		Map<JsonObject, Double> distances = new HashMap<JsonObject, Double>();
		if (body.has("stationIds")) {
			for (JsonElement id : body.getAsJsonArray("stationIds")) {
				JsonObject station = carStation(id.getAsString());
				if (station != null) {
					stations.add(station);
				}
			}
		} else if (body.has("latitude") && body.has("longitude")) {
			double lat = body.get("latitude").getAsDouble();
			double lon = body.get("longitude").getAsDouble();
			double radius = body.has("searchRadiusInMeter") ? body.get("searchRadiusInMeter").getAsDouble() : 1000;
			for (JsonObject station : objects(data.getAsJsonObject("teilauto"), "stations")) {
				double distance = meters(lat, lon, station);
				if (distance <= radius) {
					distances.put(station, distance);
					stations.add(station);
				}
			}
			stations.sort((a, b) -> Double.compare(distances.get(a), distances.get(b)));
		} else {
			return BackendStandIn.Answer.error(400, "Kein Suchort angegeben");
		}
		int max = Math.max(1, body.has("maxResult") ? body.get("maxResult").getAsInt() : 5);
		JsonArray result = new JsonArray();
		for (JsonObject station : stations) {
			JsonArray free = new JsonArray();
			for (JsonObject car : carsAt(string(station, "stationId"))) {
				if ((classes.isEmpty() || classes.contains(car.get("carClass").getAsInt()))
						&& ids(car.getAsJsonArray("equipments")).containsAll(equipment) && free(car, start, end, -1)) {
					JsonObject offer = carAnswer(car, start, end);
					offer.addProperty("running", false);
					free.add(offer);
				}
			}
			if (free.size() == 0 || result.size() >= max) {
				continue;
			}
			JsonObject stationTransfer = new JsonObject();
			stationTransfer.add("elementID", station.get("stationId"));
			stationTransfer.add("latitude", station.get("latitude"));
			stationTransfer.add("longitude", station.get("longitude"));
			stationTransfer.addProperty("name", string(station, "name"));
			if (distances.containsKey(station)) {
				stationTransfer.addProperty("distance", String.valueOf(Math.round(distances.get(station))));
			}
			JsonObject item = new JsonObject();
			item.add("teilAutoSearchDataTransfers", free);
			item.add("teilAutoStationTransfer", stationTransfer);
			result.add(item);
		}
		return BackendStandIn.Answer.ok(result);
	}

	/** POST teilauto/book: the offered car (carTransfer.vehicleUID, begin, end) is booked. */
	private BackendStandIn.Answer carBook(BackendStandIn.Call call) {
		BackendStandIn.Answer[] denied = new BackendStandIn.Answer[1];
		JsonObject user = customer(call, "teilauto", denied);
		if (user == null) {
			return denied[0];
		}
		JsonObject body = call.body();
		JsonObject car = body.has("carTransfer") ? carByUid(body.getAsJsonObject("carTransfer").get("vehicleUID").getAsInt()) : null;
		LocalDateTime begin = time(body, "begin");
		LocalDateTime end = time(body, "end");
		if (car == null || begin == null || end == null || !end.isAfter(begin)) {
			return BackendStandIn.Answer.error(400, "Unbekanntes Fahrzeug oder ungültiger Zeitraum");
		}
		if (!free(car, begin, end, -1)) {
			return BackendStandIn.Answer.error(409, "Das Fahrzeug ist in diesem Zeitraum bereits gebucht");
		}
		int uid = ++nextId;
		JsonObject booking = new JsonObject();
		booking.addProperty("userID", string(user, "userID"));
		booking.add("vehicleUID", car.get("vehicleUID"));
		booking.addProperty("begin", begin.format(DATE_TIME));
		booking.addProperty("end", end.format(DATE_TIME));
		booking.addProperty("bookingText", body.has("bookingText") ? string(body, "bookingText") : "");
		booking.addProperty("pin", String.valueOf(1000 + uid % 9000));
		carBookings.put(uid, booking);
		return BackendStandIn.Answer.ok(bookingAnswer(uid, booking));
	}

	/** GET teilauto/book: the user's bookings not yet ended. */
	private BackendStandIn.Answer carBookingList(BackendStandIn.Call call) {
		JsonObject user = user(call);
		if (user == null) {
			return BackendStandIn.Answer.error(401, "Bitte melden Sie sich an");
		}
		JsonArray result = new JsonArray();
		for (Map.Entry<Integer, JsonObject> e : carBookings.entrySet()) {
			if (string(e.getValue(), "userID").equals(string(user, "userID"))
					&& time(e.getValue(), "end").isAfter(LocalDateTime.now())) {
				result.add(bookingAnswer(e.getKey(), e.getValue()));
			}
		}
		return BackendStandIn.Answer.ok(result);
	}

	/** POST teilauto/book/{uid} {begin, end, bookingText}: the booking gets the new period. */
	private BackendStandIn.Answer carChange(BackendStandIn.Call call) {
		JsonObject user = user(call);
		JsonObject booking = ownBooking(user, call.params.get("uid"));
		if (booking == null) {
			return BackendStandIn.Answer.error(user == null ? 401 : 404, "Buchung nicht gefunden");
		}
		JsonObject body = call.body();
		LocalDateTime begin = time(body, "begin");
		LocalDateTime end = time(body, "end");
		if (begin == null || end == null || !end.isAfter(begin)) {
			return BackendStandIn.Answer.error(400, "Ungültiger Zeitraum");
		}
		int uid = Integer.parseInt(call.params.get("uid"));
		if (!free(carByUid(booking.get("vehicleUID").getAsInt()), begin, end, uid)) {
			return BackendStandIn.Answer.error(409, "Das Fahrzeug ist in diesem Zeitraum bereits gebucht");
		}
		booking.addProperty("begin", begin.format(DATE_TIME));
		booking.addProperty("end", end.format(DATE_TIME));
		if (body.has("bookingText")) {
			booking.addProperty("bookingText", string(body, "bookingText"));
		}
		return BackendStandIn.Answer.ok(bookingAnswer(uid, booking));
	}

	/** POST teilauto/cancel {bookingUID, ...}: a booking that has not begun is cancelled. */
	private BackendStandIn.Answer carCancel(BackendStandIn.Call call) {
		JsonObject user = user(call);
		String uid = string(call.body(), "bookingUID");
		JsonObject booking = ownBooking(user, uid);
		if (booking == null) {
			return BackendStandIn.Answer.error(user == null ? 401 : 404, "Buchung nicht gefunden");
		}
		if (!time(booking, "begin").isAfter(LocalDateTime.now())) {
			return BackendStandIn.Answer.error(409, "Eine laufende Buchung kann nicht storniert werden");
		}
		carBookings.remove(Integer.parseInt(uid));
		JsonObject result = new JsonObject();
		result.addProperty("bookingUID", uid);
		return BackendStandIn.Answer.ok(result);
	}

	private JsonObject ownBooking(JsonObject user, String uid) {
		if (user == null || uid == null || !uid.matches("\\d+")) {
			return null;
		}
		JsonObject booking = carBookings.get(Integer.parseInt(uid));
		return booking != null && string(booking, "userID").equals(string(user, "userID")) ? booking : null;
	}

	private JsonObject bookingAnswer(int uid, JsonObject booking) {
		LocalDateTime begin = time(booking, "begin");
		LocalDateTime end = time(booking, "end");
		JsonObject answer = carAnswer(carByUid(booking.get("vehicleUID").getAsInt()), begin, end);
		LocalDateTime now = LocalDateTime.now();
		answer.addProperty("bookingUID", uid);
		answer.addProperty("pin", string(booking, "pin"));
		answer.addProperty("running", !begin.isAfter(now) && end.isAfter(now));
		answer.addProperty("bookingText", string(booking, "bookingText"));
		return answer;
	}

	/** The car as AvailableCarTransferParser reads it, priced for the period. */
	private JsonObject carAnswer(JsonObject car, LocalDateTime begin, LocalDateTime end) {
		JsonObject carTransfer = new JsonObject();
		JsonArray equipments = new JsonArray();
		Set<Integer> own = ids(car.getAsJsonArray("equipments"));
		for (JsonObject equipment : objects(data.getAsJsonObject("teilauto"), "equipments")) {
			if (own.contains(equipment.get("id").getAsInt())) {
				equipments.add(equipment.deepCopy());
			}
		}
		carTransfer.add("equipments", equipments);
		carTransfer.add("vehicleUID", car.get("vehicleUID"));
		carTransfer.add("vehiclePoolUID", car.get("vehiclePoolUID"));
		carTransfer.addProperty("licensePlate", string(car, "licensePlate"));
		carTransfer.addProperty("name", string(car, "name"));
		carTransfer.add("additionalInfo", car.get("additionalInfo").deepCopy());
		JsonObject station = new JsonObject();
		station.addProperty("name", string(carStation(string(car, "stationId")), "name"));
		carTransfer.add("station", station);
		long hours = (Duration.between(begin, end).toMinutes() + 59) / 60;
		JsonObject price = new JsonObject();
		price.addProperty("timeCost", euro(hours * car.get("hourCost").getAsInt()));
		price.addProperty("kmCost", string(car, "kmCost"));
		price.addProperty("includedKilometers", string(car, "includedKilometers"));
		price.addProperty("bookingCost", euro(0));
		price.addProperty("changeCostIndividually", "");
		JsonObject answer = new JsonObject();
		answer.addProperty("begin", begin.format(DATE_TIME));
		answer.addProperty("end", end.format(DATE_TIME));
		answer.add("carTransfer", carTransfer);
		answer.add("priceTransfer", price);
		return answer;
	}

	/** True when no booking but the one excluded overlaps [begin, end) for this car. */
	private boolean free(JsonObject car, LocalDateTime begin, LocalDateTime end, int excludedUid) {
		for (Map.Entry<Integer, JsonObject> e : carBookings.entrySet()) {
			JsonObject booking = e.getValue();
			if (e.getKey() != excludedUid && booking.get("vehicleUID").getAsInt() == car.get("vehicleUID").getAsInt()
					&& time(booking, "begin").isBefore(end) && begin.isBefore(time(booking, "end"))) {
				return false;
			}
		}
		return true;
	}

	/** True when no booking holds the car within the next hour. */
	private boolean freeNow(JsonObject car) {
		return free(car, LocalDateTime.now(), LocalDateTime.now().plusHours(1), -1);
	}

	private List<JsonObject> carsAt(String stationId) {
		List<JsonObject> cars = new ArrayList<JsonObject>();
		for (JsonObject car : objects(data.getAsJsonObject("teilauto"), "cars")) {
			if (stationId.equals(string(car, "stationId"))) {
				cars.add(car);
			}
		}
		return cars;
	}

	private JsonObject carByUid(int uid) {
		for (JsonObject car : objects(data.getAsJsonObject("teilauto"), "cars")) {
			if (car.get("vehicleUID").getAsInt() == uid) {
				return car;
			}
		}
		return null;
	}

	private JsonObject carStation(String id) {
		for (JsonObject station : objects(data.getAsJsonObject("teilauto"), "stations")) {
			if (string(station, "stationId").equals(id)) {
				return station;
			}
		}
		return null;
	}

	private String cityName(String id) {
		for (JsonObject city : objects(data.getAsJsonObject("teilauto"), "cities")) {
			if (string(city, "id").equals(id)) {
				return string(city, "name");
			}
		}
		return "";
	}

	/*
	 * nextbike
	 */

	/** POST nextbike/book {bikeId}: the bike standing at a station is rented. */
	private BackendStandIn.Answer bikeBook(BackendStandIn.Call call) {
		BackendStandIn.Answer[] denied = new BackendStandIn.Answer[1];
		JsonObject user = customer(call, "nextbike", denied);
		if (user == null) {
			return denied[0];
		}
		String bikeId = string(call.body(), "bikeId");
		if (!bikeStation.containsKey(bikeId)) {
			return BackendStandIn.Answer.error(404, "Fahrrad " + bikeId + " ist nicht bekannt");
		}
		String stationId = bikeStation.get(bikeId);
		if (stationId == null) {
			return BackendStandIn.Answer.error(409, "Fahrrad " + bikeId + " ist bereits ausgeliehen");
		}
		bikeStation.put(bikeId, null);
		int id = ++nextId;
		JsonObject rental = new JsonObject();
		rental.addProperty("userID", string(user, "userID"));
		rental.addProperty("bookingID", id);
		rental.addProperty("bikeID", bikeId);
		rental.addProperty("code", String.valueOf(10000 + (id * 7919) % 90000));
		rental.addProperty("startPlace", string(bikeStationById(stationId), "name"));
		rental.addProperty("startDate", LocalDateTime.now().format(DATE_TIME));
		rental.addProperty("breaking", false);
		rentals.put(id, rental);
		return BackendStandIn.Answer.ok(rentalAnswer(rental, LocalDateTime.now()));
	}

	/** GET nextbike/account: {bookings: the user's running rentals}. */
	private BackendStandIn.Answer bikeAccount(BackendStandIn.Call call) {
		JsonObject user = user(call);
		if (user == null) {
			return BackendStandIn.Answer.error(401, "Bitte melden Sie sich an");
		}
		JsonArray bookings = new JsonArray();
		for (JsonObject rental : rentals.values()) {
			if (string(rental, "userID").equals(string(user, "userID"))) {
				bookings.add(rentalAnswer(rental, LocalDateTime.now()));
			}
		}
		JsonObject result = new JsonObject();
		result.add("bookings", bookings);
		return BackendStandIn.Answer.ok(result);
	}

	/** GET nextbike/break/{id}[?stopBreak=true]: the rental's break starts or ends. */
	private BackendStandIn.Answer bikeBreak(BackendStandIn.Call call) {
		JsonObject rental = ownRental(user(call), call.params.get("id"));
		if (rental == null) {
			return BackendStandIn.Answer.error(404, "Ausleihe nicht gefunden");
		}
		boolean stop = "true".equals(call.query.get("stopBreak"));
		if (stop != rental.get("breaking").getAsBoolean()) {
			return BackendStandIn.Answer.error(409, stop ? "Keine Pause aktiv" : "Pause läuft bereits");
		}
		rental.addProperty("breaking", !stop);
		return BackendStandIn.Answer.ok(rentalAnswer(rental, LocalDateTime.now()));
	}

	/** GET nextbike/openlock/{id}: the lock of the rented bike opens (the rental is answered). */
	private BackendStandIn.Answer bikeOpenLock(BackendStandIn.Call call) {
		JsonObject rental = ownRental(user(call), call.params.get("id"));
		if (rental == null) {
			return BackendStandIn.Answer.error(404, "Ausleihe nicht gefunden");
		}
		rental.addProperty("lockOpen", true);
		return BackendStandIn.Answer.ok(rentalAnswer(rental, LocalDateTime.now()));
	}

	/**
	 * POST nextbike/return {bikeID, bookingID, endPlace | latitude+longitude+placeName, ...}: the
	 * rental ends; the bike stands at the station named endPlace, or free at the position.
	 */
	private BackendStandIn.Answer bikeReturn(BackendStandIn.Call call) {
		JsonObject body = call.body();
		JsonObject rental = ownRental(user(call), string(body, "bookingID"));
		if (rental == null) {
			return BackendStandIn.Answer.error(404, "Ausleihe nicht gefunden");
		}
		String endPlace = string(body, "endPlace");
		JsonObject station = null;
		for (JsonObject s : objects(data.getAsJsonObject("nextbike"), "stations")) {
			if (string(s, "name").equals(endPlace) || string(s, "stationId").equals(endPlace)) {
				station = s;
			}
		}
		if (station == null && !(body.has("latitude") && body.has("longitude"))) {
			return BackendStandIn.Answer.error(400, "Rückgabeort fehlt");
		}
		LocalDateTime now = LocalDateTime.now();
		rentals.remove(rental.get("bookingID").getAsInt());
		bikeStation.put(string(rental, "bikeID"), station != null ? string(station, "stationId") : null);
		JsonObject answer = rentalAnswer(rental, now);
		answer.addProperty("endPlace", station != null ? string(station, "name") : string(body, "placeName"));
		answer.addProperty("endDate", now.format(DATE_TIME));
		return BackendStandIn.Answer.ok(answer);
	}

	private JsonObject ownRental(JsonObject user, String id) {
		if (user == null || id == null || !id.matches("\\d+")) {
			return null;
		}
		JsonObject rental = rentals.get(Integer.parseInt(id));
		return rental != null && string(rental, "userID").equals(string(user, "userID")) ? rental : null;
	}

	/** The rental as NextBikeTransferParser reads it, priced up to now. */
	private JsonObject rentalAnswer(JsonObject rental, LocalDateTime now) {
		JsonObject answer = rental.deepCopy();
		answer.remove("userID");
		long halfHours = Math.max(1, (Duration.between(time(rental, "startDate"), now).toMinutes() + 29) / 30);
		answer.addProperty("price", euro(halfHours * data.getAsJsonObject("nextbike").get("halfHourCost").getAsInt()));
		answer.addProperty("priceService", euro(0));
		answer.addProperty("showCode", true);
		answer.addProperty("openable", true);
		answer.addProperty("parkable", true);
		answer.addProperty("returnViaApp", true);
		return answer;
	}

	/** The ids of the bikes standing at the station now. */
	private JsonArray bikesAt(String stationId) {
		JsonArray ids = new JsonArray();
		for (Map.Entry<String, String> bike : bikeStation.entrySet()) {
			if (stationId.equals(bike.getValue())) {
				ids.add(bike.getKey());
			}
		}
		return ids;
	}

	private JsonObject bikeStationById(String id) {
		for (JsonObject station : objects(data.getAsJsonObject("nextbike"), "stations")) {
			if (string(station, "stationId").equals(id)) {
				return station;
			}
		}
		return new JsonObject();
	}

	/*
	 * helpers
	 */

	private static LocalDateTime time(JsonObject object, String key) {
		try {
			return LocalDateTime.parse(string(object, key), DATE_TIME);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Ids of an array of numbers or of objects with "id". */
	private static Set<Integer> ids(JsonArray array) {
		Set<Integer> ids = new HashSet<Integer>();
		if (array != null) {
			for (JsonElement e : array) {
				ids.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsInt() : e.getAsInt());
			}
		}
		return ids;
	}

	private static Double number(String text) {
		try {
			return text == null ? null : Double.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String euro(long cents) {
		return String.format(Locale.GERMANY, "%d,%02d €", cents / 100, cents % 100);
	}
}
