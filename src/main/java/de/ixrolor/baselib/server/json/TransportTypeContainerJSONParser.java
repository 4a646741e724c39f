/*
 * Builds a TransportTypeContainer from a response object. It hands the category and type arrays to
 * the sibling parsers and calls setCategoryBitMasks once both lists are assigned. A null input
 * gives null.
 */
package de.ixrolor.baselib.server.json;

import de.ixrolor.baselib.logic.objects.TransportTypeContainer;
import de.tormetra.tafdroid.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TransportTypeContainerJSONParser {

	private static final String LOG_TAG = "TransportTypeContainerJSONParser";
	private static final String KEY_DEFAULT_MASK = "defaultMask";
	private static final String KEY_TRANSPORT_CATEGORIES = "transportCategories";
	private static final String KEY_TRANSPORT_TYPES = "transportTypes";

	public static TransportTypeContainer getContainer(JSONObject json) {
		TransportTypeContainer container = new TransportTypeContainer();
		if (json != null) {
			try {
				container.setDefaultMask(json.getString(KEY_DEFAULT_MASK));
				container.setTransportCategories(TransportCategoriesJSONParser.getTransportCategories(json
						.getJSONArray(KEY_TRANSPORT_CATEGORIES)));
				container.setTransportTypes(TransportTypesJSONParser.getTransportTypes(json
						.getJSONArray(KEY_TRANSPORT_TYPES)));
				container.setCategoryBitMasks();
			} catch (JSONException jsonException) {
				Log.e(LOG_TAG, "Failed to parse TransportTypeContainer", jsonException);
			}
		} else {
			container = null;
		}
		return container;
	}

}
