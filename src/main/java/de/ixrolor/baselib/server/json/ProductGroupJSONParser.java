package de.ixrolor.baselib.server.json;

import de.ixrolor.baselib.payment.ProductGroup;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for creating Java product groups from JSON.
 *
 */
public class ProductGroupJSONParser {

	private static final String LOG_TAG = "JSON Parser";

	// Constants
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String OPTIONAL_DESCRIPTION = "optionalDescription";
	private static final String RESOURCEURI = "resourceURI";
	private static final String ELEMENTID = "elementID";
	private static final String ENTRIESURI = "entriesURI";
	private static final String TICKET_TEMPLATES = "ticketTemplates";
	
	
	/**
	 * Converts a JSON Array of JSON objects that describe products into an ArrayList of product Java objects.
	 * 
	 * @param json JSON Array of product descriptions in JSON format.
	 * 
	 * @return ArrayList of products as Java object.
	 */
	public static ArrayList<ProductGroup> getProductGroups(JSONArray json) {
		ArrayList<ProductGroup> list = new ArrayList<ProductGroup>();
		if (json != null) {
			for (int i=0; i<json.length(); i++) {
				// Each group is parsed on its own, so one bad entry is logged and skipped while
				// the rest are still returned. Because any Exception is caught, this method never
				// throws.
				try {
					list.add(getProduct(json.getJSONObject(i)));
				} catch (Exception e) {
					Log.w(LOG_TAG, "Failed to parse product groups", e);
				}
				
			}
		}
		return list;
	}

	
	/**
	 * Converts a JSON object that describes a product group into as product group java object.
	 * 
	 * @param jsonObject The JSON object describing a product group.
	 * 
	 * @return The product group java object. Null if jsonObject == null.
	 * 
	 * @throws JSONException Thrown if there is an error in parsing the product group data from JSON.
	 */
	public static ProductGroup getProduct(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null)
			return null;

		ProductGroup productGroup = new ProductGroup();
		// The element ID, name and description are required and throw a JSONException when
		// missing. The optional text fields default to "".
		productGroup.setElementID(jsonObject.getInt(ELEMENTID));
		productGroup.setName(jsonObject.getString(NAME));
		productGroup.setDescription(jsonObject.getString(DESCRIPTION));
		productGroup.setOptionalDescription(jsonObject.optString(OPTIONAL_DESCRIPTION));
		productGroup.setResourceURI(jsonObject.optString(RESOURCEURI));
		productGroup.setEntriesURI(jsonObject.optString(ENTRIESURI));
		// The ticket templates stay as raw JSON text for later parsing. They are null when the key
		// is missing or its value is not an object.
		productGroup.setTicketTemplates(getTicketTemplateString(jsonObject.optJSONObject(TICKET_TEMPLATES)));
		return productGroup;
	}
	
	private static String getTicketTemplateString(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) 
			return null;
		
		return jsonObject.toString();
	}
	
}
