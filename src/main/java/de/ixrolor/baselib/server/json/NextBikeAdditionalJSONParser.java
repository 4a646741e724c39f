/*
 * Turns a bike-station JSON object into extra info: the available-bikes text, a list of bike IDs
 * and a floating flag. Every key is optional, and absent values fall back to an empty string, an
 * empty list and false.
 */
package de.ixrolor.baselib.server.json;

import de.ixrolor.baselib.logic.objects.NextBikeAdditionalInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NextBikeAdditionalJSONParser {
	/**************************************************
	 * 
	 * constants
	 * 
	 **************************************************/
	private static final String KEY_AVAILABLE_BIKES = "availableBikes";
	private static final String KEY_BIKE_IDS = "bikeIds";
	private static final String KEY_BIKE_FLOATING = "floatingBike";
	
	
	/**************************************************
	 * 
	 * API 
	 * 
	 **************************************************/
	public static NextBikeAdditionalInfo getAddtionalInfo(JSONObject json) throws JSONException {
		if (json == null)
			return null;
		
		NextBikeAdditionalInfo info = new NextBikeAdditionalInfo();
		// optString turns a non-string value into text, so a number such as 3 is stored as "3".
		info.setAdditionalInformation(json.optString(KEY_AVAILABLE_BIKES));
		info.setBikeIds(getBikeIds(json.optJSONArray(KEY_BIKE_IDS)));
		info.setIsFloating(json.optBoolean(KEY_BIKE_FLOATING, false));
		return info;
	}
	
	
	/**************************************************
	 * 
	 * private parsing methods 
	 * 
	 **************************************************/
	private static ArrayList<String> getBikeIds(JSONArray jArray) throws JSONException {
		ArrayList<String> list = new ArrayList<String>();
		// A null array, from a missing or non-array key, gives an empty list, never null.
		if (jArray != null) {
			for (int i = 0; i < jArray.length(); i++) {
				String tmpId = (String) jArray.get(i);
				list.add(tmpId);
			}
		}
		return list;
	}
	
	
}
