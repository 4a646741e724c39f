/*
 * Parses cancel replies into TaxiCancelResultTransfer objects. Each reply always yields a message
 * id, and it yields a failure only when the server sent a failure object.
 */
package de.ixrolor.leipzigmobil.objects.taxi;

import de.ixrolor.leipzigmobil.server.taxi.TaxiFailureTransfer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelResultTransferParser {

	/**
	 * Null or empty input gives an empty list. One bad element throws and discards the rest.
	 */
	public static ArrayList<TaxiCancelResultTransfer> getTaxiCancelTransferList(JSONArray jsonArray) throws JSONException {
		ArrayList<TaxiCancelResultTransfer> list = new ArrayList<>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				TaxiCancelResultTransfer cancelResultTransfer = getCancelResultTransfer(jsonArray.getJSONObject(i));
				list.add(cancelResultTransfer);
			}
		}
		return list;
	}

	public static TaxiCancelResultTransfer getCancelResultTransfer(JSONObject json) throws JSONException {

		TaxiCancelResultTransfer taxiCancelResultTransfer = new TaxiCancelResultTransfer();
		// messageId is read first and is required on every path, unlike booking replies, where a
		// failure skips it.
		taxiCancelResultTransfer.setMessageId(json.getInt("messageId"));
		if (json.has("failure") && json.optJSONObject("failure")!= null) {
			JSONObject failureObject = json.getJSONObject("failure");
			TaxiFailureTransfer taxiFailureTransfer = new TaxiFailureTransfer(failureObject);
			taxiCancelResultTransfer.setFailureTransfer(taxiFailureTransfer);

		}
		return taxiCancelResultTransfer;
	}
}
