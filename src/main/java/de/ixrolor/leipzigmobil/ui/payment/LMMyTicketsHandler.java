/*
 * Implements LMMyTicketsListener outside an activity by holding the LMMainNavigationActivity
 * passed to its constructor. Each fragment callback (lifecycle hooks, user input, server errors,
 * ticket and taxi selection, empty bookings) has an empty body. onActivityResult always returns
 * false, reporting every result as not handled, so any caller that checks the return value treats
 * the result as not consumed.
 */
package de.ixrolor.leipzigmobil.ui.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.objects.taxi.AvailableTaxiTransfer;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.fragment.LMMyTicketsFragment;
import de.ixrolor.payment.objects.Ticket;
import de.ixrolor.payment.ui.MyTicketsFragment;

public class LMMyTicketsHandler implements LMMyTicketsFragment.LMMyTicketsListener {

    /**
     * Set once in the constructor and never read by the methods shown.
     */
    private LMMainNavigationActivity activity;

    public LMMyTicketsHandler(LMMainNavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // Returning false tells the caller this listener did not consume the result.
        return false;
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView(BaseFragment fragment) {

    }

    @Override
    public void onResume(BaseFragment fragment) {

    }

    @Override
    public void userInput(BaseFragment fragment) {

    }

    @Override
    public void onServerError(String errorMessage) {

    }

    @Override
    public void onTicketSelected(MyTicketsFragment fragment, Ticket ticket) {

    }

    @Override
    public void onTaxiSelected(AvailableTaxiTransfer selectedTaxi) {

    }

    @Override
    public void onNoBookingsAvailable() {

    }


}
