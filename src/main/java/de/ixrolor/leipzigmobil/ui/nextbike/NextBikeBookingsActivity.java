/*
 * Shows the screen for the current bike rentals by setting its layout, and acts as the host
 * listener that the bookings fragment casts its listener to when it attaches. Every listener
 * callback has an empty body, so the rental logic stays in the fragment.
 */
package de.ixrolor.leipzigmobil.ui.nextbike;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorActionBarActivity;

/**
 * Activity für Übersicht der aktuellen Nextbikeausleihen
 */
public class NextBikeBookingsActivity
		extends IxroLorActionBarActivity
		implements NextBikeBookingsFragment.NextBikeRentalsListener {

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.nextbike_current_rentals_activity );
	}

	/**
	 * Returns false for every request and does nothing with the result.
	 */
	@Override
	public boolean onActivityResult( Fragment fragment, int requestCode, int resultCode, Intent intent ) {
		return false;
	}

	/**
	 * Interface Methoden, müssen natürlich irgendwie auch behandelt werden
	 */
	@Override
	public void onFragmentActivityCreated( BaseFragment fragment, Bundle savedInstanceState ) {

	}

	@Override
	public void onDestroyView( BaseFragment fragment ) {

	}

	@Override
	public void userInput( BaseFragment fragment ) {

	}

	@Override
	public void onResume( BaseFragment fragment ) {

	}

}
