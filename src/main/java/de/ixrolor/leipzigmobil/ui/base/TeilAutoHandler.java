package de.ixrolor.leipzigmobil.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.server.json.Contract;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.teilauto.search.TeilAutoSearchFragment;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.logic.IxroLorBaseFragment;

public class TeilAutoHandler implements IxroLorBaseFragment.IxroLorBaseListener, TeilAutoSearchFragment.TeilAutoSearchListener {
	
	private final LMMainNavigationActivity activity;
	
	public TeilAutoHandler (LMMainNavigationActivity activity) {
		this.activity = activity;
	}

	/**
	 * Displays the car sharing search if the user has an active contract, otherwise the
	 * contents of the given fragment
	 * @param fragmentClass the class of the fragment to display without an active contract
	 */
	public void showContents (Class<? extends Fragment> fragmentClass) {
		// Runs the contract check on every call, so a contract that just turned active takes
		// effect at once.
		if (!checkForLogin()) {
			activity.switchContent(fragmentClass);
		} else {
			activity.switchContent(TeilAutoSearchFragment.class);
		}
	}

	/**
	 * Checks whether the user has an active contract
	 * @return true, if the user has an active contract, false otherwise
	 */
	public boolean checkForLogin () {
		// The contract is stored under the key "teilauto". It is used without a null check, so
		// getContract must return an object for this key.
		Contract c = activity.getApp().getUserProfile().getContract("teilauto");
		return c.isActive();
	}

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		// Returns false, so no activity result is consumed here.
		return false;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
		// The action bar title follows the fragment's own title. The activity must have a support
		// action bar.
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
