/*
 * Hosts the fragment that lists the user's carsharing bookings and receives its callbacks. Of
 * these, only onNoBookingsAvailable has a visible effect, a long toast. Server errors and the
 * lifecycle hooks are accepted without any action.
 */
package de.ixrolor.leipzigmobil.ui.teilauto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorActionBarActivity;

public class TeilAutoBookingsActivity //
        extends IxroLorActionBarActivity //
        implements TeilAutoBookingsFragment.TeilAutoBookingsListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teilauto_bookings_activity);
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {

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


    /**
     * Returns false for every fragment result, taking no action itself.
     */
    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        return false;
    }



    @Override
    public void onServerError(String message) {

    }

    /**
     * The activity stays open after the toast, so the empty list remains on screen.
     */
    @Override
    public void onNoBookingsAvailable() {
        Toast.makeText(this, getString(R.string.id_056), Toast.LENGTH_LONG).show();
    }


}
