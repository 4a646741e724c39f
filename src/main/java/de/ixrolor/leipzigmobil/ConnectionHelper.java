/*
 * Picks the booking data for a journey connection from its sections. For a bike section it parses
 * the departure station's JSON extra info, for a car section it builds a SearchPoi holding the
 * parsed car-sharing info, and for a taxi section it builds a SearchPoi from the stations. The
 * result's type varies by section, so callers must check it.
 */
package de.ixrolor.leipzigmobil;

import android.text.TextUtils;

import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.Section;
import de.ixrolor.baselib.logic.objects.Station;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoAdditionalInfo;
import de.ixrolor.baselib.server.json.NextBikeAdditionalJSONParser;
import de.ixrolor.baselib.server.json.TeilAutoAdditionalJSONParser;
import de.tormetra.tafdroid.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionHelper {

	private static final String LOG_TAG = "ConnectionHelper";
	
	/**
	 * Returns the information which should be used to order, if any exists.
	 * Only the first bike, car or taxi section is considered.
	 */
	public static Object getOrderInfo(ConnectionObject connection) {
		Object result = null;

		if (connection != null && connection.getSections() != null
				&& !connection.getSections().isEmpty()) {
			// Sections of other types are skipped, and the first BIKE, CAR or TAXI section ends
			// the loop whether or not it yields a result. For sections WALK, CAR, BIKE, the CAR
			// section decides and the BIKE section is never read.
			for (Section section : connection.getSections()) {
				String sectionType = section.getSectionType();

				if (sectionType.equals("BIKE")) {
					Station station = section.getDepartureStation();
					String additionalInfo = null;
					if (station != null) {
						additionalInfo = station.getAdditionalInfo();
					}
					if (additionalInfo != null) {
						try {
							result = NextBikeAdditionalJSONParser
									.getAddtionalInfo(new JSONObject(
											additionalInfo));
						} catch (JSONException e) {
							// Malformed JSON is logged and leaves the result null.
							Log.e(LOG_TAG, "Failed to parse additional info", e);
						}
					}

					// FIXME remove this check to support multiple bike section
					// in one connection
					break;
				} else if (sectionType.equals("CAR")) {
					Station station = section.getDepartureStation();
					String additionalInfo = null;
					if (station != null) {
						additionalInfo = station.getAdditionalInfo();
					}
					// Empty or missing extra info ends the search with a null result.
					if (TextUtils.isEmpty(additionalInfo))
						break;

					try {
						TeilAutoAdditionalInfo transfer = TeilAutoAdditionalJSONParser
								.getAddtionalInfo(new JSONObject(additionalInfo));

						// The SearchPoi keeps both the raw JSON string and its parsed form, with
						// the name from the station and the id and city from the parsed info.
						SearchPoi poi = new SearchPoi();
						poi.setName(station.getName());
						poi.setId(transfer.getStationId());
						poi.setCity(transfer.getCity().getName());
						poi.setAdditionalInfo(additionalInfo);
						poi.setAdditionalInfoTransfer(transfer);
						result = poi;
					} catch (JSONException e) {
						Log.e(LOG_TAG, "Failed to parse additional info", e);
					}

					// FIXME remove this check to support multiple car
					// sections in one connection
					break;
				} else if (sectionType.equals("TAXI")) {
					Station departure = section.getDepartureStation();
					Station arrival = section.getArrivalStation();

					SearchPoi poi1 = new SearchPoi();
					poi1.setName(departure.getName());
					poi1.setLatitude(departure.getLatitude());
					poi1.setLongitude(departure.getLongitude());

					poi1.setName(arrival.getName());
					poi1.setLatitude(arrival.getLatitude());
					poi1.setLongitude(arrival.getLongitude());

					result = poi1;
					break;
				}
			}
		}

		return result;
	}
}
