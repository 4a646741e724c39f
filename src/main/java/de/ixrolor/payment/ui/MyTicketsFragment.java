/*
 * Shows the user's tickets in a sectioned list: tickets cached in preferences appear first, then a
 * fresh list from the server replaces them. onStart needs the phone-state permission before
 * loading, and the permission helper routes its result into the same storage load. Each load may
 * first create an anonymous customer id, then runs a single GetTicketsTask in mServerTask, which
 * onStop cancels. After a load, showTicketContainer drops non-anonymous tickets when nobody is
 * logged in and rebuilds a TicketAdapter. The adapter adds a summary header and, when any ticket
 * has expired, a second header before the expired ones.
 */
package de.ixrolor.payment.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.PermissionHelper;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.IxroLorPermissionHelper;
import de.ixrolor.payment.logic.CreateAnonymousCustomerIdTask;
import de.ixrolor.payment.objects.Ticket;
import de.ixrolor.payment.objects.TicketContainer;
import de.ixrolor.ui.views.DrawableConverter;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.JSONUtil;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;
import de.tormetra.tafdroid.ui.ViewTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;

import server.GetTicketsTask;
import server.ServerTask;

public class MyTicketsFragment extends IxroLorBaseFragment {

	/**
	 * Implemented by the host listener; receives the ticket behind a tapped list row.
	 */
	public interface MyTicketsListener extends IxroLorBaseListener {
		public void onTicketSelected(MyTicketsFragment myTicketsFragment, Ticket ticket);
	};
	
    /**
     * Same object as the base class listener, narrowed in onAttach so ticket selection can be
     * forwarded without further casts.
     */
    MyTicketsListener mListener;
    /**
     * Single slot for the running server task; loadTickets cancels whatever is here before
     * starting a new one, so at most one ticket load is current.
     */
    private ServerTask mServerTask = null;
    private String title;

    /**
     * Request code shared by onStart, the refresh menu item and onPause, so a granted result
     * always leads back to getTicketsFromStorage.
     */
    private static final int REQUEST_PHONE_STATE_PERMISSION_FOR_STORAGE = 1;

    protected UserProfile userProfile;
    private UserProfile.UserProfileListener userProfileListener;
    protected TicketContainer mTicketContainer;
    private PermissionHelper permissionHelper;

    /**
     * Set from the last load's outcome and handed to each new TicketAdapter, which hides the
     * summary layout when it is true.
     */
    protected boolean mServerTaskFailed;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails early at attach time if the host does not implement MyTicketsListener, rather
            // than later on the first ticket tap.
            mListener = (MyTicketsListener) super.mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(super.mListener + " must implement MyTicketsListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_tickets_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        userProfile = getApp().getUserProfile();
        // On logout the current container is filtered again, so tickets that are not anonymous
        // disappear at once. This listener is registered in onStart and removed in onStop.
        this.userProfileListener = new UserProfile.UserProfileListener() {

            @Override
            public void onLoginStateChanged(boolean isLoggedIn) {
                if (!isLoggedIn) {
                    showTicketContainer();
                }
            }

            @Override
            public void onPaymentConfigurationChanged() {
            };
        };

        // showRationale is overridden so a rationale is shown through the same phone-state dialog
        // that onStart uses.
        permissionHelper = new PermissionHelper(this, createPermissionsListener()) {
            @Override
            protected void showRationale(String permission, String rationale, View rootlayout, int requestCodeToAsk) {
                IxroLorPermissionHelper.askForPhoneStatePermission(MyTicketsFragment.this.getActivity(), rationale, permissionHelper, requestCodeToAsk);
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper is only built in onActivityCreated, so a result arriving before that is
        // passed to super only.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected PermissionHelper.OnPermissionsListener createPermissionsListener() {
        return new PermissionHelper.OnPermissionsListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, boolean success) {
                // A refusal leaves the list unloaded and shows the permission text in the empty
                // view instead; success with another request code does nothing here.
                if (!success) {
                    showNoEntries(R.string.id_3750);
                } else if (requestCode == REQUEST_PHONE_STATE_PERMISSION_FOR_STORAGE) {
                    getTicketsFromStorage();
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without the permission nothing is loaded now; loading resumes from the permission
        // listener once the user grants it.
        if (permissionHelper.checkPermission(android.Manifest.permission.READ_PHONE_STATE)) {
            getTicketsFromStorage();
        } else {
            IxroLorPermissionHelper.askForPhoneStatePermission(getActivity(), getString(R.string.id_3750), permissionHelper, REQUEST_PHONE_STATE_PERMISSION_FOR_STORAGE);
        }
        userProfile.addListener(userProfileListener);
    }

    private void getTicketsFromStorage() {
        // The cached ticket JSON is shown before any server call, so the list has content while
        // the request runs; a string that does not parse yields an empty container.
        String ticketArrayString = getApp().getPrefUtility().getMyTicketsString();
        JSONArray myTicketsJSONArray = JSONUtil.stringToJSONArray(ticketArrayString);
        if (myTicketsJSONArray != null) {
            mTicketContainer = TicketContainer.getTickets(myTicketsJSONArray);
        } else {
            mTicketContainer = new TicketContainer();
            mTicketContainer.setTickets(new ArrayList<Ticket>());
        }
        showTicketContainer();

        // An anonymous user needs an anonymous customer id before tickets can be fetched;
        // createAnonymousCustomerId calls loadTickets itself once the id request succeeds.
        if (!userProfile.isLoggedIn() && TextUtils.isEmpty(userProfile.getAnonymousCustomerID())) {
            createAnonymousCustomerId();
        } else {
            loadTickets();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending request for this code while paused; onStart asks again when the fragment
        // comes back.
        permissionHelper.cancel(REQUEST_PHONE_STATE_PERMISSION_FOR_STORAGE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling and clearing the task here keeps a late result from touching the fragment
        // after it has stopped.
        if (mServerTask != null) {
            mServerTask.cancel(true);
            mServerTask = null;
        }
        userProfile.removeListener(userProfileListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_my_tickets, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.menu_refresh) {
            // Refresh goes through the permission request rather than loading directly; once
            // granted, the listener reloads storage and then the server list.
            permissionHelper.requestPermission(android.Manifest.permission.READ_PHONE_STATE, getString(R.string.id_3750), null, REQUEST_PHONE_STATE_PERMISSION_FOR_STORAGE);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public String getTitle() {
        // Defaults to the string resource the first time it is read unless setTitle has already
        // stored a value.
        if (title == null) {
            title = getString(R.string.id_2685);
        }
        return title;
    }

    @Override
    public String getPiwikTyp() {
        return "Ticket";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private void onRefreshTickets() {
        // Reloads only when no task is held or the held one has finished, so a running request is
        // not replaced.
        if (mServerTask == null) {
            // load list first
            loadTickets();
        } else if (mServerTask.getStatus() == AsyncTask.Status.FINISHED) {
            mServerTask = null;
            loadTickets();
        }
    }

    private void createAnonymousCustomerId() {
        mServerTask = new CreateAnonymousCustomerIdTask(getActivity(), userProfile) {

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // A failed id request shows the error dialog and stops there; tickets are loaded
                // only after a successful request.
                if (!serverRequest.isSuccesfullRequest()) {
                    showUpdateFailedDialog(serverRequest);
                } else {
                    loadTickets();
                }
            }
        };
        mServerTask.disableViewGroup(null);
        mServerTask.execute();
    }

    private void loadTickets() {
        // Cancelling first keeps an older load from delivering its result after this one has
        // started.
        if (mServerTask != null) {
            mServerTask.cancel(true);
        }

        mServerTask = new GetTicketsTask(getActivity(), userProfile) {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Hands the finished task itself over, so the result is read from the task that
                // actually completed.
                onLoadTicketsTaskFinished(this);
            }
        };
        mServerTask.disableViewGroup(null);
        mServerTask.execute();
    }

    protected void onLoadTicketsTaskFinished(GetTicketsTask loadTicketsTask) {
        ServerRequest request = loadTicketsTask.getServerRequest();
        // On failure the container from storage stays in place and the error dialog is shown; the
        // list is still redrawn below.
        mServerTaskFailed = !request.isSuccesfullRequest();
        if (mServerTaskFailed) {
            showUpdateFailedDialog(request);
        } else {
            mTicketContainer = loadTicketsTask.getTicketContainer();
            // A successful request with no container shows a message, and showTicketContainer then
            // leaves the list untouched because the container is null.
            if (mTicketContainer == null) {
                new CustomDialogBuilder(getActivity(), getString(R.string.id_3078)).showDialog();
            } else if (loadTicketsTask.isMoreTicketsAvailable()) {
                String message = getString(R.string.id_2870);
                new CustomDialogBuilder(getActivity(), message).showDialog();
            }
        }
        showTicketContainer();
    }

    private void showTicketContainer() {
        if (mTicketContainer != null) {
            // When nobody is logged in, tickets that are not anonymous are removed from the
            // container's own list, so they stay gone until a new load.
            if (!userProfile.isLoggedIn() && mTicketContainer != null) {
                Iterator<Ticket> ticketIter = mTicketContainer.getTickets().iterator();
                while (ticketIter.hasNext()) {
                    Ticket ticket = ticketIter.next();
                    if (!ticket.isAnonymous()) {
                        ticketIter.remove();
                    }
                }
            }
            showTickets();
        }
    }
    
    protected void showTickets() {
        // getView() is only non-null after onCreateView, so this must not run before the view
        // exists.
        ListView lv = (ListView) getView().findViewById(R.id.my_tickets_list);
        // A new adapter is built on every redraw; its constructor sorts the container's list in
        // place.
        final TicketAdapter adapter = new TicketAdapter(getActivity(), mServerTaskFailed, mTicketContainer, userProfile.isLoggedIn());
        lv.setAdapter(adapter);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem maps list positions past the headers back to ticket
                // indices, so the raw position can be passed straight through.
                Ticket ticket = adapter.getItem(position);
                onTicketSelected(ticket);
            }
        });

        // The empty message depends only on the ticket list; the summary header row is still added
        // by the adapter.
        if (mTicketContainer.getTickets().isEmpty()) {
            showNoEntries(R.string.id_2903);
        } else {
            hideNoEntries();
        }
    }

    protected void onTicketSelected(Ticket ticket) {
        mListener.onTicketSelected(this, ticket);
    }

    private void showUpdateFailedDialog(ServerRequest request) {
        String errorMessage = request.getResponseErrorMessage();
        // Falls back to a generic message when the server response carries no error text.
        if (android.text.TextUtils.isEmpty(errorMessage)) {
            errorMessage = getString(R.string.id_2867);
        }
        new CustomDialogBuilder(getActivity(), errorMessage).showDialog();
    }

    /**
     * Wraps the container's own ticket list and puts header rows in front of it. Example with 3
     * valid and 2 expired tickets: getCount is 7, with the summary at 0, valid tickets at 1-3, the
     * expired header at 4 and expired tickets at 5-6.
     */
    static class TicketAdapter extends ArrayAdapter<Ticket> {

        private boolean updateFailed;
        private final TicketContainer ticketContainer;
        private final Activity activity;
        private boolean isLoggedIn;

        private static final int VIEW_TYPE_HEADER_SUMMARY = 0;
        private static final int VIEW_TYPE_TICKET = 1;
        private static final int VIEW_TYPE_HEADER_EXPIRED = 2;
        /**
         * Valid tickets come first after sorting, so this count is also the index of the first
         * expired ticket in the list.
         */
        private int numValidTickets;
        private int numExpiredTickets;
        /**
         * Position of the expired header: one past the last valid ticket because of the summary
         * row. With no expired tickets it equals getCount and is never reached.
         */
        private int expiredHeaderPosition;

        public TicketAdapter(Activity activity, boolean updateFailed, TicketContainer ticketContainer, boolean isLoggedIn) {
            // The same list object is sorted below, so the superclass sees the ordered tickets.
            super(activity, 0, ticketContainer.getTickets());
            this.activity = activity;
            this.updateFailed = updateFailed;
            this.ticketContainer = ticketContainer;
            this.isLoggedIn = isLoggedIn;

            // place expired tickets at end
            Collections.sort(ticketContainer.getTickets(), new TicketsOrder());
            ArrayList<Ticket> tickets = ticketContainer.getTickets();
            numValidTickets = 0;
            // Counts the leading run of tickets that have not expired, which after sorting are all
            // valid tickets; an empty list gives 0.
            while (numValidTickets < tickets.size() && !tickets.get(numValidTickets).isExpired()) {
                numValidTickets++;
            }
            numExpiredTickets = tickets.size() - numValidTickets;
            expiredHeaderPosition = numValidTickets + 1;
        }

        @Override
        public int getViewTypeCount() {
            // With no tickets only the summary header type exists, and the expired-header type
            // counts only when some ticket has expired.
            int count = 1; // HEADER_SUMMARY
            if (!ticketContainer.getTickets().isEmpty()) {
                count++; // TICKET
            }
            if (numExpiredTickets > 0) {
                count++; // HEADER_EXPIRED
            }
            return count;
        }

        @Override
        public int getCount() {
            int ticketCount = ticketContainer.getTickets().size() + 1; // header
            // The expired header adds a row only when at least one ticket has expired.
            ticketCount += numExpiredTickets > 0 ? 1 : 0; // expired header
            return ticketCount;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE_HEADER_SUMMARY : (position == expiredHeaderPosition ? VIEW_TYPE_HEADER_EXPIRED : VIEW_TYPE_TICKET);
        }

        @Override
        public @NonNull
        View getView(int position, View convertView, @NonNull ViewGroup parent) {

            View view;
            switch (getItemViewType(position)) {
                case VIEW_TYPE_HEADER_SUMMARY:
                    view = getSummaryHeaderView(position, convertView, parent);
                    // After a failed update the summary figures are hidden but the header row
                    // stays.
                    view.findViewById(R.id.layout).setVisibility(this.updateFailed ? View.GONE : View.VISIBLE);
                    break;
                case VIEW_TYPE_TICKET:
                    view = getTicketView(position, convertView, parent);
                    break;
                case VIEW_TYPE_HEADER_EXPIRED:
                    view = getExpiredHeaderView(position, convertView, parent);
                    break;
                default:
                    view = new View(getContext());
                    break;
            }
            return view;
        }

        @Override
        public Ticket getItem(int position) {
            // Rows before the expired header sit behind one header and rows after it behind two.
            // In the example, position 5 maps to ticket index 3.
            int numHeaders = position < expiredHeaderPosition ? 1 : 2;
            return super.getItem(position - numHeaders);
        }

        @Override
        public boolean isEnabled(int position) {
            // Only ticket rows for valid tickets are enabled; ListView does not report clicks on
            // rows the adapter marks disabled, so headers and expired tickets never reach
            // onTicketSelected.
            return getItemViewType(position) == VIEW_TYPE_TICKET && !getItem(position).isExpired();
        }

        private View getSummaryHeaderView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.my_tickets_list_header_summary, null);
            }
            TextView summaryTitleView = (TextView) view.findViewById(R.id.my_tickets_summary_title);
            TextView userSalesTextView = (TextView) view.findViewById(R.id.my_tickets_sales_user);
            TextView anonymousSalesTextView = (TextView) view.findViewById(R.id.my_tickets_sales_customer);
            // The summary covers the container's current month; the user expense row shows only
            // for a logged-in user, while the anonymous expense row always shows.
            summaryTitleView.setText(activity.getString(R.string.id_2900, ticketContainer.getCurrentMonth()));
            userSalesTextView.setText(ticketContainer.getCurrentMonthExpenses());
            anonymousSalesTextView.setText(ticketContainer.getAnonymousCurrentMonthExpenses());
            View userRow = view.findViewById(R.id.my_tickets_row_user);
            userRow.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
            return view;
        }

        private View getExpiredHeaderView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.my_tickets_list_header_expired, null);
            }
            return view;
        }

        private View getTicketView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.my_tickets_list_ticket, null);
            }
            Ticket ticket = getItem(position);

            ImageView iconView = (ImageView) view.findViewById(R.id.list_item_icon);
            ImageView iconOverlayView = (ImageView) view.findViewById(R.id.list_item_icon_overlay);
            ImageView iconOverlayView2 = (ImageView) view.findViewById(R.id.list_item_icon_overlay2);
            TextView tv_productName = (TextView) view.findViewById(R.id.list_item_title);
            TextView tv_description = (TextView) view.findViewById(R.id.list_item_subtitle);
            TextView tv_validString = (TextView) view.findViewById(R.id.list_item_subtitle2);
            String iconName;
            // Any ticket whose type is not CHARGING_TIME, compared without case, is treated as a
            // public transport ticket.
            Boolean isOepnvTicket = !ticket.getTicketType().equalsIgnoreCase(Ticket.TICKET_TYPE.CHARGING_TIME.name());
            if (isOepnvTicket) {
                // Öffentliches Nahverkehrsticket
                iconName = ticket.isExpired() ? "ticket_oepnv_disabled" : "ticket_oepnv";
            } else {
                iconName = ticket.isExpired() ? "ticket_charge_disabled" : "ticket_charge";
            }
            iconView.setImageDrawable(DrawableConverter.getConvertedDrawable(activity, iconName, true));

            // Both overlays are set or hidden together, so a recycled row never keeps overlay
            // images from a previous ticket.
            if (ticket.isDiscounted()) {
                String discountName = ticket.getDiscountSymbol();
                if (ticket.isExpired()) {
                    discountName += "_disabled";
                }
                iconOverlayView.setImageDrawable(DrawableConverter.getConvertedDrawable(activity, discountName, true));
                iconOverlayView.setVisibility(View.VISIBLE);

                String discountName2 = ticket.getDiscountSymbol2();
                if (ticket.isExpired()) {
                    discountName2 += "_disabled";
                }
                iconOverlayView2.setImageDrawable(DrawableConverter.getConvertedDrawable(activity, discountName2, true));
                iconOverlayView2.setVisibility(View.VISIBLE);
            } else {
                iconOverlayView.setVisibility(View.GONE);
                iconOverlayView2.setVisibility(View.GONE);
            }

            // Charging tickets show the validity text as the first subtitle and the address as the
            // second; other tickets show the description first and then the validity text.
            if (!isOepnvTicket) {
                // Aufladen
                tv_productName.setText(ticket.getName());
                tv_description.setText(ticket.getValidString());
                tv_validString.setText(ticket.getAddress());
            } else {
                // Öffentliches Nahverkehrsticket
                tv_productName.setText(ticket.getName());
                tv_description.setText(ticket.getDescription());
                tv_validString.setText(ticket.getValidString());
            }

            // Asks ViewTools to set the row's enabled state from the expiry, with the homeLayout
            // id passed along.
            ViewTools.setViewGroupEnabled(!ticket.isExpired(), (ViewGroup) view, R.id.homeLayout);
            return view;
        }

        public class TicketsOrder implements Comparator<Ticket> {

            @Override
            public int compare(Ticket o1, Ticket o2) {
                // Tickets not expired come first; each part by validTo in descending order, so the
                // latest end date comes first.
                if (o1.isExpired() != o2.isExpired()) {
                    // Example: a valid ticket compared with an expired one gives -1, so the valid
                    // ticket sorts first.
                    return o1.isExpired() ? 1 : -1;
                }
                return o2.getValidTo().compareTo(o1.getValidTo());
            }
        }
    }

}
