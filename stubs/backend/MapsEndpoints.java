/*
 * Maps area of the backend stand-in (BackendStandIn): the SEARCH module's places in a map's area,
 * their details and the reverse search (SearchMapActivity, BaseInfoWindow); the POI category icons
 * and the map tiles of the region; the MAPS module's net plans with their PDFs and tileset pages
 * (NetPlanListFragment). Data: maps.json next to the main data file; the stations are those of the
 * region's station packages in data.json; the place search's addresses are journeys.json's
 * streets; the car- and bike-sharing places are the providers' stations with what is free there
 * now (SharingEndpoints.mapPlaces). Icons, tiles and PDFs are plain files made here.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static backend.Shared.meters;
import static backend.Shared.png;
import static backend.Shared.searchResult;
import static backend.Shared.string;

final class MapsEndpoints {

	/** Largest distance (m) at which the reverse search still names an address. */
	private static final double REVERSE_RADIUS = 1000;
	private static final int TILE_SIZE = 256;
	private static final int TILE_COLOUR = 0xE8E4D8;

	private final BackendStandIn backend;
	private final JsonObject data;
	private final JsonObject journeys;
	private final SharingEndpoints sharing;

	MapsEndpoints(BackendStandIn backend, SharingEndpoints sharing) {
		this.backend = backend;
		this.data = backend.areaData("maps.json");
		this.journeys = backend.areaData("journeys.json");
		this.sharing = sharing;
	}

	void register() {
		// RestModuleSearch: searchPlaces (box or name with poiFilter), reverse, a POI's moreLink
		backend.module("GET", "SEARCH", "", this::places);
		backend.module("GET", "SEARCH", "reverse", this::reverse);
		backend.module("GET", "SEARCH", "detail/{id}", this::detail);
		// PoiIconCache and the osmdroid tile source of the region (tilesURI)
		backend.get("/images/poi/{resolution}/{file}", this::icon);
		backend.get("/tiles/{z}/{x}/{y}", this::tile);
		// RestModuleMaps, GetDataTask, GetMapUrlTask, NetPlanDetailFragment
		backend.module("GET", "MAPS", "subregions/{subRegionId}", this::netPlans);
		backend.module("GET", "MAPS", "maps/{id}/pdf", this::netPlanPdf);
		backend.module("GET", "MAPS", "maps/{id}/tilesets", this::tilesets);
		backend.module("GET", "MAPS", "maps/{id}/tileset/html", this::tilesetPage);
	}

	/*
	 * ********************************************************************
	 * SEARCH
	 * ********************************************************************
	 */

	/**
	 * GET {SEARCH}?geometry=N W,S E&type=ST|POI…&poiFilter=T…: the stations and POIs inside the
	 * box, nearest to its centre first; or GET {SEARCH}?q=text&poiFilter=T…&type=… (the map's
	 * search): those whose name holds the text, then with type ADR the addresses that the journey
	 * type-ahead finds. Other searches (no box, no poiFilter) are left to other routes.
	 */
	private BackendStandIn.Answer places(BackendStandIn.Call call) {
		List<String> types = call.values("type");
		List<String> poiFilter = call.values("poiFilter");
		String geometry = call.query.get("geometry");
		String text = call.query.get("q");
		if (geometry == null && (text == null || poiFilter.isEmpty())) {
			return null;
		}
		double north, west, south, east;
		if (geometry != null) {
			try {
				String[] corners = geometry.trim().split(",");
				String[] nw = corners[0].trim().split("\\s+");
				String[] se = corners[1].trim().split("\\s+");
				north = Double.parseDouble(nw[0]);
				west = Double.parseDouble(nw[1]);
				south = Double.parseDouble(se[0]);
				east = Double.parseDouble(se[1]);
			} catch (RuntimeException e) {
				return BackendStandIn.Answer.error(400, "geometry must read 'north west,south east', not " + geometry);
			}
		} else {
			north = 90;
			south = -90;
			west = -180;
			east = 180;
		}
		final double centreLat = (north + south) / 2;
		final double centreLon = (west + east) / 2;
		String needle = text == null ? null : text.toLowerCase(Locale.GERMAN);

		List<JsonObject> found = new ArrayList<JsonObject>();
		if (types.contains("ST")) {
			for (JsonObject station : Shared.stations(call.regionEntry)) {
				if (inBox(station, north, west, south, east) && matches(station.get("shortName").getAsString(), needle)) {
					found.add(searchResult("ST", string(station, "hafasID"), string(station, "shortName"), station, "city",
							"latitude", "longitude"));
				}
			}
		}
		if (types.contains("POI")) {
			for (JsonObject place : places()) {
				if (poiFilter.contains(place.get("poiType").getAsString()) && inBox(place, north, west, south, east)
						&& matches(place.get("name").getAsString(), needle)) {
					found.add(poiResult(call, place));
				}
			}
		}
		for (JsonObject result : found) {
			result.addProperty("distance", String.valueOf(Math.round(meters(centreLat, centreLon, result))));
		}
		found.sort(Comparator.comparingDouble(result -> Double.parseDouble(result.get("distance").getAsString())));
		JsonArray answer = new JsonArray();
		for (JsonObject result : found) {
			answer.add(result);
		}
		if (text != null && types.contains("ADR")) {
			JourneyEndpoints.addresses(journeys, JourneyEndpoints.words(text), answer);
		}
		return BackendStandIn.Answer.ok(answer);
	}

	/**
	 * GET {SEARCH}reverse?latitude=&longitude=: the address nearest to the point
	 * (SearchLocationJSONParser.getResult, resultType ADR), or 404 when none lies within 1 km.
	 */
	private BackendStandIn.Answer reverse(BackendStandIn.Call call) {
		double latitude, longitude;
		try {
			latitude = Double.parseDouble(call.query.get("latitude"));
			longitude = Double.parseDouble(call.query.get("longitude"));
		} catch (RuntimeException e) {
			return BackendStandIn.Answer.error(400, "latitude and longitude are required");
		}
		JsonObject nearest = null;
		double best = Double.MAX_VALUE;
		for (JsonElement element : data.getAsJsonArray("addresses")) {
			JsonObject address = element.getAsJsonObject();
			double distance = meters(latitude, longitude, address);
			if (distance < best) {
				best = distance;
				nearest = address;
			}
		}
		if (nearest == null || best > REVERSE_RADIUS) {
			return BackendStandIn.Answer.error(404, "Keine Adresse in der Nähe dieses Punktes gefunden.");
		}
		JsonObject result = nearest.deepCopy();
		result.addProperty("resultType", "ADR");
		result.addProperty("name", string(nearest, "street") + " " + string(nearest, "housenumber") + ", "
				+ string(nearest, "postcode") + " " + string(nearest, "city"));
		result.addProperty("successful", true);
		result.addProperty("distance", String.valueOf(Math.round(best)));
		return BackendStandIn.Answer.ok(result);
	}

	/**
	 * GET {SEARCH}detail/{id} (a POI's moreLink, SearchLocationJSONParser.getDetail): what is free
	 * there now, in the form of the POI's type.
	 */
	private BackendStandIn.Answer detail(BackendStandIn.Call call) {
		JsonObject place = place(call.params.get("id"));
		if (place == null) {
			return BackendStandIn.Answer.error(404, "Unknown place " + call.params.get("id"));
		}
		JsonObject transfer = transfer(call, place);
		JsonObject detail = new JsonObject();
		switch (place.get("poiType").getAsString()) {
		case "TEILAUTO":
			JsonObject cars = new JsonObject();
			List<String> free = new ArrayList<String>();
			for (JsonElement car : place.getAsJsonArray("cars")) {
				if (car.getAsJsonObject().get("free").getAsBoolean()) {
					free.add(car.getAsJsonObject().get("name").getAsString());
				}
			}
			cars.addProperty("availableCars", free.isEmpty() ? "Kein Auto frei" : "Frei: " + String.join(", ", free));
			cars.addProperty("numberOfAvailableCars", transfer.get("numberOfAvailableCars").getAsString());
			detail.add("teilAutoDetail", cars);
			break;
		case "TAXI":
			JsonObject taxis = new JsonObject();
			taxis.add("availableTaxis", transfer.get("availableTaxis"));
			taxis.addProperty("numberOfAvailableTaxis", transfer.get("numberOfAvailableTaxis").getAsString());
			detail.add("taxiDetail", taxis);
			break;
		case "NEXTBIKE":
			detail.add("nextBikeIds", transfer.get("bikeIds"));
			break;
		default:
			for (String key : new String[] { "link", "phoneNumber", "wheelchair" }) {
				if (place.has(key)) {
					detail.add(key, place.get(key));
				}
			}
		}
		return BackendStandIn.Answer.ok(detail);
	}

	/** A place of the data as a search result (SearchLocationJSONParser.getPOI). */
	private JsonObject poiResult(BackendStandIn.Call call, JsonObject place) {
		JsonObject result = searchResult("POI", string(place, "id"), string(place, "name"), place, "poiType", "address",
				"city", "latitude", "longitude");
		JsonObject transfer = transfer(call, place);
		if (transfer.has("availableCars")) {
			result.add("additionalInformation", transfer.get("availableCars"));
		} else if (transfer.has("availableBikes")) {
			result.add("additionalInformation", transfer.get("availableBikes"));
		} else if (transfer.has("availableTaxis")) {
			result.add("additionalInformation", transfer.get("availableTaxis"));
		}
		result.addProperty("moreLink", call.root + moduleUri(call) + "detail/" + place.get("id").getAsString());
		result.add("additionalInformationTransfer", transfer);
		return result;
	}

	/**
	 * additionalInformationTransfer of a place, computed from what is free there (the
	 * TeilAuto/NextBike/Taxi/MobiPoint AdditionalJSONParsers).
	 */
	private JsonObject transfer(BackendStandIn.Call call, JsonObject place) {
		JsonObject transfer = new JsonObject();
		switch (place.get("poiType").getAsString()) {
		case "TEILAUTO": {
			int free = 0;
			JsonArray cars = place.getAsJsonArray("cars");
			for (JsonElement car : cars) {
				if (car.getAsJsonObject().get("free").getAsBoolean()) {
					free++;
				}
			}
			transfer.addProperty("availableCars", free + " von " + cars.size() + " Autos frei");
			transfer.addProperty("numberOfAvailableCars", free);
			transfer.add("stationId", place.get("id"));
			JsonObject city = new JsonObject(); // the car-sharing provider's city (TeilAutoCity)
			city.add("id", place.get("cityId"));
			city.add("name", place.get("city"));
			transfer.add("cityTransfer", city);
			break;
		}
		case "NEXTBIKE": {
			JsonArray bikes = place.getAsJsonArray("bikeIds");
			transfer.addProperty("availableBikes", bikes.size() + " Räder verfügbar");
			transfer.add("bikeIds", bikes.deepCopy());
			transfer.addProperty("floatingBike", false);
			break;
		}
		case "TAXI": {
			int taxis = place.get("taxis").getAsInt();
			transfer.addProperty("availableTaxis", taxis + " Taxis am Stand");
			transfer.addProperty("numberOfAvailableTaxis", taxis);
			transfer.add("stationId", place.get("id"));
			break;
		}
		case "MOBIPOINT":
			for (String key : new String[] { "teilAutoStation", "nextBikeStation", "taxiStation" }) {
				JsonObject joined = place.has(key) ? place(place.get(key).getAsString()) : null;
				if (joined != null) {
					transfer.add(key, poiResult(call, joined));
				}
			}
			break;
		default:
		}
		return transfer;
	}

	private JsonObject place(String id) {
		for (JsonObject place : places()) {
			if (place.get("id").getAsString().equals(id)) {
				return place;
			}
		}
		return null;
	}

	/** The places of maps.json and the sharing providers' stations. */
	private List<JsonObject> places() {
		List<JsonObject> places = Shared.objects(data, "places");
		places.addAll(sharing.mapPlaces());
		return places;
	}

	/*
	 * ********************************************************************
	 * icons and tiles
	 * ********************************************************************
	 */

	/**
	 * GET /images/poi/{resolution}/{file}: the icon a POI category's imageTransfer links to, a
	 * plain square in the category's colour, sized for the resolution.
	 */
	private BackendStandIn.Answer icon(BackendStandIn.Call call) {
		String path = "/images/poi/{imageResolution}/" + call.params.get("file");
		int size;
		switch (call.params.get("resolution")) {
		case "ldpi": size = 18; break;
		case "mdpi": size = 24; break;
		case "hdpi": size = 36; break;
		case "xhdpi": size = 48; break;
		case "xxhdpi": size = 72; break;
		case "xxxhdpi": size = 96; break;
		default:
			return BackendStandIn.Answer.error(404, "Unknown resolution " + call.params.get("resolution"));
		}
		for (JsonObject entry : backend.regionEntries()) {
			JsonObject region = entry.getAsJsonObject("region");
			if (!region.has("poiContainer")) {
				continue;
			}
			for (JsonElement category : region.getAsJsonObject("poiContainer").getAsJsonArray("poiCategories")) {
				for (JsonElement image : category.getAsJsonObject().getAsJsonArray("imageTransfers")) {
					if (path.equals(string(image.getAsJsonObject(), "link"))) {
						int colour = Integer.parseInt(string(category.getAsJsonObject(), "color"), 16);
						return BackendStandIn.Answer.raw("image/png", png(size, colour));
					}
				}
			}
		}
		return BackendStandIn.Answer.error(404, "No icon at " + path);
	}

	/** GET /tiles/{z}/{x}/{y}.png: a plain map tile for any tile of the 0–20 zoom range. */
	private BackendStandIn.Answer tile(BackendStandIn.Call call) {
		String y = call.params.get("y");
		try {
			int zoom = Integer.parseInt(call.params.get("z"));
			long tileX = Long.parseLong(call.params.get("x"));
			long tileY = Long.parseLong(y.endsWith(".png") ? y.substring(0, y.length() - 4) : "-1");
			long tiles = 1L << zoom;
			if (zoom < 0 || zoom > 20 || tileX < 0 || tileY < 0 || tileX >= tiles || tileY >= tiles) {
				throw new NumberFormatException();
			}
		} catch (RuntimeException e) {
			return BackendStandIn.Answer.error(404, "No tile " + call.params.get("z") + "/" + call.params.get("x") + "/" + y);
		}
		return BackendStandIn.Answer.raw("image/png", png(TILE_SIZE, TILE_COLOUR));
	}

	/*
	 * ********************************************************************
	 * MAPS
	 * ********************************************************************
	 */

	/**
	 * GET {MAPS}subregions/{id}: the sub-region's maps (MapJSONParser: elementID, name, shortName,
	 * resourceURI, tilesetsURI; pdfURI for those with a PDF).
	 */
	private BackendStandIn.Answer netPlans(BackendStandIn.Call call) {
		String subRegion = call.params.get("subRegionId");
		boolean known = false;
		JsonElement subRegions = call.regionEntry.get("subRegions");
		if (subRegions != null && subRegions.isJsonArray()) {
			for (JsonElement element : subRegions.getAsJsonArray()) {
				known |= subRegion.equals(string(element.getAsJsonObject(), "elementID"));
			}
		}
		if (!known) {
			return BackendStandIn.Answer.error(404, "Unknown sub-region " + subRegion);
		}
		String base = call.root + moduleUri(call) + "maps/";
		JsonArray maps = new JsonArray();
		for (JsonElement element : data.getAsJsonArray("netPlans")) {
			JsonObject plan = element.getAsJsonObject();
			if (!subRegion.equals(string(plan, "subRegion"))) {
				continue;
			}
			String id = string(plan, "elementID");
			JsonObject map = new JsonObject();
			map.addProperty("elementID", id);
			map.add("name", plan.get("name"));
			map.add("shortName", plan.get("shortName"));
			map.addProperty("resourceURI", base + id);
			map.addProperty("tilesetsURI", base + id + "/tilesets");
			if (plan.get("pdf").getAsBoolean()) {
				map.addProperty("pdfURI", base + id + "/pdf");
			}
			maps.add(map);
		}
		return BackendStandIn.Answer.ok(maps);
	}

	/** GET {MAPS}maps/{id}/pdf: a one-page PDF titled with the map's name. */
	private BackendStandIn.Answer netPlanPdf(BackendStandIn.Call call) {
		JsonObject plan = netPlan(call.params.get("id"));
		if (plan == null || !plan.get("pdf").getAsBoolean()) {
			return BackendStandIn.Answer.error(404, "No PDF for map " + call.params.get("id"));
		}
		return BackendStandIn.Answer.raw("application/pdf", pdf(string(plan, "name")));
	}

	/** GET {MAPS}maps/{id}/tilesets: the map's tilesets, the first of which GetMapUrlTask shows. */
	private BackendStandIn.Answer tilesets(BackendStandIn.Call call) {
		JsonObject plan = netPlan(call.params.get("id"));
		if (plan == null) {
			return BackendStandIn.Answer.error(404, "Unknown map " + call.params.get("id"));
		}
		JsonObject tileset = new JsonObject();
		tileset.add("elementID", plan.get("elementID"));
		tileset.add("name", plan.get("name"));
		tileset.addProperty("resourceURI", call.root + moduleUri(call) + "maps/" + string(plan, "elementID") + "/tileset");
		JsonArray result = new JsonArray();
		result.add(tileset);
		return BackendStandIn.Answer.ok(result);
	}

	/** GET {MAPS}maps/{id}/tileset/html: the page NetPlanDetailFragment's WebView loads. */
	private BackendStandIn.Answer tilesetPage(BackendStandIn.Call call) {
		JsonObject plan = netPlan(call.params.get("id"));
		if (plan == null) {
			return BackendStandIn.Answer.error(404, "Unknown map " + call.params.get("id"));
		}
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + string(plan, "name")
				+ "</title></head><body><h1>" + string(plan, "name") + "</h1><img src=\"" + call.root
				+ "/tiles/0/0/0.png\" alt=\"\"></body></html>";
		return BackendStandIn.Answer.raw("text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject netPlan(String id) {
		for (JsonElement element : data.getAsJsonArray("netPlans")) {
			if (string(element.getAsJsonObject(), "elementID").equals(id)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/*
	 * ********************************************************************
	 * helpers
	 * ********************************************************************
	 */

	private static String moduleUri(BackendStandIn.Call call) {
		String uri = string(call.module, "resourceURI");
		return uri.endsWith("/") ? uri : uri + "/";
	}

	private static boolean matches(String name, String needle) {
		return needle == null || name.toLowerCase(Locale.GERMAN).contains(needle);
	}

	private static boolean inBox(JsonObject place, double north, double west, double south, double east) {
		double latitude = place.get("latitude").getAsDouble();
		double longitude = place.get("longitude").getAsDouble();
		return latitude <= north && latitude >= south && longitude >= west && longitude <= east;
	}
	/** A one-page PDF whose page shows the title. */
	static byte[] pdf(String title) {
		String text = title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		String stream = "BT /F1 24 Tf 72 720 Td (" + text + ") Tj ET";
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R "
						+ "/Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + stream + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
