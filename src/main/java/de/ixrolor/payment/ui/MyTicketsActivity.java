/*
 * Shows the user's ticket list inside the navigation drawer and opens the detail screen for a
 * picked ticket.
 */
package de.ixrolor.payment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.logic.NavigationDrawerActivity;
import de.ixrolor.payment.objects.Ticket;
import de.ixrolor.ui.main.MainNavigationActivity;

public class MyTicketsActivity extends NavigationDrawerActivity implements MyTicketsFragment.MyTicketsListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchContent(MyTicketsFragment.class);
    }

    @Override
    public void switchContent(Class<? extends Fragment> newFragment) {
        // Only the ticket list stays in this activity; any other navigation target is started as a
        // top activity through MainNavigationActivity.
        if(MyTicketsFragment.class.equals(newFragment)) {
            super.switchContent(newFragment);
        }
        else {
            MainNavigationActivity.startTopActivity(this,newFragment);
        }
    }

    @Override
    public void onTicketSelected(MyTicketsFragment fragment, Ticket ticket) {
        Intent showTicketIntent = new Intent(this,getClassFor(TicketDetailsActivity.class));
        // The details screen receives the ticket as its JSON description under the key "Ticket".
        showTicketIntent.putExtra("Ticket", ticket.getJsonDescription());
        startActivity(showTicketIntent);
    }
}
