/*
 * Host activity for the nearby-stations screen. It only sets its layout. It implements
 * NextBikeSurroundingListener, which the fragment's onAttach requires, but every callback is
 * empty.
 */
package de.ixrolor.leipzigmobil.ui.nextbike;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorActionBarActivity;

/**
 * Activity zur Anzeige von Nextbike Stationen in der Nähe
 *
 */

public class NextBikeSurroundingActivity extends IxroLorActionBarActivity implements NextBikeSurroundingFragment.NextBikeSurroundingListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nextbike_surrounding_activity);
	}




	@Override
	public boolean onActivityResult(Fragment requestFragment, int requestCode, int resultCode, Intent data) {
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




	/**
	 * The fragment calls this with the chosen bike id after the selection dialog returns OK; the
	 * id is currently dropped here.
	 */
	@Override
	public void onBikeSelected(String bikeId) {
		
	}

}
