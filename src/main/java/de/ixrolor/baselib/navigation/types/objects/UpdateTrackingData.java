package de.ixrolor.baselib.navigation.types.objects;

import android.text.TextUtils;

import de.tormetra.tafdroid.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Container for the response of the update tracking call.
 */
public class UpdateTrackingData {

	private static final String LOG_TAG = "UPDATETRACKINGDATA";

	private static final String JSON_MISSED_DEPARTURE_DELAY		= "missedDepartureDelay";
	private static final String JSON_MISSED_TRANSFER_STATION_ID	= "missedTransferStationID";
	private static final String JSON_ARRIVAL_DELAY				= "arrivalDelay";
	private static final String JSON_DEPARTURE_DELAY				= "departureDelay";
	private static final String JSON_CONNECTION_REPORTS 			= "reports";
	private static final String JSON_STATION_ID 				= "stationID";
	private static final String JSON_REQUEST_STATION 			= "requestStation";
	private static final String JSON_CHANGE_STATIONS 			= "changeStations";
	private static final String JSON_TRANSFER_DEPARTURE_DELAY	= "transferDepartureDelay";

	/**
	 * Contains the json String.
	 */
	private String jsonString;

	/**
	 * The station Id identifying this instance's
	 * station within the route.
	 */
	private final String stationID;

	/**
	 * The estimated arrival delay in milliseconds.
	 */
	private final Long arrivalDelay;

	/**
	 * The estimated departure delay in milliseconds.
	 */
	private final Long departureDelay;

	/**
	 * The estimated delay in milliseconds for departure
	 * of a potential service the user has arrived with
	 * leading from this station.
	 */
	private final Long transferDepartureDelay;

	/**
	 * Data representing the station of the original request,
	 * i.e. the starting point for the calculation.
	 */
	private RequestStationData requestStation;

	/**
	 * Data representing the stations attached the connection
	 * that has to be updated.
	 */
	private List<ChangeStationData> changeStations;

	/**
	 * Container of connection reports.
	 */
	private final ReportMap reports;

	/**
	 * Contains the station IDs of stations on the path
	 * with a missed transfer(s).
	 */
	private final List<String> stationsAtRiskIDs;

	/**
	 * Creates a new UpdateTrackingData instance from the given JSON string.
	 *
	 * @param jsonString the string to parse.
	 * @throws JSONException if the passed String is no valid JSON representation
	 * of an UpdateTrackingData instance.
	 */
	public UpdateTrackingData(String jsonString) throws JSONException {
		this.jsonString = jsonString;
		JSONObject jsonData = new JSONObject(jsonString);
		// stationID is the only required key; a missing one throws JSONException.
		this.stationID = jsonData.getString(JSON_STATION_ID);
		String missedTransferStationID = jsonData.optString(JSON_MISSED_TRANSFER_STATION_ID);
		// Delays are scaled by 1000 to milliseconds, so 120 becomes 120000. An absent key gives
		// null.
		this.arrivalDelay = jsonData.has(JSON_ARRIVAL_DELAY) ? Long.valueOf(jsonData.getInt(JSON_ARRIVAL_DELAY) * 1000): null;
		this.departureDelay = jsonData.has(JSON_DEPARTURE_DELAY) ? Long.valueOf(jsonData.getInt(JSON_DEPARTURE_DELAY) * 1000): null;
		// A missed-departure delay takes precedence; transferDepartureDelay is read only when it
		// is absent.
		if (jsonData.has(JSON_MISSED_DEPARTURE_DELAY)) {
			this.transferDepartureDelay = (long) (jsonData.getInt(JSON_MISSED_DEPARTURE_DELAY) * 1000);
		} else {
			this.transferDepartureDelay = jsonData.has(JSON_TRANSFER_DEPARTURE_DELAY) ? Long.valueOf(jsonData.getInt(JSON_TRANSFER_DEPARTURE_DELAY) * 1000): null;
		}

		JSONObject jsonRequestStation = jsonData.optJSONObject(JSON_REQUEST_STATION);
		// The presence of a request station decides how stations at risk are found and how
		// refersToSameStation compares.
		this.requestStation = jsonRequestStation != null ?
				new RequestStationData(jsonRequestStation) : null;

		JSONArray jsonChangeStations = jsonData.optJSONArray(JSON_CHANGE_STATIONS);
		// Without the array, changeStations stays null rather than empty.
		if(jsonChangeStations != null){
			this.changeStations = new ArrayList<>();
			for(int i=0; i < jsonChangeStations.length(); i++) {
				ChangeStationData change = new ChangeStationData(jsonChangeStations.getJSONObject(i));
				changeStations.add(change);
			}
		}

		// Unlike ReportMap.parseReports, one malformed report here aborts the whole constructor.
		JSONArray jsonReports = jsonData.optJSONArray(JSON_CONNECTION_REPORTS);
		this.reports = new ReportMap();
		if(jsonReports != null) {
			for(int i = 0; i < jsonReports.length(); i++) {
				Report report = new Report();
				report.parse(jsonReports.getJSONObject(i));
				this.reports.updateReport(report);
			}
		}

		// Without a request station the list holds the missed-transfer id, if the response names
		// one, so hasMissedTransferStationID then returns true.
		this.stationsAtRiskIDs = new ArrayList<String>();
		if(this.requestStation == null) {
			if(!TextUtils.isEmpty(missedTransferStationID))
				this.stationsAtRiskIDs.add(missedTransferStationID);
		} else {
			// This must run after changeStations is filled, because it reads that list.
			this.findStationsAtRiskIDs();
		}
	}

	/**
	 * The stationID getter.
	 *
	 * @return the stationID.
	 */
	public String getStationID(){return this.stationID;	}

	/**
	 * The missedTransfer getter.
	 *
	 * @return true if the user needs to change his travel plans.
	 */
	public boolean hasMissedTransferStationID(){
		// Any entry counts, whatever its id.
		return this.stationsAtRiskIDs != null && this.stationsAtRiskIDs.size() > 0;
	}

	/**
	 * The stationsAtRiskIDs getter.
	 *
	 * @return the stationsAtRiskIDs.
	 */
	public List<String> getStationsAtRiskIDs() { return this.stationsAtRiskIDs; }

	/**
	 * The arrivalDelay getter.
	 *
	 * @return the arrivalDelay.
	 */
	public Long getArrivalDelay() { return this.arrivalDelay;	}

	/**
	 * The departureDelay getter.
	 *
	 * @return the departureDelay.
	 */
	public Long getDepartureDelay() { return this.departureDelay;	}

	/**
	 * The transferDepartureDelay getter.
	 *
	 * @return the transferDepartureDelay.
	 */
	public Long getTransferDepartureDelay() { return this.transferDepartureDelay; }

	/**
	 * The reports getter.
	 *
	 * @return the reports.
	 */
	public ReportMap getReports() { return this.reports;	}

	/**
	 * The requestStation getter.
	 *
	 * @return the requestStation.
	 */
	public RequestStationData getRequestStation() {return this.requestStation; 	}

	/**
	 * The requestStation setter.
	 *
	 * @param requestStation the requestStation to set.
	 */
	public void setRequestStation(RequestStationData requestStation) {
		this.requestStation = requestStation;
	}

	/**
	 * The changeStations getter.
	 *
	 * @return the changeStations.
	 */
	public List<ChangeStationData> getChangeStations() {
		return this.changeStations;
	}

	/**
	 * The changeStations setter.
	 *
	 * @param changeStations the changeStations to set.
	 */
	public void setChangeStations(List<ChangeStationData> changeStations){
		this.changeStations = changeStations;
	}

	/**
	 * The jsonString getter.
	 *
	 * @return the jsonString.
	 */
	public String getJsonString() {
		return jsonString;
	}

	/**
	 * The jsonString setter.
	 *
	 * @param jsonString the jsonString to set.
	 */
	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	/**
	 * Finds all stations in a route that are attached
	 * to a connection with missed transfer.
	 */
	private synchronized void findStationsAtRiskIDs(){
		// Cleared first so repeated calls do not duplicate ids.
		this.stationsAtRiskIDs.clear();
		if(this.changeStations == null || this.changeStations.isEmpty()){
			return;
		} else {
			for(ChangeStationData csd : this.changeStations){
				// A null flag counts as not at risk.
				if(csd.getIsAtRisk() != null && csd.getIsAtRisk()){
					Log.v(LOG_TAG, "Add " + csd.getStableIdent() + " to stationsAtRiskIDs");
					this.stationsAtRiskIDs.add(csd.getStableIdent());
				}
			}
		}
	}

	/**
	 * Check for equality of the station ids
	 * and request times where appropriate.
	 *
	 * @param data the UpdateTrackingData to compare to.
	 * @return true if the two instances refer to the same station.
	 */
	public boolean refersToSameStation(UpdateTrackingData data){
		boolean result = false;
		// Without a request station only the station ids are compared. Otherwise the request
		// station ids must match, and so must the request times, where two null times count as
		// equal.
		if(this.requestStation == null) {
			result = this.getStationID().equals(data.getStationID());
		} else {
			if(data.getRequestStation() != null && this.requestStation.getStableIdent().equals(data.getRequestStation().getStableIdent())){
				if(this.requestStation.getTime() == null){
					result =  data.getRequestStation().getTime() == null ? true : false;
				} else {
					result= this.requestStation.getTime().equals(data.getRequestStation().getTime()) ? true : false;
				}
			}
		}
		return result;
	}
}
