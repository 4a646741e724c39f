/*
 * Shows the region's about screen purely from the about_region_activity layout. Every
 * base-listener callback is empty and onActivityResult returns false, so the activity adds nothing
 * to what the layout's fragment does.
 */
package de.ixrolor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;

public class AboutRegionActivity extends IxroLorActionBarActivity implements IxroLorBaseFragment.IxroLorBaseListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_region_activity);
	}
	
	@Override
	public void onFragmentActivityCreated(BaseFragment fragment,
			Bundle savedInstanceState) {
	}

	@Override
	public void onDestroyView(BaseFragment fragment) {
	}

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode,
			int resultCode, Intent intent) {
		// Returns false for every request, so no result is handled here.
		return false;
	}

	@Override
	public void userInput(BaseFragment fragment) {
	}

	@Override
	public void onResume(BaseFragment fragment) {
	}
	
}
