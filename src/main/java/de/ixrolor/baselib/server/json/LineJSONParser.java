/*
 * Turns line JSON into Line objects. getLines applies getLineObject to each array element, in
 * order.
 */
package de.ixrolor.baselib.server.json;

import de.ixrolor.baselib.logic.objects.Line;
import de.ixrolor.baselib.logic.objects.LineType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineJSONParser {

	private static final String KEY_ELEMENT_ID = "elementID";
	private static final String KEY_LINE_TYPE = "lineType";
	private static final String KEY_COMPANY = "company";
	private static final String KEY_ICON = "icon";
	private static final String KEY_LINE_ID = "lineID";
	private static final String KEY_LINE_RESOURCE_ID = "resourceID";
	private static final String KEY_HEXCOLOR = "hexcolor";
	
	/**
	 * A null object gives an empty Line instead of throwing.
	 */
	public static Line getLineObject(JSONObject jsonObject) throws JSONException {
		Line line = new Line();
		if(jsonObject != null) {
			line.setCompany(jsonObject.optString(KEY_COMPANY));
			// When elementID is absent, optLong gives 0.
			line.setElementID(jsonObject.optLong(KEY_ELEMENT_ID));
			// hexcolor and lineID are required and throw JSONException when missing.
			line.setHexcolor(jsonObject.getString(KEY_HEXCOLOR));
			
			line.setIcon(jsonObject.optString(KEY_ICON));
			line.setLineID(jsonObject.getString(KEY_LINE_ID));
			// An unknown lineType value falls back to UNKNOWN. A missing key still throws
			// JSONException, because only IllegalArgumentException is caught here.
			try{
				line.setLineType(LineType.valueOf(jsonObject.getString(KEY_LINE_TYPE)));
			} catch(IllegalArgumentException e) {
				line.setLineType(LineType.UNKNOWN);
			}
			line.setResourceID(jsonObject.optString(KEY_LINE_RESOURCE_ID));
		}
		
		return line;
	}

	/**
	 * A null array gives an empty list. Any failing element throws, and no partial list is
	 * returned.
	 */
	public static ArrayList<Line> getLines(JSONArray jsonArray) throws JSONException {
		ArrayList<Line> lines = new ArrayList<Line>();
		
		if(jsonArray != null) {
			for(int i = 0 ; i < jsonArray.length() ; i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				Line tmpLine = getLineObject(json);
				
				lines.add(tmpLine);
			}
		}
		
		return lines;
	}
}
