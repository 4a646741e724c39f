/*
 * Reads a JSON array of update entries into Update objects, one per element, in array order.
 */
package de.ixrolor.baselib.server.json;

import de.ixrolor.baselib.logic.objects.Update;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateJSONParser {

	public static ArrayList<Update> getUpdates(JSONArray jsonArrayUpdate) throws JSONException {
		ArrayList<Update> list = new ArrayList<Update>();
		if (jsonArrayUpdate != null) {
			for (int i = 0; i < jsonArrayUpdate.length(); i++) {
				JSONObject jupdate = jsonArrayUpdate.getJSONObject(i);
				Update update = new Update();
				update.setAction(jupdate.getString("action"));
				update.setCritical(jupdate.getString("critical"));
				update.setElementURI(jupdate.getString("updateElementURI"));
				update.setElement(jupdate.getString("element"));
				// The comparison is exact and case-sensitive. For every other action the
				// description defaults to an empty string, while updateElementID goes to
				// setElementID and elementID goes to setId, both required.
				if (!"MULTIPLE".equals(update.getAction())) {
					update.setDescription(jupdate.optString("description", ""));
					update.setElementID(jupdate.getString("updateElementID"));
					update.setId(jupdate.getString("elementID"));
				}
				list.add(update);
			}
		}
		return list;
	}

}
