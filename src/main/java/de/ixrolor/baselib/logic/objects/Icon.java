package de.ixrolor.baselib.logic.objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Icon of a transport type as the server describes it. The name is a drawable resource name
 * (for example "icon_bus"), which the UI resolves through ResourceTools.
 */
public class Icon {

	private static final String KEY_NAME = "name";

	private String iconName;

	/**
	 * Reads the icon from its JSON object. The name is required.
	 *
	 * @param json the "icon" object of a transport type; must not be null
	 * @throws JSONException if the name is missing
	 */
	public Icon(JSONObject json) throws JSONException {
		this.iconName = json.getString(KEY_NAME);
	}

	public String getIconName() {
		return iconName;
	}
}
