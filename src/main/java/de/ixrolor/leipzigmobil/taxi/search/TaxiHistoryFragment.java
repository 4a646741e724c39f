/*
 * Lists the signed-in user's taxi bookings. getBookings runs once the activity is created and
 * again on each resume. It cancels any earlier TaxiHistoryTask, then either hides the list and
 * shows a notice for signed-out users, or starts a new task whose result fills a
 * TaxiHistoryAdapter bound to the ListView. Tapping a row whose order state is neither "5" nor "6"
 * opens TaxiBookMapActivity with the booking's ids, addresses, price and vehicle coordinates as
 * extras. The adapter builds each row as one multi-line text and styles it by order state.
 */
package de.ixrolor.leipzigmobil.taxi.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.taxi.AvailableTaxiTransfer;
import de.ixrolor.leipzigmobil.objects.taxi.TaxiStatusResultTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiHistoryTask;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.tormetra.tafdroid.ui.ViewTools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TaxiHistoryFragment extends IxroLorBaseFragment {
    private TaxiHistoryListener bookingsListener;
    protected ConnectionPoint start, target;
    protected TaxiStatusResultTransfer message;
    private TaxiHistoryAdapter taxiHistoryAdapter;
    /**
     * The task currently running, kept so the next getBookings call can cancel it before starting
     * another.
     */
    private TaxiHistoryTask mServerTask;
    private ArrayList<AvailableTaxiTransfer> mBookingList;
    /**
     * Set by initListView; setTaxiHistory needs it set first, so it only works after the view
     * exists.
     */
    private ListView list;
    private String title;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.taxi_history_fragment, container, false);
    }

    @Override
    public String getTitle() {
        if (title == null)
            title = "Meine Buchungen"; //TODO hier Locale Strings zuordnen
        return title;
    }

    @Override
    public String getPiwikTyp() {
        return "Taxi";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The base class listener cast to this fragment's narrower interface in onAttach.
     */
    TaxiHistoryListener mListener;

    /**
     * Callbacks the hosting activity must implement, on top of the base listener ones.
     */
    public interface TaxiHistoryListener extends IxroLorBaseListener {

        public void onTaxiSelected(AvailableTaxiTransfer availableTaxi);

        public void onServerError(String s);

        public void onNoBookingsAvailable();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time, with a
            // message naming the listener.
            mListener = (TaxiHistoryListener) super.mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(super.mListener
                    + " must implement TaxiHistoryListener");
        }
    }

    /**
     * Builds a new adapter on every call instead of updating the old one, so the list always shows
     * exactly the given bookings.
     */
    public void setTaxiHistory(ArrayList<AvailableTaxiTransfer> historyTransfer) {
        taxiHistoryAdapter = new TaxiHistoryAdapter(getActivity(), historyTransfer);
        list.setAdapter(taxiHistoryAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is looked up before the first fetch so a quick result has a view to fill.
        this.initListView();
        this.getBookings();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because onActivityCreated also fetches, the first display starts two requests, and this
        // second call cancels the first.
        this.getBookings();
    }

    private void getBookings() {
        // Cancels with interruption and drops the reference, so only the newest request can
        // deliver results.
        if (this.mServerTask != null) {
            this.mServerTask.cancel(true);
            this.mServerTask = null;
        }
        if (!this.getApp().getUserProfile().isLoggedIn()) {
            showNoEntries(R.string.my_book_taxi);
            (this.getView().findViewById(R.id.listView)).setVisibility(View.GONE);

        } else {
        hideNoEntries();
        (this.getView().findViewById(R.id.listView)).setVisibility(View.VISIBLE);
        this.mServerTask = new TaxiHistoryTask(getActivity()) {

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                // The fragment may be detached by the time the request ends, and getActivity or
                // getString would then fail, so the result is dropped.
                if (!TaxiHistoryFragment.this.isAdded())
                    return;
                mBookingList = this.historyTransfer;
                if (mBookingList == null || mBookingList.isEmpty()) {
                    Toast.makeText(getActivity(), TaxiHistoryFragment.this.getString(R.string.noHistory), Toast.LENGTH_LONG).show();

                    // Stops the progress indicator and calls ViewTools.setViewGroupEnabled with
                    // true on the first child of the content view. Any exception is printed rather
                    // than thrown, so the empty result still only shows the toast.
                    TaxiHistoryFragment.this.getActionBarActivity().setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
                    try {
                        final ViewGroup parentLayout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                        if (parentLayout != null) {
                            ViewTools.setViewGroupEnabled(true, parentLayout);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Looks the list up again in case the view was recreated while the request
                    // ran.
                    TaxiHistoryFragment.this.initListView();

                    if(this.historyTransfer != null)
                        setTaxiHistory(this.historyTransfer);
                }
            }
        };

        this.mServerTask.execute();
    }}

    private void initListView() {
        if (this.getView() != null) {
            list = (ListView) this.getView().findViewById(R.id.listView);
            list.setAdapter(taxiHistoryAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {

                    // Rows in state "5" or "6" ignore taps, matching the rows that getView greys
                    // out.
                    if(!taxiHistoryAdapter.getItem(position).getOrderState().equals("5") && !taxiHistoryAdapter.getItem(position).getOrderState().equals("6")) {
                    final AvailableTaxiTransfer myBookings = (taxiHistoryAdapter.getItem(position));

                    Intent i = new Intent(getActivity(), TaxiBookMapActivity.class);
                    i.putExtra(TaxiBookMapActivity.PARAM_ORIG, false);
                    // The ids are turned into strings by concatenation, so a null id is sent as
                    // the text "null".
                    i.putExtra(TaxiBookMapActivity.PARAM_ORDER_ID, "" + myBookings.getOrderId());
                    i.putExtra(TaxiBookMapActivity.PARAM_SERVICE_ORDER_ID, "" + myBookings.getServiceOrderId());
                    // The message id is always 1 on this path.
                    i.putExtra(TaxiBookMapActivity.PARAM_MESSAGE_ID, 1);
                    i.putExtra(TaxiBookMapActivity.PARAM_START, myBookings.getDepartureAddress().getConnectionPoint());
                    i.putExtra(TaxiBookMapActivity.DEPARTURE_TEXT, myBookings.getDepartureAddressText());
                    // Without a destination the target and destination text extras are left out,
                    // and the map screen receives null for both.
                    if(myBookings.getDestinationAddress() != null) {
                        i.putExtra(TaxiBookMapActivity.PARAM_TARGET, myBookings.getDestinationAddress().getConnectionPoint());
                        i.putExtra(TaxiBookMapActivity.DESTINATION_TEXT, myBookings.getDestinationAddressText());
                    }

                    if(myBookings.getPriceTransfer() != null)
                        i.putExtra(TaxiBookMapActivity.PARAM_PRICE, myBookings.getPriceTransfer().getPriceText());
                    if(myBookings.getVehicleTransfer() != null) {
                        // Vehicle coordinates go under the map screen's X and Y keys only when a
                        // vehicle is attached.
                        i.putExtra(TaxiBookMapActivity.KEY_Y_COORDINATE, myBookings.getVehicleTransfer().getyCoordinate());
                        i.putExtra(TaxiBookMapActivity.KEY_X_COORDINATE, myBookings.getVehicleTransfer().getxCoordinate());
                    }
                    TaxiHistoryFragment.this.startActivity(i);
                }
                }
            });
        }
    }

    /**
     * Turns each booking into a single multi-line text in the row's TextView, with missing values
     * shown as "-".
     */
    private class TaxiHistoryAdapter extends ArrayAdapter<AvailableTaxiTransfer> {

        private Activity activity;

        public TaxiHistoryAdapter(Activity activity, List<AvailableTaxiTransfer> resultList) {
            super(activity, R.layout.list_item_taxi, resultList);
            this.activity = activity;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Reuses a recycled row when the list offers one, instead of inflating a new one.
            View rowView = convertView;
            if (rowView == null) {
                rowView = this.activity.getLayoutInflater().inflate(R.layout.list_item_taxi, parent, Boolean.FALSE);
            }

            final AvailableTaxiTransfer taxi = getItem(position);

            final TextView itemHistory = (TextView) rowView.findViewById(R.id.itemHistory);
            final RelativeLayout itemLayout = (RelativeLayout) rowView.findViewById(R.id.itemHistoryLayout);
            final StringBuilder sb = new StringBuilder();
            sb.append("\n");
            sb.append(TaxiHistoryFragment.this.getString(R.string.taxiDrive, !StringUtils.isEmpty(taxi.getDepartureTime()) ? taxi.getDepartureTime() : "-"));
            sb.append("\n");

            // Keeps at most four decimals, so 51.339695 is shown as 51.3397.
            DecimalFormat decimalFormat = new DecimalFormat("#.####");

            // A named departure point shows its address text; an unnamed one shows its
            // coordinates, for example "51.3397, 12.3731".
            if(taxi.getDepartureAddress().getConnectionPoint().getName() != null)
                sb.append(TaxiHistoryFragment.this.getString(R.string.taxiStart, !StringUtils.isEmpty(taxi.getDepartureAddressText()) ? taxi.getDepartureAddressText() : "-"));
            else {
                String depLatitude = decimalFormat.format(taxi.getDepartureAddress().getConnectionPoint().getLatitude());
                String depLongitude = decimalFormat.format(taxi.getDepartureAddress().getConnectionPoint().getLongitude());
                sb.append(TaxiHistoryFragment.this.getString(R.string.taxiStart, depLatitude + ", " +  depLongitude));
            }
            sb.append("\n");
            sb.append(TaxiHistoryFragment.this.getString(R.string.taxiPrice, taxi.getPriceTransfer() != null && !StringUtils.isEmpty(taxi.getPriceTransfer().getPriceText()) ? taxi.getPriceTransfer().getPriceText() : "-"));

            sb.append("\n");
            // A null service order id adds no id line, but the newline below is still appended,
            // which leaves an empty line. An empty id shows "-".
            if(taxi.getServiceOrderId() != null)
              sb.append(TaxiHistoryFragment.this.getString(R.string.taxiId, !StringUtils.isEmpty(taxi.getServiceOrderId()) ? taxi.getServiceOrderId() : "-"));

            sb.append("\n");
            sb.append(TaxiHistoryFragment.this.getString(R.string.taxiPartner, !StringUtils.isEmpty(taxi.getTaxiPartner()) ? taxi.getTaxiPartner() : "-"));

            sb.append("\n");
            sb.append(TaxiHistoryFragment.this.getString(R.string.taxiStatus, !StringUtils.isEmpty(taxi.getOrderStateMessage()) ? taxi.getOrderStateMessage() : "-"));

            // finished or cancelled bookings are greyed out and not selectable
            if(taxi.getOrderState().equals("5") || taxi.getOrderState().equals("6")) {
                // Both branches set the background and the drawable explicitly, because a recycled
                // row may still carry the other state's styling.
                itemHistory.setBackgroundColor(android.graphics.Color.LTGRAY);
                itemLayout.setBackgroundColor(android.graphics.Color.LTGRAY);
                itemHistory.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                itemHistory.setBackgroundColor(android.graphics.Color.WHITE);
                itemLayout.setBackgroundColor(android.graphics.Color.WHITE);
                itemHistory.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_find_next_holo_light_taxi, 0);
            }

            itemHistory.setText(sb.toString());
            return rowView;
        }
    }

}
