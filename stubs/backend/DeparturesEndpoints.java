/*
 * Departure board of the backend stand-in (STATIONMONITOR module): departures and arrivals of a
 * station and the departures around a place, computed from the timetable in departures.json (next
 * to the main data file) and the stations of the region's station packages in data.json.
 * Answers are read by DepartureJSONParser.getDeparturesList.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static backend.Shared.meters;
import static backend.Shared.stations;

final class DeparturesEndpoints {

	/** Time format of the app's requests and of the answers ('+' between date and time). */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd+HH:mm");
	private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");

	private final BackendStandIn backend;
	private final JsonObject timetable;

	DeparturesEndpoints(BackendStandIn backend) {
		this.backend = backend;
		this.timetable = backend.areaData("departures.json");
	}

	void register() {
		backend.module("GET", "STATIONMONITOR", "", this::departures);
		backend.module("GET", "STATIONMONITOR", "surround", this::surround);
	}

	/** One stop of one trip. */
	private static final class Stop {
		JsonObject line;
		String lineStation;
		String label;
		String via;
		LocalDateTime time;
		int delay;
	}

	/**
	 * GET {STATIONMONITOR}?hafasID=&mode=DEP|ARR[&time=yyyy-MM-dd+HH:mm]&transportFilter=MASK
	 * [&line=L...]&source=S: the departures (arrivals) of the station within pageMinutes from the
	 * time (now if absent), at most pageSize, with links to the pages before and after.
	 */
	private BackendStandIn.Answer departures(BackendStandIn.Call call) {
		String stationId = call.query.get("hafasID");
		JsonObject station = station(call.regionEntry, stationId);
		if (station == null) {
			return BackendStandIn.Answer.error(404, "Unknown station " + stationId);
		}
		String mode = call.query.containsKey("mode") ? call.query.get("mode") : "DEP";
		if (!mode.equals("DEP") && !mode.equals("ARR")) {
			return BackendStandIn.Answer.error(400, "Unknown mode " + mode);
		}
		String mask = call.query.get("transportFilter");
		if (mask != null && !mask.matches("[01]*")) {
			return BackendStandIn.Answer.error(400, "Invalid transportFilter " + mask);
		}
		LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
		LocalDateTime from = now;
		String time = call.query.get("time");
		if (time != null) {
			try {
				from = LocalDateTime.parse(time.replace(' ', '+'), TIME);
			} catch (DateTimeParseException e) {
				return BackendStandIn.Answer.error(400, "Invalid time " + time);
			}
		}
		List<String> lineFilter = call.values("line");
		JsonObject data = timetable;
		int pageMinutes = data.get("pageMinutes").getAsInt();
		int pageSize = data.get("pageSize").getAsInt();

		List<Stop> stops = stops(call.regionEntry, stationId, mode, mask, from, from.plusMinutes(pageMinutes));
		Set<String> lines = new LinkedHashSet<String>();
		for (Stop stop : stops) {
			lines.add(stop.line.get("shortLabel").getAsString());
		}
		List<Stop> shown = new ArrayList<Stop>();
		for (Stop stop : stops) {
			if (shown.size() < pageSize
					&& (lineFilter.isEmpty() || lineFilter.contains(stop.line.get("shortLabel").getAsString()))) {
				shown.add(stop);
			}
		}
		LocalDateTime later = shown.size() == pageSize ? shown.get(pageSize - 1).time.plusMinutes(1)
				: from.plusMinutes(pageMinutes);

		JsonObject board = board(station, stationId, shown, now);
		board.addProperty("refreshTime", time == null ? data.get("refreshTime").getAsInt() : 0);
		board.addProperty("requestTimeStamp", TIME.format(from));
		if (from.isBefore(now.minusDays(1))) {
			board.addProperty("pastRequestText", "Die gewählte Zeit liegt in der Vergangenheit.");
		}
		JsonArray lineNames = new JsonArray();
		for (String line : lines) {
			lineNames.add(line);
		}
		board.add("lines", lineNames);
		board.addProperty("earlierLink", link(call, stationId, mode, from.minusMinutes(pageMinutes), mask, lineFilter));
		board.addProperty("laterLink", link(call, stationId, mode, later, mask, lineFilter));
		JsonArray result = new JsonArray();
		result.add(board);
		return BackendStandIn.Answer.ok(result);
	}

	/**
	 * GET {STATIONMONITOR}surround?longitude=&latitude=&radius=METRES&period=SECONDS: a board for
	 * each station within the radius that has departures within the period from now, nearest
	 * first.
	 */
	private BackendStandIn.Answer surround(BackendStandIn.Call call) {
		double latitude;
		double longitude;
		int radius;
		int period;
		try {
			latitude = Double.parseDouble(call.query.get("latitude"));
			longitude = Double.parseDouble(call.query.get("longitude"));
			radius = Integer.parseInt(call.query.get("radius"));
			period = Integer.parseInt(call.query.get("period"));
		} catch (RuntimeException e) {
			return BackendStandIn.Answer.error(400, "latitude, longitude, radius and period are required");
		}
		LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
		List<JsonObject> near = new ArrayList<JsonObject>();
		for (JsonObject station : stations(call.regionEntry)) {
			double distance = meters(latitude, longitude, station);
			if (distance <= radius) {
				station = station.deepCopy();
				station.addProperty("distance", distance);
				near.add(station);
			}
		}
		near.sort(Comparator.comparingDouble(s -> s.get("distance").getAsDouble()));
		JsonArray result = new JsonArray();
		for (JsonObject station : near) {
			String id = station.get("hafasID").getAsString();
			List<Stop> stops = stops(call.regionEntry, id, "DEP", null, now, now.plusSeconds(period));
			if (!stops.isEmpty()) {
				result.add(board(station, id, stops, now));
			}
		}
		return BackendStandIn.Answer.ok(result);
	}

	/** The board of a station (Departures) with its journeys (Departure). */
	private JsonObject board(JsonObject station, String stationId, List<Stop> stops, LocalDateTime now) {
		JsonObject board = new JsonObject();
		board.addProperty("stationName", station.get("shortName").getAsString());
		board.addProperty("stationId", stationId);
		board.addProperty("disabled", false);
		JsonArray journeys = new JsonArray();
		JsonArray lineObjects = new JsonArray();
		Set<String> lineIds = new LinkedHashSet<String>();
		for (Stop stop : stops) {
			JsonObject line = lineObject(stop.line);
			if (lineIds.add(line.get("lineID").getAsString())) {
				lineObjects.add(line);
			}
			LocalDateTime projected = stop.time.plusMinutes(stop.delay);
			JsonObject journey = new JsonObject();
			journey.addProperty("transportVehicle", stop.line.get("transportVehicle").getAsString());
			journey.addProperty("color", stop.line.get("hexcolor").getAsString());
			journey.addProperty("icon", stop.line.get("icon").getAsString());
			journey.addProperty("label", stop.label);
			journey.addProperty("via", stop.via);
			journey.addProperty("platform", stop.line.get("platform").getAsString());
			journey.addProperty("shortLabel", stop.line.get("shortLabel").getAsString());
			journey.addProperty("time", CLOCK.format(stop.time));
			journey.addProperty("timestamp", TIME.format(stop.time));
			boolean realTime = !stop.time.isAfter(now.plusHours(1));
			journey.addProperty("hasProjectedTime", realTime);
			if (realTime) {
				journey.addProperty("projectedTime", CLOCK.format(projected));
				journey.addProperty("timeDiff", stop.delay > 0 ? "+" + stop.delay : "");
				journey.addProperty("timeDiffValue", stop.delay);
			}
			journey.addProperty("sortIndexScheduledTime", minutes(stop.time));
			journey.addProperty("sortIndexProjectedTime", minutes(projected));
			journey.addProperty("disabled", false);
			journey.add("line", line);
			journeys.add(journey);
		}
		board.add("lineTransfer", lineObjects);
		board.add("journeys", journeys);
		return board;
	}

	private static JsonObject lineObject(JsonObject line) {
		JsonObject object = new JsonObject();
		object.addProperty("lineID", line.get("lineID").getAsString());
		object.addProperty("hexcolor", line.get("hexcolor").getAsString());
		object.addProperty("lineType", line.get("lineType").getAsString());
		object.addProperty("icon", line.get("icon").getAsString());
		object.addProperty("company", "LVB");
		return object;
	}

	/**
	 * Every stop at the station in [from, to) of the lines the transport mask lets through,
	 * ordered by time: departures (mode DEP, not at a trip's last stop, labelled with its
	 * destination) or arrivals (ARR, not at its first stop, labelled with its origin).
	 */
	private List<Stop> stops(JsonObject regionEntry, String stationId, String mode, String mask,
			LocalDateTime from, LocalDateTime to) {
		List<Stop> result = new ArrayList<Stop>();
		for (JsonElement element : timetable.getAsJsonArray("lines")) {
			JsonObject line = element.getAsJsonObject();
			int position = line.get("position").getAsInt();
			if (mask != null && !mask.isEmpty() && (mask.length() < position || mask.charAt(position - 1) != '1')) {
				continue;
			}
			JsonArray stops = line.getAsJsonArray("stops");
			int length = stops.get(stops.size() - 1).getAsJsonArray().get(1).getAsInt();
			for (int direction = 0; direction < 2; direction++) {
				for (int i = 0; i < stops.size(); i++) {
					JsonArray stop = stops.get(direction == 0 ? i : stops.size() - 1 - i).getAsJsonArray();
					boolean first = i == 0;
					boolean last = i == stops.size() - 1;
					if (!stop.get(0).getAsString().equals(stationId) || (mode.equals("DEP") ? last : first)) {
						continue;
					}
					int offset = direction == 0 ? stop.get(1).getAsInt() : length - stop.get(1).getAsInt();
					String origin = stops.get(direction == 0 ? 0 : stops.size() - 1).getAsJsonArray().get(0).getAsString();
					String destination = stops.get(direction == 0 ? stops.size() - 1 : 0).getAsJsonArray().get(0).getAsString();
					addTrips(result, regionEntry, line, offset, mode.equals("DEP") ? destination : origin, from, to);
				}
			}
		}
		result.sort(Comparator.comparing((Stop s) -> s.time).thenComparing(s -> s.line.get("shortLabel").getAsString()));
		return result;
	}

	private void addTrips(List<Stop> result, JsonObject regionEntry, JsonObject line, int offset, String labelStation,
			LocalDateTime from, LocalDateTime to) {
		LocalTime first = LocalTime.parse(line.get("first").getAsString());
		LocalTime last = LocalTime.parse(line.get("last").getAsString());
		int every = line.get("every").getAsInt();
		int delayEvery = line.get("delayEvery").getAsInt();
		String via = line.has("via") ? line.get("via").getAsString() : null;
		for (LocalDate day = from.toLocalDate().minusDays(1); !day.isAfter(to.toLocalDate()); day = day.plusDays(1)) {
			int trip = 0;
			for (LocalDateTime start = day.atTime(first); !start.toLocalTime().isAfter(last)
					&& start.toLocalDate().equals(day); start = start.plusMinutes(every), trip++) {
				LocalDateTime time = start.plusMinutes(offset);
				if (time.isBefore(from) || !time.isBefore(to)) {
					continue;
				}
				Stop stop = new Stop();
				stop.line = line;
				stop.time = time;
				JsonObject station = station(regionEntry, labelStation);
				stop.label = station != null ? station.get("shortName").getAsString() : labelStation;
				JsonObject viaStation = via != null && !via.equals(labelStation) ? station(regionEntry, via) : null;
				stop.via = viaStation != null ? viaStation.get("shortName").getAsString() : "";
				stop.delay = delayEvery > 0 && trip % delayEvery == 1 ? line.get("delay").getAsInt() : 0;
				result.add(stop);
			}
		}
	}

	/** Link to another page of the same board (same station, mode and filters). */
	private static String link(BackendStandIn.Call call, String stationId, String mode, LocalDateTime time,
			String mask, List<String> lineFilter) {
		StringBuilder link = new StringBuilder(call.root).append(call.module.get("resourceURI").getAsString());
		link.append("?hafasID=").append(stationId).append("&mode=").append(mode).append("&time=").append(TIME.format(time));
		if (mask != null) {
			link.append("&transportFilter=").append(mask);
		}
		for (String line : lineFilter) {
			link.append("&line=").append(line);
		}
		link.append("&source=").append(call.query.getOrDefault("source", ""));
		return link.toString();
	}

	private static int minutes(LocalDateTime time) {
		return (int) (time.atZone(java.time.ZoneId.systemDefault()).toEpochSecond() / 60);
	}

	private static JsonObject station(JsonObject regionEntry, String hafasId) {
		for (JsonObject station : stations(regionEntry)) {
			if (station.get("hafasID").getAsString().equals(hafasId)) {
				return station;
			}
		}
		return null;
	}
}
