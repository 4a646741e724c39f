/*
 * Turns a JSON array of cookie objects into a list of CookieTransfer values, one per element, in
 * array order.
 */
package de.ixrolor.baselib.server.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookieTransferParser {
	private static final String KEY_NAME = "name";
	private static final String KEY_VALUE = "value";
	private static final String KEY_DOMAIN = "domain";
	private static final String KEY_PATH = "path";

	public static ArrayList<CookieTransfer> getCookieTransfers(
			JSONArray jsonArray) throws JSONException {
		ArrayList<CookieTransfer> cookies = new ArrayList<CookieTransfer>();

		// A null array gives an empty list. A bad element throws, so the whole call fails and no
		// partial list is returned.
		if (jsonArray != null)
			for (int i = 0; i < jsonArray.length(); i++) {
				cookies.add(getCookieTransfer(jsonArray.getJSONObject(i)));
			}

		return cookies;
	}

	/**
	 * All four keys are required. getString throws JSONException when any of them is missing.
	 */
	public static CookieTransfer getCookieTransfer(JSONObject jsonObject)
			throws JSONException {

		CookieTransfer result = new CookieTransfer();

		result.setName(jsonObject.getString(KEY_NAME));
		result.setValue(jsonObject.getString(KEY_VALUE));
		result.setPath(jsonObject.getString(KEY_PATH));
		result.setDomain(jsonObject.getString(KEY_DOMAIN));

		return result;
	}
}
