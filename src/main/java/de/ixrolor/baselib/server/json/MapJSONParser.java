/*
 * Turns a JSON array of map objects into Map values, one per element, in array order.
 */
package de.ixrolor.baselib.server.json;

import de.ixrolor.baselib.logic.objects.Map;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapJSONParser {

	public static ArrayList<Map> getMaps(JSONArray jsonArray)
			throws JSONException {
		ArrayList<Map> maps = new ArrayList<Map>();
		
		// A null array gives an empty list.
		if(jsonArray != null) {
			for(int i = 0 ; i< jsonArray.length() ; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map map = new Map();
				
				// Every key except pdfURI is required. A missing one throws JSONException and
				// fails the whole list.
				map.setElementID(jsonObject.getString("elementID"));
				map.setName(jsonObject.getString("name"));
				map.setResourceURI(jsonObject.getString("resourceURI"));
				map.setShortName(jsonObject.getString("shortName"));
				// The tilesetsURI key is stored as the tile base URI.
				map.setTileBaseURI(jsonObject.getString("tilesetsURI"));
				map.setPdfURI(jsonObject.optString("pdfURI"));
				
				maps.add(map);
			}
		}
		
		return maps;
	}

}
