/*
 * Hosts the subregion preference fragment and closes as soon as the fragment reports a changed
 * subregion. The other listener callbacks do nothing, and fragment results are not handled here.
 */
package de.ixrolor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.logic.RegionHandler;
import de.ixrolor.ui.fragments.SubRegionPreferenceFragment;
import de.ixrolor.uilib.R;

public class SetSubRegionActivity extends IxroLorActionBarActivity implements SubRegionPreferenceFragment.SubRegionPreferenceListener {

	RegionHandler regionHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subregion_activity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	// -----------------------------------------------------
	// Region handling
	// -----------------------------------------------------

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode,	int resultCode, Intent data) {
		// Returning false reports the fragment's result as not handled by this activity.
		return false;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {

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
	public void onSubRegionChanged(Fragment fragment, SubRegion subRegion) {
		// The new subregion is not read here; the screen only finishes.
		finish();
	}

}
