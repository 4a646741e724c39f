/*
 * Builds extra info for a mobility point from JSON, holding up to three station POIs: bike,
 * car-sharing and taxi. Each key is read with optJSONObject, so a missing key or a non-object
 * value gives null, and the matching helper then returns a null station without calling
 * SearchLocationJSONParser.getPOI. A JSONException raised inside getPOI is not caught here and
 * reaches the caller.
 */
package de.ixrolor.baselib.server.json;

import de.ixrolor.baselib.logic.objects.MobiPointAdditionalInfo;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;

import org.json.JSONException;
import org.json.JSONObject;

public class MobiPointAdditionalJSONParser {
	// keys
	private static final String KEY_NEXT_BIKE = "nextBikeStation";
	private static final String KEY_TAXI = "taxiStation";
	private static final String KEY_TEILAUTO = "teilAutoStation";

	
	public static MobiPointAdditionalInfo getAddtionalInfo(JSONObject jsonObject) throws JSONException {
		// Null input gives null; otherwise a new object is returned even when all three stations
		// are null.
		if (jsonObject == null)
			return null;
		
		MobiPointAdditionalInfo info = new MobiPointAdditionalInfo();
		info.setNextBikeStation(getNextBikeStation(jsonObject.optJSONObject(KEY_NEXT_BIKE)));
		info.setTeilAutoStation(getTeilAutoStation(jsonObject.optJSONObject(KEY_TEILAUTO)));
		info.setTaxiStation(getTaxiStation(jsonObject.optJSONObject(KEY_TAXI)));
		return info;
	}
	
	
	/************************************************
	 * 
	 *  PARSER METHODS 
	 *  
	 ************************************************/
	private static SearchPoi getNextBikeStation(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null)
			return null;
		
		return SearchLocationJSONParser.getPOI(jsonObject);
	}
	
	private static SearchPoi getTeilAutoStation(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null)
			return null;
		
		return SearchLocationJSONParser.getPOI(jsonObject);
	}
	
	private static SearchPoi getTaxiStation(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null)
			return null;
		
		return SearchLocationJSONParser.getPOI(jsonObject);
	}

	
}
