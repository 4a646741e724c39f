package de.ixrolor.baselib.navigation.types.objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class for station data that carry information about (real)
 * time points.
 */
public abstract class BaseStationData {

	/**
	 * The key for retrieving the assigned station id from a JSONObject.
	 */
	protected static final String JSON_STABLE_ID = "stableIdent";

	/**
	 * The key for retrieving operator estimated departure delays from a JSONObject.
	 */
	protected static final String JSON_OPERATOR_DEPARTURE_DELAY = "operatorDepartureDelay";

	/**
	 * The key for retrieving the operator estimated arrival delays from a JSONObject.
	 */
	protected static final String JSON_OPERATOR_ARRIVAL_DELAY = "operatorArrivalDelay";

	/**
	 * The station id.
	 */
	private String stableIdent;

	/**
	 * The departure delay as estimated by the operator.
	 */
	protected Long	operatorDepartureDelay;

	/**
	 * The arrival delay as estimated by the operator.
	 */
	protected Long	operatorArrivalDelay;

	/**
	 * Creates a new BaseStationData instance from the given JSONObject.
	 *
	 * @param jsonObject the JSONObject to parse.
	 * @throws JSONException if the input cannot be parsed to a valid object.
	 */
	public BaseStationData(JSONObject jsonObject) throws JSONException {
		// The station id is optional; an absent key leaves it null.
		this.stableIdent = jsonObject.has(JSON_STABLE_ID)
				? jsonObject.getString(JSON_STABLE_ID) : null;
				// Delays are scaled by 1000 to milliseconds, so 90 becomes 90000. A missing key or
				// JSON null leaves the delay null rather than zero, so "no estimate" stays
				// distinct from "on time".
				this.operatorDepartureDelay = jsonObject.isNull(JSON_OPERATOR_DEPARTURE_DELAY)
						? null : jsonObject.getLong(JSON_OPERATOR_DEPARTURE_DELAY) * 1000;
				this.operatorArrivalDelay = jsonObject.isNull(JSON_OPERATOR_ARRIVAL_DELAY)
						? null : jsonObject.getLong(JSON_OPERATOR_ARRIVAL_DELAY) * 1000;
	}

	/**
	 * The station id getter.
	 *
	 * @return the station id.
	 */
	public String getStableIdent() { return this.stableIdent; }

	/**
	 * The station id setter.
	 *
	 * @param stableIdent the station id to set.
	 */
	public void setStableIdent(final String stableIdent){ this.stableIdent = stableIdent; }

	/**
	 * The departure delay getter.
	 *
	 * @return the departure delay.
	 */
	public Long getOperatorDepartureDelay() { return this.operatorDepartureDelay; }

	/**
	 * The departure delay setter.
	 *
	 * @param operatorDepartureDelay the departure delay to set.
	 */
	public void setOperatorDepartureDelay(final Long operatorDepartureDelay) {
		// Stored as given without scaling, so the value must already be in milliseconds.
		this.operatorDepartureDelay = operatorDepartureDelay;
	}

	/**
	 * The arrival delay getter.
	 *
	 * @return the arrival delay.
	 */
	public Long getOperatorArrivalDelay() { return this.operatorArrivalDelay; }

	/**
	 * The arrival delay setter.
	 *
	 * @param operatorArrivalDelay the arrival delay to set.
	 */
	public void setOperatorArrivalDelay(final Long operatorArrivalDelay) {
		// Stored as given without scaling, so the value must already be in milliseconds.
		this.operatorArrivalDelay = operatorArrivalDelay;
	}

	/**
	 * Returns the arrival delay of the station data. This may be overridden by child classes.
	 *
	 * @return the arrival delay.
	 */
	public Long getArrivalDelay(){ return this.operatorArrivalDelay; }

	/**
	 * Returns the departure delay of the station data. This may be overridden by child classes.
	 *
	 * @return the departure delay.
	 */
	public Long getDepartureDelay(){ return this.operatorDepartureDelay; }
}
