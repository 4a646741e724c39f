package de.ixrolor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.ui.fragments.ServiceSubRegionsListFragment;
import de.ixrolor.ui.fragments.SubRegionsListBaseFragment;
import de.ixrolor.uilib.R;

/**
 * Lists the sub-regions of the current region and hands the one the user picks back to the
 * caller: RESULT_OK with the Parcelable extra "SUBREGION". The caller passes its current
 * sub-region under the same key. Leaving with back returns RESULT_CANCELED, so the caller keeps
 * its sub-region.
 */
public class SubRegionsListActivity extends IxroLorActionBarActivity implements SubRegionsListBaseFragment.SubRegionsListener,
		IxroLorBaseFragment.IxroLorBaseListener {

	public static final String PARAM_SUBREGION = "SUBREGION";

	private static final String TAG_LIST = "subRegionsList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout);

		// After a re-creation the fragment manager restores the list itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_main_fragment_container, new ServiceSubRegionsListFragment(), TAG_LIST)
					.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu on this screen.
		return false;
	}

	@Override
	public void onSubRegionSelected(Fragment caller, SubRegion subRegion) {
		Intent result = new Intent();
		result.putExtra(PARAM_SUBREGION, subRegion);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
		// The list knows which sub-region the caller has chosen so far.
		if (fragment instanceof SubRegionsListBaseFragment) {
			SubRegion current = getIntent().getParcelableExtra(PARAM_SUBREGION);
			if (current != null) {
				((SubRegionsListBaseFragment) fragment).setSubRegion(current);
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
}
