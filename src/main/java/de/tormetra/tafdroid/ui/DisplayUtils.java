package de.tormetra.tafdroid.ui;

import android.graphics.Point;
import android.os.Build;
import android.view.Display;

/**
 * Screen size helpers.
 */
public final class DisplayUtils {

	private DisplayUtils() {
	}

	/**
	 * Puts the size of the display's area available to the app, in pixels, into outSize (x =
	 * width, y = height). Uses Display.getWidth/getHeight on systems older than API 13.
	 */
	@SuppressWarnings("deprecation")
	public static void getSize(Display display, Point outSize) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(outSize);
		} else {
			outSize.set(display.getWidth(), display.getHeight());
		}
	}
}
