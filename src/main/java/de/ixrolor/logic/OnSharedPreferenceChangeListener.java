/*
 * Listens for shared preference changes and logs each key. A change to the sub-region key is
 * counted in the client statistics, and the campaign manager's notifications are then refreshed.
 */
package de.ixrolor.logic;

import android.content.SharedPreferences;

import de.ixrolor.baselib.util.BasePrefKeys;
import de.tormetra.tafdroid.Log;

public class OnSharedPreferenceChangeListener implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String LOG_TAG = "PrefsListener";
	private IxroLorBaseApp app;

	public OnSharedPreferenceChangeListener(IxroLorBaseApp app) {
		this.app = app;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		Log.v(LOG_TAG, "onSharedPreferenceChanged " + key);

		if (key.equals(BasePrefKeys.subRegion)) {
			app.getClientStatistics().countPrefs("teilregionCounter");
			app.getCampaignManager().refreshNotifications();
		}
	}
}
