/*
 * Extends the station monitor picker so that a station can be taken from saved home-screen
 * shortcuts. onShowShortcuts opens SelectExistingShortCutActivity for a result under
 * REQUEST_SELECT_SHORTCUT. onActivityResult passes an OK result for that code to
 * selectShortcutFromIntent. That method decodes the shortcut's JSON data into a ConnectionPoint,
 * sets it on the select fragment and hands it to handleFinish. Results with other request codes go
 * to the superclass.
 */
package de.ixrolor.leipzigmobil.ui;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.shortcut.BaseShortCut;
import de.ixrolor.baselib.logic.objects.shortcut.GeoShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.PoiShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.StationShortCutData;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;
import de.ixrolor.ui.departure.StationMonitorSelect;
import de.ixrolor.ui.fragments.StationMonitorSelectFragment;

import java.util.ArrayList;

public class LMStationMonitorSelect extends StationMonitorSelect {

	/**
	 * Keeps this result apart from request codes handled by the superclass, which gets every other
	 * code.
	 */
	private static final int REQUEST_SELECT_SHORTCUT = 10;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case REQUEST_SELECT_SHORTCUT:
			// A cancelled pick changes nothing; the previously selected station stays.
			if (resultCode == Activity.RESULT_OK) {
				this.selectShortcutFromIntent(data);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Expects a "favorite" parcelable and an optional "source" extra naming a SourceParam constant
	 * (the shortcut list sends none: the station then counts as chosen from the favourites).
	 */
	protected void selectShortcutFromIntent(final Intent data) {
		if (data != null && data.hasExtra("favorite")) {
			final HomeScreenFavorite favorite = (HomeScreenFavorite) data.getParcelableExtra("favorite");
			final BaseShortCut shortCut = favorite.getShortCut();
			ConnectionPoint cp = null;
			// The type string picks the Gson data class; any type other than STATION, GEO or POI
			// leaves cp null, and the result is then ignored.
			final String type = shortCut.getType();
			if (type.equals("STATION")) {
				final StationShortCutData shortcutData = new Gson().fromJson(shortCut.getData(),
						StationShortCutData.class);
				cp = shortcutData.createObject();
			} else if (type.equals("GEO")) {
				final GeoShortCutData shortcutData = new Gson().fromJson(shortCut.getData(), GeoShortCutData.class);
				cp = shortcutData.createObject();
			} else if (type.equals("POI")) {
				final PoiShortCutData shortcutData = new Gson().fromJson(shortCut.getData(), PoiShortCutData.class);
				// The POI data's createObject result is cast, so it must be a ConnectionPoint at
				// runtime.
				cp = (ConnectionPoint) shortcutData.createObject();
			}

			if (cp != null) {
				final StationMonitorSelectFragment fragment = (StationMonitorSelectFragment) this
						.getSupportFragmentManager().findFragmentById(R.id.station_monitor_select_fragment);
				fragment.setStation(cp);
				// Enum.valueOf needs the exact constant name, case included, and throws
				// IllegalArgumentException for an unknown name.
				final SourceParam source = data.hasExtra("source") ? SourceParam.valueOf(data.getStringExtra("source"))
						: SourceParam.FAVORITE;
				this.handleFinish(cp, source);
			}
		}
	}

	@Override
	public void onShowShortcuts(final StationMonitorSelectFragment fragment) {
		final ArrayList<String> typesToShow = new ArrayList<String>();
		// Only "STATION" is requested, so the picker is asked to offer station shortcuts only.
		typesToShow.add("STATION");

		final Intent intent = new Intent(this, SelectExistingShortCutActivity.class);
		intent.putStringArrayListExtra("typesToShow", typesToShow);
		this.startActivityForResult(intent, REQUEST_SELECT_SHORTCUT);
	}
}
