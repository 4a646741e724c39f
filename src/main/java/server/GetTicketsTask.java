/*
 * Loads the user's tickets for two control codes and merges them into one TicketContainer. The
 * request for getControlCode runs only when that code is non-null; the one for getOldControlCode
 * always runs. Whichever container arrives first becomes mTicketContainer, and its raw response is
 * saved to preferences. Tickets from the second container are then added to it and stored one by
 * one. Each request goes through loadTicketsFromServer, and serverRequest holds the last call.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.logic.IxroLorBaseApp;
import de.ixrolor.payment.objects.Ticket;
import de.ixrolor.payment.objects.TicketContainer;
import de.ixrolor.payment.ui.registration.RegistrationUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Loads Tickets from the server.
 * 
 * 
 */
public class GetTicketsTask extends ServerTask {
    private TicketContainer mTicketContainer = null;
    /**
     * Set to true when a container that becomes mTicketContainer reports more tickets; it is never
     * reset within a run.
     */
    boolean moreTicketsAvailable = false;
	private UserProfile userProfile;

    public GetTicketsTask(Activity activity, UserProfile userProfile) {
        super(activity);
        this.userProfile = userProfile;
    }
    
    public TicketContainer getTicketContainer() {
        return mTicketContainer;
    }
    
    public boolean isMoreTicketsAvailable(){
    	return moreTicketsAvailable;
    }

    @Override
    protected Void doInBackground(Void... params) {
        loadAllTicketsFromServer();

        // If ticketcontainer is null now, the user has no tickets
        if (mTicketContainer != null) {
            if (mTicketContainer.getTickets() == null) {
                mTicketContainer.setTickets(new ArrayList<Ticket>());
            }
        }
        return null;
    }

    private void loadAllTicketsFromServer() {
        loadOldTicketsFromServer();
    }

    private void loadOldTicketsFromServer() {
        String oldControlCode = RegistrationUtils.getControlCode(activity);
        // Only load if the ticketcode exists
        if (oldControlCode != null) {
            TicketContainer tickets = loadTicketsFromServer(oldControlCode);
            if (tickets != null) {
                mTicketContainer = tickets;
                // Saved right away, because loadNewTicketsFromServer replaces serverRequest with
                // its own call.
                BaseApp.getInstance().getPrefUtility().writeMyTicketsString(serverRequest.getResponse());
                if(mTicketContainer.isMoreTicketsAvailable()){
                	moreTicketsAvailable = true;
                }
            }
        }
        loadNewTicketsFromServer();
    }

    private void loadNewTicketsFromServer() {
        String newControlCode = RegistrationUtils.getOldControlCode(activity);
        TicketContainer newTicketContainer = loadTicketsFromServer(newControlCode);
        if (newTicketContainer != null) {
            if (mTicketContainer != null) {
                // When both requests returned tickets, the second set is merged in and each ticket
                // is stored individually. Only the first raw response is written, and the second
                // container's more-tickets flag is not read.
                for (Ticket ticket : newTicketContainer.getTickets()) {
                    TicketContainer.addTicketToPreferences(IxroLorBaseApp.getInstance(),
                            ticket);
                    mTicketContainer.addTicket(ticket);
                }
            } else {
                mTicketContainer = newTicketContainer;
                BaseApp.getInstance().getPrefUtility().writeMyTicketsString(serverRequest.getResponse());
                if(mTicketContainer.isMoreTicketsAvailable()){
                	moreTicketsAvailable = true;
                }
            }
        }
    }

    /**
     * Loads Tickets from the server for a single control code
     * 
     * @param controlCode The control code of the tickets
     * @return TicketContainer with tickets, null if tickets were not loaded.
     */
    private TicketContainer loadTicketsFromServer(String controlCode) {
        // Logged-in users send user, customer and anonymous IDs plus the password; others send
        // only the anonymous customer ID. Both send the control code.
        if (userProfile.isLoggedIn()) {
            String userID = userProfile.getUserID();
            String customerID = userProfile.getCustomerID();
            String userPassword = userProfile.getPassword();
            String anonymousCustomerID = userProfile.getAnonymousCustomerID();
            serverRequest = BaseApp.getInstance().rest().payment()
                    .getUserTickets(userID, customerID, userPassword, anonymousCustomerID, controlCode);
        } else {
            String anonymousCustomerID = userProfile.getAnonymousCustomerID();
            serverRequest = BaseApp.getInstance().rest().payment()
                    .getCustomerTickets(anonymousCustomerID, controlCode);
        }

        if (serverRequest.isSuccesfullRequest()) {
            // Response is a JSONArray
            JSONArray jsonTickets = serverRequest.getResponseAsJSONArray();
            return TicketContainer.getTickets(jsonTickets);
        } else {
            if ((serverRequest.getRequestStatus() == 401)
                    || (serverRequest.getRequestStatus() == 403)) {
                // not authorized
            }
            // Any unsuccessful status, 401 and 403 included, yields null, which callers treat as
            // no tickets for this code.
            return null;
        }
    }
}
