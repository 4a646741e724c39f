package de.ixrolor.baselib.server.json;

import de.ixrolor.baselib.logic.objects.TimeStyle;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for parsing TimeStyle objects from json strings
 */
public class TimeStyleJSONParser {

	private static final String STYLE_NAME = "internalName";
	private static final String LOG_TAG = "TimeStyleJSONParser";

	/**
	 * Read time styles which can be applied to the user time displays.
	 * 
	 * @param json
	 *            The json object represenation of the time styles
	 * @return List of available time styles
	 */
	public static ArrayList<TimeStyle> getStyles(JSONArray json) {
		// A null array gives null. Otherwise a list of the styles that parsed: failing entries are
		// logged and skipped, so the result can be shorter than the input or empty.
		ArrayList<TimeStyle> styles = null;
		if (json != null) {
			styles = new ArrayList<TimeStyle>();
			for (int i = 0; i < json.length(); ++i) {
				try {
					styles.add(getStyle(json.getJSONObject(i)));
				} catch (Exception e) {
					Log.e(LOG_TAG, "Failed to parse style", e);
				}
			}
		}
		return styles;
	}

	/**
	 * Parse a {@link TimeStyle} from the given json representation
	 * 
	 * @param jsonStyle
	 *            The json representation of a style
	 * @return A TimeStyle object equivalent to the json representation
	 * @throws JSONException
	 *             If the correct fields ({@link #STYLE_NAME}) are not present
	 *             in the given json object
	 */
	private static TimeStyle getStyle(JSONObject jsonStyle) throws JSONException {
		TimeStyle timeStyle = new TimeStyle(getStyleName(jsonStyle));
		return timeStyle;
	}

	/**
	 * Get the name of a TimeStyle from the given json representation
	 * 
	 * @param jsonStyle
	 *            The json representation of a style
	 * @return The {@link TimeStyle.Style} given in the json object
	 * @throws JSONException
	 *             If the field indicating the style name is not present
	 */
	private static TimeStyle.Style getStyleName(JSONObject jsonStyle) throws JSONException {
		// valueOf needs an exact, case-sensitive match with a constant name. Trimming lets
		// surrounding whitespace in the server value still match.
		return TimeStyle.Style.valueOf(jsonStyle.getString(STYLE_NAME).trim());
	}

}
