/*
 * SEARCH module of the stand-in backend (RestModuleSearch): places in a box, the nearest
 * address of a point and places by name. Stations are those of the region's station packages
 * (data.json), points of interest and addresses those of home.json beside it. Answers are arrays
 * (one object for reverse) in the form SearchLocationJSONParser reads: resultType ST, POI or ADR.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class HomeEndpoints {

	private final JsonObject places;

	HomeEndpoints(String dataFile) {
		String file = Paths.get(dataFile).resolveSibling("home.json").toString();
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			places = JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	void register(BackendStandIn backend) {
		backend.module("GET", "SEARCH", "", this::search);
		backend.module("GET", "SEARCH", "reverse", this::reverse);
	}

	/**
	 * GET {SEARCH}?geometry=N W,S E | ?q=text | ?longitude=&latitude=[&radius=] with repeated
	 * type (ST, POI, ADR, ALLTYPE) and poiFilter (poiType) parameters; no type means every kind.
	 */
	private BackendStandIn.Answer search(BackendStandIn.Call call) {
		List<String> types = values(call, "type");
		List<String> poiFilter = values(call, "poiFilter");
		String geometry = call.query.get("geometry");
		String q = call.query.get("q");
		double[] box = null;
		double[] center = null;
		double radius = 0;
		if (geometry != null) {
			String[] corners = geometry.trim().split("[ ,]+");
			if (corners.length != 4) {
				return BackendStandIn.Answer.error(400, "geometry must be 'north west,south east'");
			}
			box = new double[4];
			for (int i = 0; i < 4; i++) {
				box[i] = Double.parseDouble(corners[i]);
			}
		} else if (call.query.containsKey("latitude") && call.query.containsKey("longitude")) {
			center = new double[] { Double.parseDouble(call.query.get("latitude")),
					Double.parseDouble(call.query.get("longitude")) };
			radius = call.query.containsKey("radius") ? Double.parseDouble(call.query.get("radius")) : 500;
		} else if (q == null || q.trim().isEmpty()) {
			return BackendStandIn.Answer.error(400, "geometry, q or latitude/longitude required");
		}
		String text = q == null ? null : q.trim().toLowerCase(Locale.GERMAN);

		JsonArray result = new JsonArray();
		for (JsonObject place : allPlaces(call, types, poiFilter)) {
			double lat = place.get("latitude").getAsDouble();
			double lon = place.get("longitude").getAsDouble();
			boolean fits;
			if (box != null) {
				fits = lat <= box[0] && lat >= box[2] && lon >= box[1] && lon <= box[3];
			} else if (center != null) {
				double d = metres(center[0], center[1], lat, lon);
				place.addProperty("distance", String.valueOf(Math.round(d)));
				fits = d <= radius;
			} else {
				fits = place.get("name").getAsString().toLowerCase(Locale.GERMAN).contains(text);
			}
			if (fits) {
				result.add(place);
			}
		}
		return BackendStandIn.Answer.ok(result);
	}

	/** GET {SEARCH}reverse?latitude=&longitude=: the nearest address. */
	private BackendStandIn.Answer reverse(BackendStandIn.Call call) {
		if (!call.query.containsKey("latitude") || !call.query.containsKey("longitude")) {
			return BackendStandIn.Answer.error(400, "latitude and longitude required");
		}
		double lat = Double.parseDouble(call.query.get("latitude"));
		double lon = Double.parseDouble(call.query.get("longitude"));
		JsonObject nearest = null;
		double best = Double.MAX_VALUE;
		for (JsonElement element : places.getAsJsonArray("addresses")) {
			JsonObject address = element.getAsJsonObject();
			double d = metres(lat, lon, address.get("latitude").getAsDouble(), address.get("longitude").getAsDouble());
			if (d < best) {
				best = d;
				nearest = address;
			}
		}
		if (nearest == null) {
			return BackendStandIn.Answer.error(404, "No address near " + lat + "," + lon);
		}
		return BackendStandIn.Answer.ok(address(nearest));
	}

	private List<JsonObject> allPlaces(BackendStandIn.Call call, List<String> types, List<String> poiFilter) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		if (types.contains("ALLTYPE")) {
			types = new ArrayList<String>();
		}
		if (types.isEmpty() || types.contains("ST")) {
			for (JsonElement p : array(call.regionEntry, "stationPackages")) {
				for (JsonElement s : array(p.getAsJsonObject(), "stations")) {
					JsonObject station = s.getAsJsonObject();
					JsonObject item = new JsonObject();
					item.addProperty("resultType", "ST");
					item.addProperty("externalId", station.get("hafasID").getAsString());
					item.addProperty("name", station.get("city").getAsString() + ", " + station.get("shortName").getAsString());
					item.addProperty("city", station.get("city").getAsString());
					item.add("latitude", station.get("latitude"));
					item.add("longitude", station.get("longitude"));
					all.add(item);
				}
			}
		}
		if (types.isEmpty() || types.contains("POI")) {
			for (JsonElement element : places.getAsJsonArray("pois")) {
				JsonObject poi = element.getAsJsonObject().deepCopy();
				if (poiFilter.isEmpty() || poiFilter.contains(poi.get("poiType").getAsString())) {
					poi.addProperty("resultType", "POI");
					all.add(poi);
				}
			}
		}
		if (types.isEmpty() || types.contains("ADR")) {
			for (JsonElement element : places.getAsJsonArray("addresses")) {
				all.add(address(element.getAsJsonObject()));
			}
		}
		return all;
	}

	private static JsonObject address(JsonObject data) {
		JsonObject address = data.deepCopy();
		address.addProperty("resultType", "ADR");
		address.addProperty("name", data.get("street").getAsString() + " " + data.get("housenumber").getAsString() + ", "
				+ data.get("city").getAsString());
		address.addProperty("successful", true);
		return address;
	}

	private static JsonArray array(JsonObject object, String key) {
		return object != null && object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
	}

	/** Every value of a repeated query parameter (Call.query keeps only the first). */
	private static List<String> values(BackendStandIn.Call call, String name) {
		List<String> values = new ArrayList<String>();
		String raw = call.exchange.getRequestURI().getRawQuery();
		if (raw == null) {
			return values;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				values.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
