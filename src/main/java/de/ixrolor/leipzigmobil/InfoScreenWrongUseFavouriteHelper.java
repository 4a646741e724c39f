/*
 * Shows an info panel in place of a given container view. Once its close button is tapped, it
 * records in preferences that the panel was shown and brings the container back.
 */
package de.ixrolor.leipzigmobil;

import android.view.View;

import de.ixrolor.baselib.util.BasePreferencesUtility;

public class InfoScreenWrongUseFavouriteHelper {

	private InfoScreenWrongUseFavouriteHelper() {

	}

	public static void showInfoScreen(final View view,
			final int mainContainerView, final BasePreferencesUtility preferences) {
		// Without a root view there is nothing to look up, so the call does nothing.
		if (view == null) {
			return;
		}
		view.findViewById(R.id.info_screen_wrong_use_favourite).setVisibility(
				View.VISIBLE);
		view.findViewById(R.id.info_screen_wrong_use_favourite_close_button)
				.setOnClickListener(getClickListener(view, mainContainerView, preferences));
		if (view.findViewById(mainContainerView) != null)
			view.findViewById(mainContainerView).setVisibility(View.GONE);
	}

	private static View.OnClickListener getClickListener(final View view,
			final int mainContainerView, final BasePreferencesUtility preferences) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With null preferences the panel still closes, but the shown flag is not written.
				if(preferences != null){
					preferences.writeBooleanToPreferences(LMConstants.PREF_KEY_IS_INFO_SHOWN, true);	
				}
				view.findViewById(R.id.info_screen_wrong_use_favourite)
						.setVisibility(View.GONE);
				if (view.findViewById(mainContainerView) != null)
					view.findViewById(mainContainerView).setVisibility(View.VISIBLE);
			}
		};
	}
}
