/*
 * Creates a home-screen shortcut for the slot index passed in with PARAM_INDEX. A point picked in
 * SelectShortCutFragment, typed or returned from the map, is wrapped in a HomeScreenFavorite and
 * sent to ConfigureShortCut. When ConfigureShortCut returns RESULT_OK, its result intent is passed
 * unchanged to this activity's caller, and the activity finishes.
 */
package de.ixrolor.leipzigmobil.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.logic.objects.shortcut.ShortCut;
import de.ixrolor.ui.departure.SearchMapActivity;
import de.ixrolor.ui.views.BaseInfoWindow;

import java.util.ArrayList;

public class SelectShortCut extends IxroLorActionBarActivity implements
		BaseFragment.FragmentListenerProxy, SelectShortCutFragment.SelectShortCutListener {
	/**
	 * Extra key for the HomeScreenFavorite sent to ConfigureShortCut.
	 */
	public static final String PARAM_FAVORITE_OBJECT = "object";
	/**
	 * Extra key for the slot index, read from the incoming intent and passed on to
	 * ConfigureShortCut.
	 */
	public static final String PARAM_INDEX = "index";
	public static final int REQUEST_CONFIGURE = 1;

	private static final int REQUEST_NEAR_STATIONS = 2;

	/**
	 * Slot index read in onCreate; it stays 0 when the intent has no PARAM_INDEX extra.
	 */
	private int index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be requested before super.onCreate and setContentView, because window features
		// cannot be added once content is set; it enables the progress indicator the fragment
		// toggles during searches.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_shortcut);
		if (getIntent() != null)
			index = getIntent().getIntExtra(PARAM_INDEX, 0);
	}

	/**
	 * The shortcut fragment gets this activity as its listener, and any other BaseFragment gets
	 * the fragment found under R.id.select_shortcut_fragment.
	 */
	@Override
	public BaseFragment.BaseListener getListener(BaseFragment fragment,
			ArrayList<String> fragmentIdentifier) {
		if (fragment instanceof SelectShortCutFragment)
			return this;
		else {
			return (SelectShortCutFragment) getSupportFragmentManager()
					.findFragmentById(R.id.select_shortcut_fragment);
		}

	}

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode,
			int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment,
			Bundle savedInstanceState) {
	}

	@Override
	public void onDestroyView(BaseFragment fragment) {

	}

	@Override
	public void userInput(BaseFragment fragment) {

	}

	@Override
	public void onResume(BaseFragment fragment) {

	}

	@Override
	public void onConnectionPointSelected(ConnectionPoint connectionPoint) {

		// the searched item (station, poi, address ...) becomes a new shortcut
		// object, which is configured in startConfiguration
		HomeScreenFavorite fav = new HomeScreenFavorite(index, null, null,
				new ShortCut(null, connectionPoint, System.currentTimeMillis())

		);

		startConfiguration(fav);
	}

	/**
	 * The index is sent both inside the favorite and as a separate PARAM_INDEX extra.
	 */
	private void startConfiguration(HomeScreenFavorite shortcut) {
		Intent intent = new Intent(this, ConfigureShortCut.class);
		intent.putExtra(PARAM_FAVORITE_OBJECT, shortcut);
		intent.putExtra(PARAM_INDEX, index);
		startActivityForResult(intent, REQUEST_CONFIGURE);
	}

	@Override
	public void onShowMap() {
		Intent intent = new Intent().setClass(this,
				getApp().getClassFor(SearchMapActivity.class));
		intent.putExtra("callOrigin",
				BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.CP);
		startActivityForResult(intent, REQUEST_NEAR_STATIONS);
	}

	@Override
	public void onShowSortcuts() {
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled configuration or map search leaves this screen
	 * open for another pick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_NEAR_STATIONS: {

				// Unlike the connection-point screen, no "source" extra is read here; the station
				// goes through the fragment so it is written to history first.
				ConnectionPoint station = (ConnectionPoint) data
						.getParcelableExtra("station");
				SelectShortCutFragment scsf = (SelectShortCutFragment) getSupportFragmentManager()
						.findFragmentById(R.id.select_shortcut_fragment);
				scsf.onConnectionPointSelected(station);

			}
				break;

			case REQUEST_CONFIGURE:
				// The configuration result is forwarded as received, so the caller sees exactly
				// the extras ConfigureShortCut set.
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	}

}
