package de.ixrolor.baselib.navigation.types.objects;

import de.tormetra.tafdroid.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extension of  BaseStationData for the station from which the connection
 * request was made.
 */
public class RequestStationData extends BaseStationData{

	private static final String LOG_TAG = "UpdateTracking";

	/**
	 * The key for retrieving the request time from a JSONObject.
	 */
	protected static final String JSON_REQUEST_TIME = "requestTime";

	/**
	 * The key for retrieving the estimated departure delay of the
	 * service from the station from a JSONObject.
	 */
	protected static final String JSON_REQUEST_DELAY = "requestDelay";

	/**
	 * The key for retrieving whether the user already started his / her journey.
	 */
	protected static final String JSON_IS_DRIVING = "driving";

	/**
	 * The request time.
	 */
	private Long requestTime;

	/**
	 * Estimated departure delay of the
	 * service from the station.
	 */
	private Long requestDelay;

	/**
	 * Whether the user is driving.
	 */
	private Boolean isDriving;

	/**
	 * Creates a new RequestStationData instance from the given JSONObject.
	 *	
	 * @param jobject the JSONObject to parse.
	 * @throws JSONException if the input cannot be parsed to a valid object.
	 */
	public RequestStationData(JSONObject jobject) throws JSONException {
		super(jobject);
		// An unparsable time is logged and left null instead of throwing.
		this.requestTime = jobject.isNull(JSON_REQUEST_TIME)
				? null : parseTime(jobject.getString(JSON_REQUEST_TIME));
		// Scaled by 1000 like the base delays, so 60 becomes 60000.
		this.requestDelay = jobject.isNull(JSON_REQUEST_DELAY)
				? null : jobject.getLong(JSON_REQUEST_DELAY) * 1000;
		this.isDriving = jobject.isNull(JSON_IS_DRIVING)
				? null : jobject.getBoolean(JSON_IS_DRIVING);
	}


	/**
	 * Returns the requestTime attribute.
	 *
	 * @return the requestTime.
	 */
	public Long getTime() { return this.requestTime; }

	/**
	 * The requestDelay getter.
	 *
	 * @return the requestDelay.
	 */
	public Long getRequestDelay() { return this.requestDelay; }

	/**
	 * The requestDelay setter.
	 *
	 * @param delay the delay to set.
	 */
	public void setRequestDelay(Long delay){this.requestDelay = delay;	}

	/**
	 * The isDriving getter.
	 *
	 * @return true if the user is driving.
	 */
	public Boolean getIsDriving() { return this.isDriving; }

	/**
	 * The isDriving setter.
	 *
	 * @param isDriving the isDriving flag to set.
	 */
	public void setIsDriving(Boolean isDriving){this.isDriving = isDriving;}

	@Override
	public Long getDepartureDelay() {
		// A request delay, when present, overrides the operator estimate for both departure and
		// arrival.
		return this.requestDelay != null ? this.requestDelay : this.operatorDepartureDelay;
	}

	@Override
	public Long getArrivalDelay(){
		return this.requestDelay != null ? this.requestDelay : this.operatorArrivalDelay;
	}

	/**
	 * Parses the time string to a Long.
	 *
	 * @param timeString the string to parse.
	 * @return the Long value, or null if the string cannot be parsed.
	 */
	private Long parseTime(String timeString){
		Long result = null;
		try {
			// A new format is created on each call because SimpleDateFormat is not thread-safe.
			// The pattern has minute precision, so seconds are always zero. The text is read in
			// the device's default time zone, so "10:30" means local 10:30 and gives different
			// instants in different zones.
			SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			dateFormatLocal.setTimeZone(TimeZone.getDefault());
			// parse reads from the start of the string and may accept trailing text after the
			// minutes.
			result = dateFormatLocal.parse(timeString).getTime();
		} catch (ParseException e) {
			Log.e(LOG_TAG, "Failed to parse time string: " + timeString, e);
		}
		return result;
	}
}
