/*
 * Stand-in of the taxi dispatch ("FMS") behind the INDIVIDUALTRANSPORT module, which commands real
 * taxis and is not rebuilt here. It gives the app's taxi code (de.ixrolor.leipzigmobil.server.taxi,
 * server.TaxiStandInfoTask) what it needs to run: features and partners from taxi.json, a price and
 * pickup time computed from the two addresses, orders kept in memory per user with a state that
 * moves on one step with each status poll, cancel and messages recorded.
 *
 * Paths lie below the FMS provider ("fms/" below the module's resourceURI, as data.json names it).
 * Calls that concern a user's orders need the app's Authorization header (Base64 of
 * "userID:password", the password being the MD5 the login screen sent), checked against the
 * dispatch's customers in taxi.json, who are accounts of the sign-in service
 * (TicketsAccountsEndpoints), where the users sign in.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Shared.meters;
import static backend.Shared.string;

import backend.BackendStandIn.Answer;
import backend.BackendStandIn.Call;

final class TaxiEndpoints {

	private static final String MODULE = "INDIVIDUALTRANSPORT";
	private static final String TIME_PATTERN = "dd.MM.yyyy HH:mm";
	private static final int STATE_FINISHED = 5;
	private static final int STATE_CANCELLED = 6;

	private final BackendStandIn backend;
	private final JsonObject data;
	/** Orders by the userID that booked them, oldest first. */
	private final Map<String, List<JsonObject>> orders = new LinkedHashMap<String, List<JsonObject>>();
	private int orderCount;

	TaxiEndpoints(BackendStandIn backend) {
		this.backend = backend;
		this.data = backend.areaData("taxi.json");
	}

	void register() {
		backend.module("GET", MODULE, "fms/features", this::features);
		backend.module("GET", MODULE, "fms/taxipartner", this::partners);
		backend.module("POST", MODULE, "fms/taxistandinfo", this::standInfo);
		backend.module("POST", MODULE, "fms/preview", this::preview);
		backend.module("POST", MODULE, "fms/book", this::book);
		backend.module("POST", MODULE, "fms/status", this::status);
		backend.module("POST", MODULE, "fms/message", this::message);
		backend.module("POST", MODULE, "fms/cancel", this::cancel);
		backend.module("GET", MODULE, "fms/history", this::history);
	}

	/** GET fms/features: the equipment the dispatch offers (TaxiDataTransferParser). */
	private Answer features(Call call) {
		JsonObject answer = new JsonObject();
		answer.add("catalogEntries", data.getAsJsonArray("features").deepCopy());
		return Answer.ok(answer);
	}

	/** GET fms/taxipartner: the partners and a line naming them (TaxiPartnerDataTransferParser). */
	private Answer partners(Call call) {
		JsonArray entries = new JsonArray();
		StringBuilder text = new StringBuilder();
		for (JsonElement element : data.getAsJsonArray("partners")) {
			JsonObject partner = element.getAsJsonObject();
			JsonObject entry = new JsonObject();
			entry.add("taxiPartnerId", partner.get("taxiPartnerId"));
			entry.add("shortName", partner.get("shortName"));
			entry.add("longName", partner.get("longName"));
			entries.add(entry);
			text.append(text.length() == 0 ? "" : ", ").append(partner.get("longName").getAsString());
		}
		JsonObject answer = new JsonObject();
		answer.add("partnerEntries", entries);
		answer.addProperty("text", text.toString());
		return Answer.ok(answer);
	}

	/** POST fms/taxistandinfo {latitude, longitude}: taxis waiting at stands within the radius. */
	private Answer standInfo(Call call) {
		JsonObject body = body(call);
		if (body == null || !body.has("latitude") || !body.has("longitude")) {
			return Answer.error(400, "latitude and longitude expected");
		}
		double lat = body.get("latitude").getAsDouble();
		double lon = body.get("longitude").getAsDouble();
		int taxis = 0;
		for (JsonElement element : data.getAsJsonArray("stands")) {
			JsonObject stand = element.getAsJsonObject();
			if (distanceKm(lat, lon, stand) * 1000 <= data.get("nearbyRadiusMeters").getAsDouble()) {
				taxis += stand.get("taxis").getAsInt();
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("taxisNearby", taxis);
		return Answer.ok(answer);
	}

	/** POST fms/preview: price and pickup time of the trip, or a failure. */
	private Answer preview(Call call) {
		JsonObject body = body(call);
		if (body == null) {
			return Answer.error(400, "JSON body expected");
		}
		JsonObject trip = new JsonObject();
		JsonObject failure = plan(body, trip);
		if (failure != null) {
			return Answer.ok(failure);
		}
		JsonObject answer = new JsonObject();
		answer.add("pickupTime", trip.get("pickupTime"));
		answer.add("price", trip.get("price"));
		return Answer.ok(answer);
	}

	/** POST fms/book: the preview's checks plus name and phone; keeps the order in state 1. */
	private synchronized Answer book(Call call) {
		String user = userId(call);
		if (user == null) {
			return Answer.error(401, "Anmeldung erforderlich.");
		}
		JsonObject body = body(call);
		if (body == null) {
			return Answer.error(400, "JSON body expected");
		}
		if (string(body, "customerName").isEmpty() || string(body, "customerPhone").isEmpty()) {
			return Answer.ok(failure("CUSTOMER", "Bitte Name und Telefonnummer angeben."));
		}
		JsonObject order = new JsonObject();
		JsonObject failure = plan(body, order);
		if (failure != null) {
			return Answer.ok(failure);
		}
		orderCount++;
		order.addProperty("orderId", String.valueOf(4700 + orderCount));
		order.addProperty("serviceOrderId", "LE-" + (4700 + orderCount));
		order.addProperty("messageId", body.has("messageId") ? body.get("messageId").getAsInt() + 1 : 1);
		order.addProperty("orderState", 1);
		order.addProperty("orderDateText", format(new Date()));
		order.addProperty("customerName", string(body, "customerName"));
		order.addProperty("customerPhone", string(body, "customerPhone"));
		order.add("messages", new JsonArray());
		orders.computeIfAbsent(user, key -> new ArrayList<JsonObject>()).add(order);

		JsonObject answer = new JsonObject();
		answer.add("messageId", order.get("messageId"));
		answer.add("orderId", order.get("orderId"));
		answer.add("serviceOrderId", order.get("serviceOrderId"));
		answer.add("price", order.get("price"));
		return Answer.ok(answer);
	}

	/**
	 * POST fms/status {messageId, orderId}: the order as it stands, with the taxi's position once
	 * one is assigned; each poll then moves a running order on by one state.
	 */
	private synchronized Answer status(Call call) {
		JsonObject order = order(call);
		if (order == null) {
			return Answer.error(userId(call) == null ? 401 : 404, "Auftrag unbekannt.");
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("messageId", nextMessageId(order));
		answer.add("orderState", order.get("orderState"));
		answer.addProperty("orderStateMessage", stateMessage(order));
		answer.addProperty("arrivalMinutesText", arrivalText(order));
		answer.add("departureTime", order.get("departureTime"));
		answer.add("pickupTime", order.get("pickupTime"));
		answer.add("price", order.get("price"));
		JsonObject vehicle = vehicle(order);
		if (vehicle != null) {
			answer.add("vehicle", vehicle);
		}
		int state = order.get("orderState").getAsInt();
		if (state < STATE_FINISHED) {
			order.addProperty("orderState", state + 1);
		}
		return Answer.ok(answer);
	}

	/** POST fms/message {messageId, orderId, text}: recorded while a taxi is on its way or there. */
	private synchronized Answer message(Call call) {
		JsonObject order = order(call);
		if (order == null) {
			return Answer.error(userId(call) == null ? 401 : 404, "Auftrag unbekannt.");
		}
		int state = order.get("orderState").getAsInt();
		String text = string(body(call), "text");
		if (state < 3 || state > 4 || text.isEmpty()) {
			return Answer.error(409, text.isEmpty() ? "Die Nachricht ist leer."
					: "Eine Nachricht geht nur an ein Taxi auf der Anfahrt.");
		}
		order.getAsJsonArray("messages").add(text);
		JsonObject answer = new JsonObject();
		answer.addProperty("messageId", nextMessageId(order));
		return Answer.ok(answer);
	}

	/** POST fms/cancel {messageId, orderId}: cancels an order that has not yet been driven. */
	private synchronized Answer cancel(Call call) {
		JsonObject order = order(call);
		if (order == null) {
			return Answer.error(userId(call) == null ? 401 : 404, "Auftrag unbekannt.");
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("messageId", nextMessageId(order));
		int state = order.get("orderState").getAsInt();
		if (state >= STATE_FINISHED) {
			answer.add("failure", failure("STATE", "Der Auftrag kann nicht mehr storniert werden.")
					.get("failure"));
		} else {
			order.addProperty("orderState", STATE_CANCELLED);
		}
		return Answer.ok(answer);
	}

	/** GET fms/history: the user's orders, newest first (AvailableTaxiTransferParser). */
	private synchronized Answer history(Call call) {
		String user = userId(call);
		if (user == null) {
			return Answer.error(401, "Anmeldung erforderlich.");
		}
		JsonArray entries = new JsonArray();
		List<JsonObject> list = orders.containsKey(user) ? orders.get(user) : new ArrayList<JsonObject>();
		for (int i = list.size() - 1; i >= 0; i--) {
			JsonObject order = list.get(i);
			JsonObject entry = new JsonObject();
			for (String key : new String[] { "orderId", "serviceOrderId", "price", "orderState", "departureTime",
					"orderDateText", "departureAddressText", "destinationAddressText" }) {
				if (order.has(key)) {
					entry.add(key, order.get(key));
				}
			}
			entry.add("departureAddress", historyAddress(order.getAsJsonObject("departure")));
			if (order.has("destination")) {
				entry.add("destinationAddress", historyAddress(order.getAsJsonObject("destination")));
			}
			entry.addProperty("orderStateMessage", stateMessage(order));
			entry.addProperty("arrivalMinutes", arrivalMinutes(order));
			entry.addProperty("arrivalMinutesText", arrivalText(order));
			entry.addProperty("startDate", parse(string(order, "departureTime")).getTime() / 1000);
			entry.addProperty("taxiPartner", partner(order).get("longName").getAsString());
			JsonObject vehicle = vehicle(order);
			if (vehicle != null) {
				entry.add("vehicle", vehicle);
			}
			entries.add(entry);
		}
		JsonObject answer = new JsonObject();
		answer.add("historyEntries", entries);
		return Answer.ok(answer);
	}

	/*
	 * ********************************************************************
	 * trips and orders
	 * ********************************************************************
	 */

	/**
	 * Checks a preview or booking body and writes the trip into the given object: addresses, times,
	 * partner and stand, price. Returns the failure answer, or null.
	 */
	private JsonObject plan(JsonObject body, JsonObject trip) {
		JsonObject departure = body.has("departureAddress") && body.get("departureAddress").isJsonObject()
				? body.getAsJsonObject("departureAddress") : null;
		if (departure == null || !departure.has("xCoordinate") || !departure.has("yCoordinate")) {
			return failure("ADDRESS", "Bitte eine Abholadresse angeben.");
		}
		JsonObject destination = body.has("destinationAddress") && body.get("destinationAddress").isJsonObject()
				? body.getAsJsonObject("destinationAddress") : null;
		Date departureTime = parse(string(body, "departureTime"));
		if (departureTime == null) {
			return failure("TIME", "Die Abholzeit fehlt.");
		}
		if (departureTime.getTime() < System.currentTimeMillis() - 5 * 60 * 1000) {
			return failure("TIME", "Die Abholzeit liegt in der Vergangenheit.");
		}
		List<String> wanted = new ArrayList<String>();
		if (body.has("attributes")) {
			for (JsonElement id : body.getAsJsonArray("attributes")) {
				wanted.add(id.getAsString());
			}
		}
		// the nearest stand of a partner that offers all the equipment asked for
		double lat = departure.get("yCoordinate").getAsDouble();
		double lon = departure.get("xCoordinate").getAsDouble();
		JsonObject stand = null;
		for (JsonElement element : data.getAsJsonArray("stands")) {
			JsonObject candidate = element.getAsJsonObject();
			List<String> offered = new ArrayList<String>();
			for (JsonElement id : partnerById(string(candidate, "partner")).getAsJsonArray("features")) {
				offered.add(id.getAsString());
			}
			if (offered.containsAll(wanted) && candidate.get("taxis").getAsInt() > 0 && (stand == null
					|| distanceKm(lat, lon, candidate) < distanceKm(lat, lon, stand))) {
				stand = candidate;
			}
		}
		if (stand == null) {
			return failure("EQUIPMENT", "Kein Taxi mit dieser Ausstattung verfügbar.");
		}
		JsonObject tariff = data.getAsJsonObject("tariff");
		int approach = (int) Math.max(tariff.get("minApproachMinutes").getAsInt(),
				Math.round(distanceKm(lat, lon, stand) * tariff.get("minutesPerKilometer").getAsDouble()));
		Date earliest = new Date(System.currentTimeMillis() + approach * 60000L);
		Date pickup = departureTime.after(earliest) ? departureTime : earliest;

		JsonObject price = new JsonObject();
		if (destination != null && destination.has("xCoordinate") && destination.has("yCoordinate")) {
			double km = meters(lat, lon, destination.get("yCoordinate").getAsDouble(),
					destination.get("xCoordinate").getAsDouble()) / 1000;
			double amount = Math.round((tariff.get("baseFare").getAsDouble()
					+ km * tariff.get("perKilometer").getAsDouble()) * 10) / 10.0;
			price.addProperty("priceText", String.format(Locale.GERMANY, "ca. %.2f €", amount));
			price.addProperty("amount", amount);
			trip.add("destination", destination.deepCopy());
			String destinationText = addressText(destination);
			if (!destinationText.isEmpty()) {
				trip.addProperty("destinationAddressText", destinationText);
			}
		} else {
			// without a destination the price is not known before the ride
			price.addProperty("priceText", "Preis nach Taxameter");
			price.addProperty("amount", "null");
		}
		price.addProperty("currency", tariff.get("currency").getAsString());

		trip.add("departure", departure.deepCopy());
		String departureText = addressText(departure);
		trip.addProperty("departureAddressText", departureText.isEmpty()
				? String.format(Locale.ROOT, "%.5f, %.5f", lat, lon) : departureText);
		trip.addProperty("departureTime", format(departureTime));
		trip.addProperty("pickupTime", format(pickup));
		trip.addProperty("approachMinutes", approach);
		trip.add("stand", stand.deepCopy());
		trip.add("price", price);
		return null;
	}

	/** The order named by the body's orderId among the calling user's orders. */
	private JsonObject order(Call call) {
		String user = userId(call);
		String orderId = string(body(call), "orderId");
		if (user == null || !orders.containsKey(user)) {
			return null;
		}
		for (JsonObject order : orders.get(user)) {
			if (string(order, "orderId").equals(orderId)) {
				return order;
			}
		}
		return null;
	}

	private static int nextMessageId(JsonObject order) {
		int id = order.get("messageId").getAsInt() + 1;
		order.addProperty("messageId", id);
		return id;
	}

	private String stateMessage(JsonObject order) {
		return string(data.getAsJsonObject("orderStates"), order.get("orderState").getAsString());
	}

	/** Minutes until the taxi is there: the whole approach in state 1-2, half in 3, none after. */
	private static int arrivalMinutes(JsonObject order) {
		int state = order.get("orderState").getAsInt();
		int approach = order.get("approachMinutes").getAsInt();
		return state <= 2 ? approach : state == 3 ? (approach + 1) / 2 : 0;
	}

	private static String arrivalText(JsonObject order) {
		int state = order.get("orderState").getAsInt();
		if (state >= STATE_FINISHED) {
			return "-";
		}
		return state == 4 ? "Das Taxi wartet." : "ca. " + arrivalMinutes(order) + " Min.";
	}

	/**
	 * The taxi once assigned (state 2): at its stand, halfway in state 3, at the pickup in state 4,
	 * at the destination (else the pickup) when the ride is over. None before, none when cancelled.
	 */
	private static JsonObject vehicle(JsonObject order) {
		int state = order.get("orderState").getAsInt();
		if (state < 2 || state == STATE_CANCELLED) {
			return null;
		}
		JsonObject stand = order.getAsJsonObject("stand");
		JsonObject departure = order.getAsJsonObject("departure");
		double fromLat = stand.get("latitude").getAsDouble();
		double fromLon = stand.get("longitude").getAsDouble();
		JsonObject to = state == STATE_FINISHED && order.has("destination") ? order.getAsJsonObject("destination")
				: departure;
		double share = state == 2 ? 0 : state == 3 ? 0.5 : 1;
		JsonObject vehicle = new JsonObject();
		vehicle.addProperty("vehicleId", "L-TX " + (100 + Integer.parseInt(string(order, "orderId")) % 900));
		vehicle.addProperty("xCoordinate", fromLon + (to.get("xCoordinate").getAsDouble() - fromLon) * share);
		vehicle.addProperty("yCoordinate", fromLat + (to.get("yCoordinate").getAsDouble() - fromLat) * share);
		return vehicle;
	}

	private JsonObject partner(JsonObject order) {
		return partnerById(string(order.getAsJsonObject("stand"), "partner"));
	}

	private JsonObject partnerById(String id) {
		for (JsonElement element : data.getAsJsonArray("partners")) {
			if (id.equals(string(element.getAsJsonObject(), "taxiPartnerId"))) {
				return element.getAsJsonObject();
			}
		}
		throw new IllegalStateException("taxi.json names no partner " + id);
	}

	/** The address as the history lists it: street name (or label) and coordinates. */
	private static JsonObject historyAddress(JsonObject address) {
		JsonObject result = new JsonObject();
		String street = string(address, "streetname").isEmpty() ? string(address, "label") : string(address, "streetname");
		if (!street.isEmpty()) {
			result.addProperty("streetname", street);
		}
		result.add("xCoordinate", address.get("xCoordinate"));
		result.add("yCoordinate", address.get("yCoordinate"));
		return result;
	}

	/** The label, else "street number, postcode city", from the address details the app sent. */
	private static String addressText(JsonObject address) {
		if (!string(address, "label").isEmpty()) {
			return string(address, "label");
		}
		String street = (string(address, "streetname") + " " + string(address, "streetnumber")).trim();
		String city = (string(address, "postcode") + " " + string(address, "city")).trim();
		return street.isEmpty() ? city : city.isEmpty() ? street : street + ", " + city;
	}

	private static JsonObject failure(String typ, String text) {
		JsonObject failure = new JsonObject();
		failure.addProperty("typ", typ);
		failure.addProperty("text", text);
		JsonObject answer = new JsonObject();
		answer.add("failure", failure);
		return answer;
	}

	/*
	 * ********************************************************************
	 * helpers
	 * ********************************************************************
	 */

	/**
	 * The userID of the Authorization header when it names a customer of taxi.json with its
	 * password; else null.
	 */
	private String userId(Call call) {
		String[] credentials = call.credentials();
		if (credentials == null) {
			return null;
		}
		for (JsonElement element : data.getAsJsonArray("users")) {
			JsonObject user = element.getAsJsonObject();
			if (credentials[0].equals(string(user, "userID")) && credentials[1].equals(string(user, "password"))) {
				return credentials[0];
			}
		}
		return null;
	}

	/** The request's JSON object; null when there is none. */
	private static JsonObject body(Call call) {
		return call.body().size() == 0 ? null : call.body();
	}

	private static String format(Date date) {
		return new SimpleDateFormat(TIME_PATTERN, Locale.GERMANY).format(date);
	}

	private static Date parse(String text) {
		try {
			return new SimpleDateFormat(TIME_PATTERN, Locale.GERMANY).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	private static double distanceKm(double lat, double lon, JsonObject stand) {
		return meters(lat, lon, stand) / 1000;
	}
}
