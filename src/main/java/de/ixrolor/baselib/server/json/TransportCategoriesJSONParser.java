package de.ixrolor.baselib.server.json;

import de.ixrolor.baselib.logic.objects.TransportCategory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "transportCategories" of a transport type container. The categories' masks are not
 * part of the JSON; TransportTypeContainer.setCategoryBitMasks builds them afterwards.
 */
public class TransportCategoriesJSONParser {

	private static final String CATEGORY_ID = "id";
	private static final String CATEGORY_NAME = "name";

	/**
	 * A null array gives an empty list. Any element that fails to parse throws and aborts the
	 * whole list.
	 */
	public static ArrayList<TransportCategory> getTransportCategories(JSONArray categoriesJSON) throws JSONException {
		ArrayList<TransportCategory> transportCategories = new ArrayList<TransportCategory>();
		if (categoriesJSON != null) {
			for (int i = 0; i < categoriesJSON.length(); ++i) {
				transportCategories.add(getTransportCategoryEntry(categoriesJSON.getJSONObject(i)));
			}
		}
		return transportCategories;
	}

	/**
	 * categoryJSON must not be null. The id (an int, which transport types name as their
	 * "category") and the name are required.
	 */
	public static TransportCategory getTransportCategoryEntry(JSONObject categoryJSON) throws JSONException {
		TransportCategory transportCategory = new TransportCategory();
		transportCategory.setId(categoryJSON.getInt(CATEGORY_ID));
		transportCategory.setName(categoryJSON.getString(CATEGORY_NAME));
		return transportCategory;
	}

}
