/*
 * Home-screen sliding tray that adds nothing to its base class and only passes the handle, content
 * view and orientation through.
 */
package de.ixrolor.leipzigmobil.ui;

import android.content.Context;
import android.view.View;

import com.evlalio.android.view.SlidingTray;

public class LMHomeSlidingTray extends SlidingTray {

	public LMHomeSlidingTray(Context context, View handle, View view, int orientation) {
		super(context, handle, view, orientation);
	}


}
