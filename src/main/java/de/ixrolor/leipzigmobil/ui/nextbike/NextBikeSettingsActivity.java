/*
 * Host activity for the bike-sharing settings screen. onCreate only inflates the layout. The
 * IxroLorBaseListener callbacks do nothing, and onActivityResult returns false for every request,
 * so this activity handles no results itself.
 */
package de.ixrolor.leipzigmobil.ui.nextbike;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.logic.IxroLorBaseFragment;

public class NextBikeSettingsActivity extends IxroLorActionBarActivity implements IxroLorBaseFragment.IxroLorBaseListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nextbike_settings_activity);
	}


	@Override
	public boolean onActivityResult(Fragment requestFragment, int requestCode, int resultCode, Intent data) {
		// False for every request reports each result as unhandled by this activity.
		return false;
	}


	@Override
	public void onResume(BaseFragment fragment) {
		
	}


	@Override
	public void userInput(BaseFragment fragment) {
		
	}


	@Override
	public void onDestroyView(BaseFragment fragment) {
		
	}


	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
		
	}

}
