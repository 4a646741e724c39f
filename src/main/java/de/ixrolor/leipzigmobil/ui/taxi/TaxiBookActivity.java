/*
 * Hosts the taxi booking screen by inflating its layout, and acts as the booking fragment's
 * listener. When the fragment reports a successful booking, the activity returns RESULT_OK to its
 * caller and closes; the other listener callbacks take no action.
 */
package de.ixrolor.leipzigmobil.ui.taxi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorActionBarActivity;

/**
 * Activity hosting the taxi booking fragment
 *
 */
public class TaxiBookActivity extends IxroLorActionBarActivity implements TaxiBookFragment.TaxiBookingListener {
    public final static String PARAM_AVAILABLE_TAXI = "taxi";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taxi_book_map_activity);
    }

    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
        if (fragment instanceof  TaxiBookFragment) {
        }
    }

    @Override
    public void userInput(BaseFragment fragment) {

    }

    @Override
    public void onResume(BaseFragment fragment) {

    }

    @Override
    public void onDestroyView(BaseFragment fragment) {

    }

    @Override
    public void onBookingSuccess() {
        // The result is set before finish() so that an activity that started this one for a result
        // receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
}
