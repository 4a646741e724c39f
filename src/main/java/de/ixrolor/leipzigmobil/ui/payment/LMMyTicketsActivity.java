/*
 * Hosts the tickets screen: onCreate shows LMMyTicketsFragment, and switchContent keeps only that
 * fragment class in this activity. Every other fragment class is handed to
 * MainNavigationActivity.startTopActivity. The onServerError, onTaxiSelected and
 * onNoBookingsAvailable callbacks from the fragment have no effect here.
 */
package de.ixrolor.leipzigmobil.ui.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.leipzigmobil.objects.taxi.AvailableTaxiTransfer;
import de.ixrolor.leipzigmobil.ui.fragment.LMMyTicketsFragment;
import de.ixrolor.payment.ui.MyTicketsActivity;
import de.ixrolor.ui.main.MainNavigationActivity;

public class LMMyTicketsActivity extends MyTicketsActivity implements LMMyTicketsFragment.LMMyTicketsListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the inherited setup is finished before the fragment is
        // placed.
        switchContent(LMMyTicketsFragment.class);
    }

    @Override
    public void switchContent(Class<? extends Fragment> clazz) {
        // Only the tickets fragment is swapped in locally, so navigating elsewhere leaves this
        // activity rather than stacking other fragments in it.
        if (LMMyTicketsFragment.class.equals(clazz)) {
            super.switchContent(clazz);
        } else {
            MainNavigationActivity.startTopActivity(this, clazz);
        }
    }

    @Override
    public void onServerError(String errorMessage) {

    }

    @Override
    public void onTaxiSelected(AvailableTaxiTransfer selectedTaxi) {

    }

    @Override
    public void onNoBookingsAvailable() {

    }

}
