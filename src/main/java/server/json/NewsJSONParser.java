/*
 * Converts JSON from the news service into NewsEntry and NewsCategory objects. Each list method
 * walks its array and hands every element to the matching single-object method, so the rules for
 * required and optional keys live in one place per type. The key names are kept as constants
 * beside the method that reads them.
 */
package server.json;

import de.ixrolor.logic.objects.NewsCategory;
import de.ixrolor.logic.objects.NewsEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsJSONParser {

	// QUERY
	private static final String NEWS_ELEMENTID = "elementID";
	private static final String NEWS_TITLE = "title";
	private static final String NEWS_TEXT = "text";
	private static final String NEWS_VALIDFROM = "validFrom";
	private static final String NEWS_LINK = "link";
	private static final String NEWS_RESOURCEURI = "resourceURI";
	private static final String NEWS_CATEGORYID = "categoryID";

	/**
	 * Builds the list in array order. A null array gives an empty list, and any element that is
	 * not a JSON object makes getJSONObject throw a JSONException.
	 */
	public static ArrayList<NewsEntry> getNews(JSONArray jsonArray)
			throws JSONException {
		ArrayList<NewsEntry> newsentries = new ArrayList<NewsEntry>();

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				NewsEntry n = getNewsEntry(jsonObject);

				newsentries.add(n);
			}
		}

		return newsentries;
	}

	public static NewsEntry getNewsEntry(JSONObject object)
			throws JSONException {

		NewsEntry entry = new NewsEntry();

		// elementID and title are required: getInt and getString throw a JSONException when either
		// is absent, which aborts the whole getNews call. The remaining keys are optional.
		entry.setElementID(object.getInt(NEWS_ELEMENTID));
		entry.setTitle(object.getString(NEWS_TITLE));
		entry.setText(object.optString(NEWS_TEXT));
		entry.setValidFrom(object.optString(NEWS_VALIDFROM));
		entry.setLink(object.optString(NEWS_LINK));
		entry.setResourceURI(object.optString(NEWS_RESOURCEURI));
		// optInt gives 0 when categoryID is missing or not numeric, so 0 is what callers see for
		// an entry without a category.
		entry.setCategoryID(object.optInt(NEWS_CATEGORYID));

		return entry;
	}

	// QUERY
	private static final String NEWSCAT_ELEMENTID = "elementID";
	private static final String NEWSCAT_NAME = "name";
	private static final String NEWSCAT_RESOURCEURI = "resourceURI";
	private static final String NEWSCAT_ENTRIESURI = "entriesURI";
	private static final String NEWSCAT_NUMBEROFENTRIES = "numberOfEntries";
	private static final String NEWSCAT_REGIONID = "regionID";
	private static final String NEWSCAT_SUBREGIONID = "subregionID";

	/**
	 * Same pattern as getNews, delegating each element to getCategory and returning an empty list
	 * for a null array.
	 */
	public static ArrayList<NewsCategory> getCategories(JSONArray jsonArray)
			throws JSONException {
		ArrayList<NewsCategory> categories = new ArrayList<NewsCategory>();

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				NewsCategory cat = getCategory(jsonObject);

				categories.add(cat);
			}
		}

		return categories;
	}

	public static NewsCategory getCategory(JSONObject object)
			throws JSONException {

		NewsCategory category = new NewsCategory();

		// elementID, name and numberOfEntries must be present, or a JSONException is thrown. The
		// URIs default to empty text, and region and subregion IDs default to 0.
		category.setElementID(object.getInt(NEWSCAT_ELEMENTID));
		category.setName(object.getString(NEWSCAT_NAME));
		category.setNumberOfEntries(object.getInt(NEWSCAT_NUMBEROFENTRIES));
		category.setResourceURI(object.optString(NEWSCAT_RESOURCEURI));
		category.setEntriesURI(object.optString(NEWSCAT_ENTRIESURI));
		category.setRegionID(object.optInt(NEWSCAT_REGIONID));
		category.setSubregionID(object.optInt(NEWSCAT_SUBREGIONID));
		// Every category built here gets type 0, whatever the JSON contains.
		category.setType(0);

		return category;
	}

}
