/*
 * Turns a JSON array of service point records into ServicePoint objects, one per element in array
 * order. Descriptive fields and the seven per-weekday opening strings are copied as optional text.
 * Region and subregion must be present and numeric.
 */
package server.json;

import de.ixrolor.logic.objects.ServicePoint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePointJSONParser {

	/**
	 * parse to service points
	 */
	public static ArrayList<ServicePoint> getServicePoints(JSONArray jsonArray)
			throws JSONException {
		ArrayList<ServicePoint> servicepoints = new ArrayList<ServicePoint>();

		// A null array yields an empty list instead of an exception.
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ServicePoint sp = new ServicePoint();

				sp.setAddress(jsonObject.optString("address"));
				sp.setExternalId(jsonObject.optString("externalID"));
				sp.setId(jsonObject.optString("elementID"));
				sp.setLongTitle(jsonObject.optString("longTitle"));
				sp.setName(jsonObject.optString("name"));
				// The weekday strings are stored unparsed, so whatever format the JSON uses passes
				// straight through.
				sp.setOpenFriday(jsonObject.optString("openFriday"));
				sp.setOpenMonday(jsonObject.optString("openMonday"));
				sp.setOpenSaturday(jsonObject.optString("openSaturday"));
				sp.setOpenSunday(jsonObject.optString("openSunday"));
				sp.setOpenThursday(jsonObject.optString("openThursday"));
				sp.setOpenWednesday(jsonObject.optString("openWednesday"));
				sp.setOpenTuesday(jsonObject.optString("openTuesday"));
				sp.setPhone(jsonObject.optString("phone"));
				// getString throws a JSONException when regionID or subregionID is absent, and
				// text that is not an integer makes parseInt throw NumberFormatException. Either
				// case ends the whole parse with no partial list returned.
				sp.setRegionId(Integer.parseInt(jsonObject.getString("regionID")));
				sp.setStationName(jsonObject.optString("stationName"));
				sp.setSubregionId(Integer.parseInt(jsonObject.getString("subregionID")));
				sp.setTitle(jsonObject.optString("title"));

				servicepoints.add(sp);
			}
		}

		return servicepoints;
	}

}
