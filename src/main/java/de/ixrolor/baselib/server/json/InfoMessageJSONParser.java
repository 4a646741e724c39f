/*
 * Turns an info-message JSON array into an InfoMessages object. It keeps the raw array and adds
 * one typed message per element, mapping type strings through getInfoMessageType.
 */
package de.ixrolor.baselib.server.json;

import de.ixrolor.baselib.logic.objects.InfoMessages;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoMessageJSONParser {

	private static final String KEY_INFO_MESSAGE_TEXT = "message";
	private static final String KEY_INFO_MESSAGE_TYPE = "type";
	
	public static final String TYPE_ID = "ID";
	public static final String TYPE_GEO = "GEO";

	public static InfoMessages getInfoMessages(JSONArray jsonArray) throws JSONException {
		InfoMessages result;
		
		// Unlike the list parsers next to it, a null array gives null rather than an empty result,
		// so callers must check for null.
		if(jsonArray == null) {
			result = null;
		} else {
			result = new InfoMessages();
			result.setJsonArray(jsonArray);
			// Messages are added to the list returned by the result, and nothing else stores them.
			ArrayList<InfoMessages.InfoMessage> messages = result.getInfoMessages();
			
			for(int i = 0 ; i < jsonArray.length() ; i++) {
				InfoMessages.InfoMessage message = new InfoMessages.InfoMessage();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Both type and message are required. A missing one throws JSONException to the
				// caller.
				message.setType(getInfoMessageType(jsonObject.getString(KEY_INFO_MESSAGE_TYPE)));
				message.setMessage(jsonObject.getString(KEY_INFO_MESSAGE_TEXT));
				
				messages.add(message);
			}
		}
		
		return result;
	}

	private static InfoMessages.MessageType getInfoMessageType(
			String messageTypeString) {
		InfoMessages.MessageType result;
		try {
			// An unknown or differently cased type is logged and treated as INFO instead of
			// failing the parse.
			result = InfoMessages.MessageType.valueOf(messageTypeString);
		} catch(IllegalArgumentException e) {
			Log.e("JSON", "Unknown info message type: " + messageTypeString);
			result = InfoMessages.MessageType.INFO;
		}
		
		return result;
	}
}
