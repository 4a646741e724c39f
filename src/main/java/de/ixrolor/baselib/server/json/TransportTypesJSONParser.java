/*
 * Converts a JSON array of transport type objects into TransportType instances, one per element in
 * array order. Parsing of each nested icon object is left to the Icon constructor.
 */
package de.ixrolor.baselib.server.json;

import de.ixrolor.baselib.logic.objects.Icon;
import de.ixrolor.baselib.logic.objects.TransportType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransportTypesJSONParser {

	private static final String TYPE_CATEGORY = "category";
	private static final String TYPE_NAME = "name";
	private static final String TYPE_POSITION = "position";
	private static final String TYPE_ICON = "icon";

	public static ArrayList<TransportType> getTransportTypes(JSONArray typesJSON) throws JSONException {
		ArrayList<TransportType> transportTypes = new ArrayList<TransportType>();
		// A null array gives an empty list. A JSONException from any entry propagates, so one bad
		// entry fails the whole list.
		if (typesJSON != null) {
			for (int i = 0; i < typesJSON.length(); ++i) {
				transportTypes.add(getTransportTypeEntry(typesJSON.getJSONObject(i)));
			}
		}
		return transportTypes;
	}

	public static TransportType getTransportTypeEntry(JSONObject typeJSON) throws JSONException {
		TransportType transportType = new TransportType();

		// Pflicht
		transportType.setName(typeJSON.getString(TYPE_NAME));
		// Category and position must be present and readable as ints; a missing name, category,
		// position or icon throws.
		transportType.setCategory(typeJSON.getInt(TYPE_CATEGORY));
		transportType.setPosition(typeJSON.getInt(TYPE_POSITION));
		final Icon icon = new Icon(typeJSON.getJSONObject(TYPE_ICON));
		transportType.setIcon(icon);

		return transportType;
	}

}
