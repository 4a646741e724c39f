/*
 * Navigation listener for the bike-sharing section. showContents always switches the activity to
 * NextBikeBookFragment, whatever class it is given, and each fragment reporting creation sets the
 * action bar title.
 */
package de.ixrolor.leipzigmobil.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeBookFragment;
import de.ixrolor.logic.IxroLorBaseFragment;

public class NextBikeHandler implements IxroLorBaseFragment.IxroLorBaseListener {

	private LMMainNavigationActivity activity;
	
	public NextBikeHandler (LMMainNavigationActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Displays the next bike booking fragment, regardless of the given fragment class
	 */
	public void showContents (Class<? extends Fragment> fragmentClass) {
		activity.switchContent(NextBikeBookFragment.class);
	}

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		// Always returns false without looking at the result; the remaining callbacks below do
		// nothing.
		return false;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
		// The title follows whichever fragment most recently reported creation through this
		// listener.
		activity.getSupportActionBar().setTitle(fragment.getTitle());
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

	
}
