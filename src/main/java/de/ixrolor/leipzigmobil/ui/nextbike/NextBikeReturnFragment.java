package de.ixrolor.leipzigmobil.ui.nextbike;

import android.os.Bundle;

/**
 * Fragment, das alle von dem Nutzer gemieteten Fahrräder anzeigt.
 *
 */
public class NextBikeReturnFragment extends NextBikeBookingsFragment {

	/**
	 * Adds nothing to NextBikeBookingsFragment, so the behaviour is inherited unchanged.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	


}// end of class
