/*
 * Hosts the booking fragment for a single car. The car arrives as a JSON object string under
 * PARAM_AVAILABLE_CAR. It is parsed when the fragment reports its activity as created and is then
 * injected into the fragment. A booking success reported by the fragment sets RESULT_OK and closes
 * this activity, and TeilAutoAvailableCarsActivity uses that result to close itself as well.
 */
package de.ixrolor.leipzigmobil.ui.teilauto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.teilauto.AvailableCarTransfer;
import de.ixrolor.leipzigmobil.objects.teilauto.AvailableCarTransferParser;
import de.ixrolor.logic.IxroLorActionBarActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TeilAutoBookActivity //
        extends IxroLorActionBarActivity //
        implements TeilAutoBookFragment.TeilAutoBookingListener { //

    public static final String PARAM_AVAILABLE_CAR = "car";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teilauto_book_activity);
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
        if (fragment instanceof TeilAutoBookFragment) {
            try {
                //get available car from intent
                JSONObject json = new JSONObject(getIntent().getStringExtra(PARAM_AVAILABLE_CAR));
                AvailableCarTransfer availableCar = AvailableCarTransferParser.getAvailableCarTransfer(json);
                //pass car to fragment
                ((TeilAutoBookFragment) fragment).setAvailableCar(availableCar);
            } catch (JSONException e) {
                e.printStackTrace();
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
        return false;
    }


    /**
     * RESULT_OK must be set before finish so that the starting activity receives it.
     */
    @Override
    public void onBookingSuccess() {
        setResult(RESULT_OK);
        finish();
    }
}
