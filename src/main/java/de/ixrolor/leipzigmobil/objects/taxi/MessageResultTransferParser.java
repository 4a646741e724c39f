/*
 * Parses message replies into TaxiMessageResultTransfer objects, of which only the message id is
 * read. Null or empty input gives an empty list.
 */
package de.ixrolor.leipzigmobil.objects.taxi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageResultTransferParser extends AvailableTaxiTransferParser{

	private static final String KEY_MESSAGE_ID = "messageId";

	public static ArrayList<TaxiMessageResultTransfer> getTaxiMessageTransferList(JSONArray jsonArray) throws JSONException {
		ArrayList<TaxiMessageResultTransfer> list = new ArrayList<>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				TaxiMessageResultTransfer messageResultTransfer = getMessageResultTransfer(jsonArray.getJSONObject(i));
				list.add(messageResultTransfer);
			}
		}
		return list;
	}

	/**
	 * Any other keys in the reply are ignored. getInt throws when messageId is missing or cannot
	 * be read as an integer.
	 */
	public static TaxiMessageResultTransfer getMessageResultTransfer(JSONObject json) throws JSONException {

		TaxiMessageResultTransfer messageResultTransfer = new TaxiMessageResultTransfer();
		messageResultTransfer.setMessageId(json.getInt(KEY_MESSAGE_ID));


		return messageResultTransfer;
	}


}
