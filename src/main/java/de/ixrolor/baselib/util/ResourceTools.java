package de.ixrolor.baselib.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Tools to search for Resources
 * 
 */

public class ResourceTools {

	/**
	 * Prueft ob die durch "resID" als String uebergebene Ressource mit Praefix "icon_" als Drawable vorhanden ist.
	 * 
	 * @param ctx Context
	 * @param resID Resource Identifier
	 * @return Vorhandene R-resourcID
	 */
	public static int getIconResourceID(Context ctx, String resID) {
		// "Logo.PNG" becomes "icon_logo". Lowercasing with Locale.US happens first, so ".PNG" is
		// also stripped. Returns 0 for null or empty input, or when no drawable matches.
		String resStr;

		if (resID == null || "".equals(resID)) {
			return 0;
		} else {
			resStr = resID.toLowerCase(Locale.US);
			resStr = resStr.replace(".png", "");
			if (!resStr.startsWith("icon_")) { 
				resStr = "icon_" + resStr;
			}
			return ctx.getResources().getIdentifier(resStr, "drawable",  ctx.getPackageName());
		}
	}

	/**
	 * Prueft ob die durch "resID" als String uebergebene Ressource als Drawable vorhanden ist.
	 * 
	 * @param ctx Context
	 * @param resID Resource Identifier
	 * @return Vorhandene R-resourcID
	 */
	public static int getDrawableResourceID(Context ctx, String resID) {
		// Same normalisation without the prefix; "Map.png" becomes "map". Returns 0 when nothing
		// matches.
		String resStr;

		if (TextUtils.isEmpty(resID)) {
			return 0;
		} else {
			resStr = resID.toLowerCase(Locale.US);
			resStr = resStr.replace(".png", "");
			return ctx.getResources().getIdentifier(resStr, "drawable",
					ctx.getPackageName());
		}
	}
}
