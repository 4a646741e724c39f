/*
 * Turns station-monitor JSON into Departures objects. getDeparturesList parses each station object
 * with getDepartures. getDepartures fills the station fields and parses each journey with
 * getDeparture, which delegates line and info-message parsing to LineJSONParser and
 * InfoMessageJSONParser. getConfiguration separately builds the module's style configuration from
 * its JSON.
 */
package de.ixrolor.baselib.server.json;

import de.ixrolor.baselib.logic.objects.Departure;
import de.ixrolor.baselib.logic.objects.Departures;
import de.ixrolor.baselib.server.StationMonitorModuleConfiguration;
import de.tormetra.tafdroid.JSONUtil;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartureJSONParser {

	private static final String LOG_TAG = "DepartureJSONParser";
	/**
	 * The '+' is a literal between date and time, so a value reads like "yyyy-MM-dd+HH:mm" with
	 * digits filled in.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd+HH:mm";
	private static final String DEPARTURE_INFO_MESSAGES = "infoMessages";
	private static final String DEPARTURE_LINES = "lines";
	private static final String DEPARTURE_DISABLED = "disabled";
	private static final String DEPARTURE_STATION_NAME = "stationName";
	private static final String DEPARTURE_PAST_REQUEST_TEXT = "pastRequestText";
	private static final String DEPARTURE_REFRESH = "refreshTime";
	private static final String DEPARTURE_JOURNEYS = "journeys";
	private static final String DEPARTURE_LATER_LINK = "laterLink";
	private static final String DEPARTURE_EARLIER_LINK = "earlierLink";
	private static final String DEPARTURE_STATION_ID = "stationId";
	private static final String DEPARTURE_LINE_OBJECTS = "lineTransfer";
	private static final String DEPARTURE_REQUESTED_TIME_STAMP = "requestTimeStamp";
	private static final String DEPARTURE_VEHICLE_NAME = "transportVehicle";
	private static final String DEPARTURE_COLOR = "color";
	private static final String DEPARTURE_ICON = "icon";
	private static final String DEPARTURE_LABEL = "label";
	private static final String DEPARTURE_VIA = "via";
	private static final String DEPARTURE_PLATFORM = "platform";
	private static final String DEPARTURE_PROJECTED_TIME = "projectedTime";
	private static final String DEPARTURE_TIME = "time";
	private static final String DEPARTURE_TIMESTAMP = "timestamp";
	private static final String DEPARTURE_HAS_PROJECTED_TIME = "hasProjectedTime";
	private static final String DEPARTURE_TIME_DIFF = "timeDiff";
	private static final String DEPARTURE_TIME_DIFF_VALUE = "timeDiffValue";
	private static final String DEPARTURE_SHORTNAME = "shortLabel";
	private static final String DEPARTURE_SORT_INDEX_SCHEDULED_TIME = "sortIndexScheduledTime";
	private static final String DEPARTURE_SORT_INDEX_PROJECTED_TIME = "sortIndexProjectedTime";
	private static final String DEPARTURE_STYLES = "styles";
	private static final String DEPARTURE_TRANSPORT_TYPE_CONTAINER = "transportTypeContainer";
	private static final String DEPARTURE_LINE = "line";

	/**
	 * Missing keys pass null to the sub-parsers. For styles, setStyles then supplies the default
	 * style.
	 */
	public static StationMonitorModuleConfiguration getConfiguration(
			JSONObject jsonObject) {
		StationMonitorModuleConfiguration configuration = new StationMonitorModuleConfiguration();

		configuration.setStyles(TimeStyleJSONParser.getStyles(jsonObject
				.optJSONArray(DEPARTURE_STYLES)));

		configuration
				.setTransportTypeContainer(TransportTypeContainerJSONParser
						.getContainer(jsonObject
								.optJSONObject(DEPARTURE_TRANSPORT_TYPE_CONTAINER)));

		return configuration;
	}

	// ##########################################################################
	// ##########################################################################
	// ##########################################################################

	/**
	 * parse output from StationMonitor and return list of Departures
	 * 
	 * @param jsonArray
	 * @return
	 */
	public static List<Departures> getDeparturesList(JSONArray jsonArray) {
		List<Departures> result;

		// Both branches start from an empty list.
		if (jsonArray == null) {
			// return an empty list if nothing is provided
			result = new ArrayList<Departures>();
		} else {
			result = new ArrayList<Departures>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// A station that throws JSONException is logged and skipped, so the result can be
				// shorter than the input array.
				try {
					result.add(getDepartures(jsonArray.getJSONObject(i)));
				} catch (JSONException e) {
					Log.e(LOG_TAG, "JSONException", e);
				}
			}
		}
		return result;
	}

	/**
	 * Parse output from StationMonitor. Parses basic station information and
	 * repeatedly executes getDeparture() to parse each corresponding
	 * departure
	 * 
	 * @param jsonObject
	 */
	public static Departures getDepartures(JSONObject jsonObject) {

		Departures departures = new Departures();
		
		if (jsonObject != null) {

			try {
				// The refresh interval is -1 when the key is absent.
				departures.setRefreshInterval(jsonObject.optInt(
						DEPARTURE_REFRESH, -1));
				departures.setPastRequestText(jsonObject.optString(DEPARTURE_PAST_REQUEST_TEXT, ""));
				departures.setEarlierLink(jsonObject.optString(DEPARTURE_EARLIER_LINK));
				departures.setLaterLink(jsonObject.optString(DEPARTURE_LATER_LINK));
				departures.setInfoMessages(InfoMessageJSONParser.getInfoMessages(jsonObject.optJSONArray(DEPARTURE_INFO_MESSAGES)));
				departures.setLines(getStringArray(jsonObject.optJSONArray(DEPARTURE_LINES)));
				departures.setDisabled(jsonObject.optBoolean(DEPARTURE_DISABLED, false));
	
				// stationName is required. If it is missing, the exception is caught below, and
				// the fields set above stay while everything after stays unset.
				departures.setStationName(jsonObject
						.getString(DEPARTURE_STATION_NAME));

				departures.setStationId(jsonObject
						.optString(DEPARTURE_STATION_ID));

				// Without the key, setLineObjects is never called, so the Departures default
				// stays.
				if (jsonObject.has(DEPARTURE_LINE_OBJECTS))
					departures.setLineObjects(LineJSONParser.getLines(jsonObject
							.optJSONArray(DEPARTURE_LINE_OBJECTS)));

				if (jsonObject.has(DEPARTURE_REQUESTED_TIME_STAMP)) {
					String tempString = jsonObject
							.getString(DEPARTURE_REQUESTED_TIME_STAMP);
					// Joda throws IllegalArgumentException when the text does not match
					// DATE_FORMAT. That exception is not caught here and leaves this method.
					departures.setRequestedTimeStamp(parseDate(tempString));
				}

				// getJSONArray throws when journeys is missing, and the departure list is then
				// never set.
				JSONArray jArray = jsonObject
						.getJSONArray(DEPARTURE_JOURNEYS);
				if (jArray != null) {
					List<Departure> departureList = new ArrayList<Departure>();
					// A single journey that fails aborts the loop. Because the list is stored only
					// after the loop, none of the departures parsed so far are kept.
					for (int j = 0; j < jArray.length(); j++) {
						departureList
								.add(getDeparture(jArray.getJSONObject(j)));
					}

					departures.setDepartureList(departureList);
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, "JSONException", e);
			}
		}

		return departures;
	}

	/**
	 * Parses the data for a single departure.
	 * 
	 * @param jsonObject
	 * @throws JSONException
	 */
	public static Departure getDeparture(JSONObject jsonObject)
			throws JSONException {
		// The icon, label, time, timestamp, both sort indexes and the line object are required.
		// Missing any of them throws JSONException to the caller. All other keys default through
		// opt methods.
		Departure departure = new Departure(); 

		departure.setVehicleName(jsonObject.optString(DEPARTURE_VEHICLE_NAME));
		departure.setColor(jsonObject.optString(DEPARTURE_COLOR));
		departure.setIcon(jsonObject.getString(DEPARTURE_ICON));
		departure.setLabel(jsonObject.getString(DEPARTURE_LABEL));
		departure.setVia(jsonObject.optString(DEPARTURE_VIA));
		departure.setPlatform(jsonObject.optString(DEPARTURE_PLATFORM));
		departure.setProjectedTime(jsonObject
				.optString(DEPARTURE_PROJECTED_TIME));
		departure.setTime(jsonObject.getString(DEPARTURE_TIME));
		departure.setTimeStamp(jsonObject.getString(DEPARTURE_TIMESTAMP));
		departure.setHasProjectedTime(jsonObject.optBoolean(
				DEPARTURE_HAS_PROJECTED_TIME, false));
		departure.setTimeDiff(jsonObject.optString(DEPARTURE_TIME_DIFF));
		departure.setTimeDiffValue(JSONUtil.getOptInteger(jsonObject,
				DEPARTURE_TIME_DIFF_VALUE));
		departure.setShortName(jsonObject.optString(DEPARTURE_SHORTNAME));
		departure.setSortIndexScheduledTime(jsonObject
				.getInt(DEPARTURE_SORT_INDEX_SCHEDULED_TIME));
		departure.setSortIndexProjectedTime(jsonObject
				.getInt(DEPARTURE_SORT_INDEX_PROJECTED_TIME));
		departure.setInfoMessages(InfoMessageJSONParser
				.getInfoMessages(jsonObject.optJSONArray(DEPARTURE_INFO_MESSAGES)));
		departure.setDisabled(jsonObject.optBoolean(DEPARTURE_DISABLED, false));
		// LineJSONParser in turn requires hexcolor and lineID inside the line object.
		departure.setLine(LineJSONParser.getLineObject(jsonObject.getJSONObject(DEPARTURE_LINE)));

		return departure;
	}

	/**
	 * A null array gives an empty list.
	 */
	private static List<String> getStringArray(JSONArray jsonArray)
			throws JSONException {
		List<String> result = new ArrayList<String>();

		if (jsonArray != null) {
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				result.add(jsonArray.getString(i));
			}
		}

		return result;
	}

	private static DateTime parseDate(String stringDate) {
		// A new formatter is built for each call from the fixed pattern.
		DateTimeFormatter fmt = DateTimeFormat.forPattern(DATE_FORMAT);
		return fmt.parseDateTime(stringDate);
	}
}
