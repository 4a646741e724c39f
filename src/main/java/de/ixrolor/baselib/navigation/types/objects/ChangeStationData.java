package de.ixrolor.baselib.navigation.types.objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extension of BaseStationData for change stations attached to a connection
 * that has to be updated, thus containing additional information regarding
 * risk.
 */
public class ChangeStationData extends BaseStationData{


	/**
	 * The key for retrieving whether a connection is at risk from a JSONObject.
	 */
	protected static final String JSON_IS_AT_RISK	= "atRisk";

	/**
	 * Whether the connection is at risk.
	 */
	private Boolean  isAtRisk;

	/**
	 * Constructs the ChangeStationData instance from the given JSONObject.
	 *
	 * @param jobject the JSONObject to parse.
	 * @throws JSONException if the JSONObject does not contain fields for all attributes of
	 * a ChangeStationData.
	 */
	public ChangeStationData(JSONObject jobject) throws JSONException {
		// The base constructor reads the id and the delays first.
		super(jobject);
		// An absent key or JSON null leaves the flag null, which findStationsAtRiskIDs treats as
		// not at risk.
		this.isAtRisk = jobject.isNull(JSON_IS_AT_RISK)
				? null : jobject.getBoolean(JSON_IS_AT_RISK);
	}

	/**
	 * The isAtRisk getter.
	 *
	 * @return whether the connection is at risk.
	 */
	public Boolean getIsAtRisk(){ return this.isAtRisk; }

	/**
	 * The isAtRisk setter.
	 *
	 * @param isAtRisk whether the connection is at risk.
	 */
	public void setIsAtRisk(Boolean isAtRisk){
		this.isAtRisk = isAtRisk;
	}
}
