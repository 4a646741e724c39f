package de.ixrolor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.ui.fragments.StationPackageFragment;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

/**
 * Lets the user choose one of the station packages of a region that has several. The packages
 * come as a JSON array string in the extra "packageList"; the chosen one is loaded by
 * StationPackageFragment. The activity ends with RESULT_OK once a package is loaded; back ends it
 * with RESULT_CANCELED.
 */
public class StationPackageActivity extends IxroLorActionBarActivity implements StationPackageFragment.StationPackageListener {

	public static final String PARAM_PACKAGE_LIST = "packageList";

	private static final String TAG_PACKAGES = "stationPackages";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout);

		// After a re-creation the fragment manager restores the fragment; the list is handed to
		// it again in onFragmentActivityCreated.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_main_fragment_container, new StationPackageFragment(), TAG_PACKAGES)
					.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu on this screen.
		return false;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
		// Runs before the fragment starts, which is when it parses the list.
		if (fragment instanceof StationPackageFragment) {
			((StationPackageFragment) fragment).setPackageList(getIntent().getStringExtra(PARAM_PACKAGE_LIST));
			if (getSupportActionBar() != null) {
				getSupportActionBar().setTitle(fragment.getTitle());
			}
		}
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
	public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		// Fragment results are never handled here.
		return false;
	}

	/**
	 * The list stays open after an error, so the user can try the package again or pick another.
	 */
	@Override
	public void onRestError(StationPackageFragment caller, ServerRequest request) {
		String message = rest().getErrorMessage(this, request);
		new CustomDialogBuilder(this, message).showDialog();
	}

	@Override
	public void onStationPackageLoaded(StationPackageFragment caller) {
		setResult(RESULT_OK);
		finish();
	}
}
