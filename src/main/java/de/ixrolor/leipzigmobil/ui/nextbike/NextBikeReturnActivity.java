/*
 * Host activity for the bookings screen. It only sets its layout. Every
 * NextBikeBookingsFragment.NextBikeRentalsListener callback is an empty method, and
 * onActivityResult declines every result it is given.
 */
package de.ixrolor.leipzigmobil.ui.nextbike;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorActionBarActivity;

/**
 *
 * Nextbike Buchungen Hauptscreen
 *
 */
public class NextBikeReturnActivity extends IxroLorActionBarActivity implements NextBikeBookingsFragment.NextBikeRentalsListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nextbike_return_activity);
	}


	@Override
	public boolean onActivityResult(Fragment requestFragment, int requestCode, int resultCode, Intent data) {
		// Returning false for every request code reports each result as not handled here, whatever
		// its result code or data.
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
