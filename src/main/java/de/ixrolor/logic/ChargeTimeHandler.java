/*
 * Drives the charge-time screens of a MainNavigationActivity. It registers itself as the listener
 * for the login and charge-time fragments and shows the login fragment on logout. A finished order
 * opens the ticket details screen, and the charge-time web view is reloaded when that screen
 * returns. Any other activity result goes to the LoginContentHandler superclass.
 */
package de.ixrolor.logic;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import de.ixrolor.payment.objects.Ticket;
import de.ixrolor.payment.ui.TicketDetailsActivity;
import de.ixrolor.payment.ui.registration.ChargeTimeLoginFragment;
import de.ixrolor.payment.ui.registration.LoginContentHandler;
import de.ixrolor.ui.fragments.ChargeTimeFragment;
import de.ixrolor.ui.main.MainNavigationActivity;
import de.ixrolor.uilib.R;

public class ChargeTimeHandler extends LoginContentHandler implements ChargeTimeFragment.ChargeTimeFragmentListener {

    /**
     * This request code is checked before the superclass is asked, so a superclass code with the
     * same value would never reach it.
     */
    private static final int REQUEST_SHOW_TICKET_DETAILS = 10;

    public ChargeTimeHandler(final MainNavigationActivity activity) {
        super(activity);
        activity.addFragmentListener(ChargeTimeLoginFragment.class.getName(), this);
        activity.addFragmentListener(ChargeTimeFragment.class.getName(), this);
    }

    @Override
    public boolean onActivityResult(final Fragment fragment, int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        if (requestCode == REQUEST_SHOW_TICKET_DETAILS) {
            // we get back from the Ticket details view; so we reload the webview
            if (fragment instanceof ChargeTimeFragment) {
                ChargeTimeFragment ctFragment = (ChargeTimeFragment) fragment;
                ctFragment.showInitialWebView();
            }
            // Reported as handled even when the fragment is not a ChargeTimeFragment, so the
            // superclass never sees this request code.
            handled = true;
        } else {
            handled = super.onActivityResult(fragment, requestCode, resultCode, data);
        }
        return handled;
    }

    // ================ ChargeTimeFragmentListener ------------------------
    @Override
    public void onLogout(ChargeTimeFragment myChargeTimeFragment) {
        showLoginFragment();
    }

    @Override
    public void orderFinished(ChargeTimeFragment fragment, Ticket ticket) {
        Intent intent = new Intent(activity, activity.getClassFor(TicketDetailsActivity.class));
        intent.putExtra("Ticket", ticket.getJsonDescription());
        intent.putExtra("showDiscount", true);

        // Tagging the request with REQUEST_SHOW_TICKET_DETAILS is what lets onActivityResult
        // recognise the return and reload the web view.
        fragment.startActivityForResult(intent, REQUEST_SHOW_TICKET_DETAILS);
        Toast.makeText(activity, R.string.id_2865, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void showLoginFragment() {
        activity.switchContent(ChargeTimeLoginFragment.class);
    }
}
