package de.ixrolor.baselib.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mobile network provider that supports billing through the phone bill (an entry of GET
 * supportedproviders). Its id is what a user profile and a payment activation store as
 * "providerID"; the operator is the network operator name the identification reports.
 *
 * Not related to transfer.modules.charging.transfer.Provider, which describes the operator of a
 * charging station.
 */
public class Provider {

	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_OPERATOR = "operator";

	private String id;
	private String name;
	private String operator;

	public Provider() {
	}

	/**
	 * Fills the provider from its JSON object. id and name are required; a missing operator
	 * becomes "".
	 *
	 * @param json the provider object, must not be null
	 * @throws JSONException if id or name is missing
	 */
	public void init(JSONObject json) throws JSONException {
		this.id = json.getString(KEY_ID);
		this.name = json.getString(KEY_NAME);
		this.operator = json.optString(KEY_OPERATOR);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getOperator() {
		return operator;
	}
}
