/*
 * Shows one page of up to four travel connections in fixed slots, taking the connection list and
 * start time from the hosting listener. onAttach casts the base listener to this page's listener
 * type. onActivityCreated collects the four views of each slot and fills them, starting at the
 * page index times four. Each filled slot gets a duration header, a price or ticket footer and
 * click handlers; a footer click goes to a ticket link or to taxi, car or bike booking. Bike
 * booking opens a selection dialog, whose result comes back through
 * onActivityResultNotHandledByListener and starts the booking activity.
 */
package de.ixrolor.leipzigmobil.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.NextBikeAdditionalInfo;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.leipzigmobil.ConnectionHelper;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeBookActivity;
import de.ixrolor.leipzigmobil.ui.nextbike.dialog.NextBikeSelectBikeDialog;
import de.ixrolor.leipzigmobil.ui.views.MultiModalConnectionView;
import de.ixrolor.logic.DateAndTime;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.ui.views.DrawableConverter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class MultiModalConnectionPage extends IxroLorBaseFragment {
    public static final String PARAM_PAGE_INDEX = "index";
    /**
     * Number of slots per page; every view list below holds exactly this many entries, and the
     * paging in onActivityCreated multiplies by it.
     */
    public static final int MAX_CONNECTIONS_PER_PAGE = 4;
    private static final String LOG_TAG = "MultiModalPage";

    /**
     * Request code under which the bike selection dialog reports back; matched in
     * onActivityResultNotHandledByListener.
     */
    private static final int REQUEST_SELECT_BIKE_ID = 10;

    private TextView startTimeTextView;
    /**
     * Parallel lists filled in onActivityCreated, all indexed by slot 0 to 3, so position i in
     * each list belongs to the same on-screen slot.
     */
    private List<TextView> headerViews;
    private List<View> footerViews;
    private List<TextView> footerTextViews;
    private List<ImageView> footerIconViews;
    private List<MultiModalConnectionView> connectionViews;

    /**
     * Shared list from the listener; if it is null, no slot is filled at all.
     */
    private List<ConnectionObject> connectionList;

    protected MultiModalConnectionPageListener modalConnectionPageListener;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // The cast runs after super.onAttach, and a failure is rethrown with a message that
            // names the listener object.
            modalConnectionPageListener = (MultiModalConnectionPageListener) mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(mListener
                    + " must implement MultiModalConnectionPageListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multi_modal_connection_list_page,
                container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Insertion order fixes the slot index, so the first entry of each list must be the view
        // with suffix 1.
        headerViews = new ArrayList<>();
        headerViews.add((TextView) getView().findViewById(R.id.duration_1));
        headerViews.add((TextView) getView().findViewById(R.id.duration_2));
        headerViews.add((TextView) getView().findViewById(R.id.duration_3));
        headerViews.add((TextView) getView().findViewById(R.id.duration_4));

        footerViews = new ArrayList<>();
        footerViews.add(getView().findViewById(R.id.price_1));
        footerViews.add(getView().findViewById(R.id.price_2));
        footerViews.add(getView().findViewById(R.id.price_3));
        footerViews.add(getView().findViewById(R.id.price_4));

        footerTextViews = new ArrayList<>();
        footerTextViews.add((TextView) getView().findViewById(R.id.text_price_1));
        footerTextViews.add((TextView) getView().findViewById(R.id.text_price_2));
        footerTextViews.add((TextView) getView().findViewById(R.id.text_price_3));
        footerTextViews.add((TextView) getView().findViewById(R.id.text_price_4));

        footerIconViews = new ArrayList<>();
        footerIconViews.add((ImageView) getView().findViewById(R.id.icon_price_1));
        footerIconViews.add((ImageView) getView().findViewById(R.id.icon_price_2));
        footerIconViews.add((ImageView) getView().findViewById(R.id.icon_price_3));
        footerIconViews.add((ImageView) getView().findViewById(R.id.icon_price_4));

        connectionViews = new ArrayList<>();
        connectionViews.add((MultiModalConnectionView) getView().findViewById(R.id.connection_1));
        connectionViews.add((MultiModalConnectionView) getView().findViewById(R.id.connection_2));
        connectionViews.add((MultiModalConnectionView) getView().findViewById(R.id.connection_3));
        connectionViews.add((MultiModalConnectionView) getView().findViewById(R.id.connection_4));

        startTimeTextView = new TextView(getActivity());

        this.connectionList = modalConnectionPageListener.getConnections();
        if (connectionList != null) {
            // The first connection shown is the page index times four, so page 2 shows connections
            // 8 to 11.
            showConnections(getArguments().getInt(PARAM_PAGE_INDEX) * MAX_CONNECTIONS_PER_PAGE);
        }
    }

    @Override
    public String getPiwikTyp() {
        return "Conection";
    }

    @Override
    public void onActivityResultNotHandledByListener(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; any other result code is ignored.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {

                case REQUEST_SELECT_BIKE_ID: {
                    // The dialog returns the chosen bike under "selection", which is passed on to
                    // the booking activity as "bikeId".
                    String bikeId = data.getStringExtra("selection");

                    Intent intent = new Intent(getActivity(), NextBikeBookActivity.class);
                    intent.putExtra("bikeId", bikeId);
                    startActivity(intent);
                    break;

                }
            }
        } 
    }

    private void showConnections(int startIndex) {
        DateTime start = modalConnectionPageListener.getStartTime();

        // Falls back to the current time when the listener gives no start time; the label then
        // shows string id_700 instead of a clock time.
        long startMillis = System.currentTimeMillis();
        
        if (start != null) {
            startMillis = start.getMillis();
            startTimeTextView.setText(DateAndTime.getInstance().getTimeString(MultiModalConnectionPage.this.getContext(),
                    start));
        }else{
            startTimeTextView.setText(R.string.id_700);
        }

        for (int i = 0; i < MAX_CONNECTIONS_PER_PAGE; i++) {
            int index = startIndex + i;
            // Positions past the end of the list pass null, which clears the slot; with 6
            // connections on page 1, slots 0 and 1 get connections 4 and 5, and slots 2 and 3 get
            // null.
            showConnection(i, index < connectionList.size() ? connectionList
                    .get(index) : null,startMillis);
        }
    }

    private void showConnection(int index, final ConnectionObject connection, long startTime) {
        MultiModalConnectionView connectionView = connectionViews.get(index);
        // An empty slot only loses its texts and clickability; its footer views keep their
        // visibility, and setConnection below is still called with null.
        if (connection == null) {
            headerViews.get(index).setText("");
            footerTextViews.get(index).setText("");
            connectionView.setClickable(false);
        } else {

            String duration = connection.getDuration();
            String ticketPrice = connection.getTicketPrice();
            headerViews.get(index).setText(duration);

            View linkbar = footerViews.get(index);
            TextView linkText = footerTextViews.get(index);
            ImageView imageView = footerIconViews.get(index);

            final String ticketUrl = connection.getTicketListLink();
            final Object orderInfo = ConnectionHelper.getOrderInfo(connection);

            // Booking is possible only for a connection that is not disabled and has either a
            // ticket link or order info; a disabled connection with a link still counts as
            // unavailable.
            boolean isOrderAvailable = !connection.isDisabled() && (!TextUtils.isEmpty(ticketUrl) || orderInfo != null);

            // Unavailable footers are drawn at half opacity rather than hidden.
            linkText.setAlpha(isOrderAvailable ? 1.0f : 0.5f);
            imageView.setAlpha(isOrderAvailable ? 1.0f : 0.5f);

            Drawable buyIcon = DrawableConverter.getConvertedDrawable(getActivity(),
                            R.drawable.tab_tickets, "list_buy", true);

            // Without a price only the buy icon is shown; with a price the text shows it with the
            // same icon drawn below the text.
            if (TextUtils.isEmpty(ticketPrice)) {
                linkText.setVisibility(View.GONE);
                imageView.setImageDrawable(buyIcon);
                imageView.setVisibility(View.VISIBLE);
            } else {
                linkText.setText(ticketPrice);
                linkText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, buyIcon);
                linkText.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
            }

            if (isOrderAvailable) {
                // The branches are checked in order: a ticket link always wins, then taxi when the
                // order info is a SearchPoi and the first section is TAXI, then car for any other
                // SearchPoi, then bike.
                linkbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(ticketUrl)) {
                            // The user's selected zones from the profile go along with the ticket
                            // link.
                            ArrayList<String> selectedZones = getApp().getUserProfile().getZones();
                            modalConnectionPageListener.onTicketClicked(
                                    MultiModalConnectionPage.this, ticketUrl, selectedZones);
                        } else if (orderInfo instanceof SearchPoi
                                && connection.getSections().get(0).getSectionType()
                                .equals("TAXI")) {

                            // The taxi start is built from the departure station, then name and
                            // type are replaced by the requested start's address label and type
                            // when it has address details.
                            SearchPoi startStation = new SearchPoi();
                            startStation.setLatitude(connection.getDepartureStation().getLatitude());
                            startStation.setLongitude(connection.getDepartureStation().getLongitude());
                            startStation.setPoiType(connection.getDepartureStation().getType());
                            startStation.setName(connection.getDepartureStation().getName());


                            if (connection.getRequestedStart() != null) {
                                startStation.setAddressDetails(connection.getRequestedStart().getAddressDetails());
                                if (connection.getRequestedStart().getAddressDetails() != null){
                                    startStation.setName(connection.getRequestedStart().getAddressDetails().getLabel());
                                    startStation.setPoiType(connection.getRequestedStart().getAddressDetails().getType());
                                }
                            }

                            // The destination follows the same rule, using the arrival station and
                            // the requested stop.
                            SearchPoi destinationStation = new SearchPoi();
                            destinationStation.setLatitude(connection.getArrivalStation().getLatitude());
                            destinationStation.setLongitude(connection.getArrivalStation().getLongitude());
                            destinationStation.setPoiType(connection.getArrivalStation().getType());
                            destinationStation.setName(connection.getArrivalStation().getName());

                            if (connection.getRequestedStop() != null) {
                                destinationStation.setAddressDetails(connection.getRequestedStop().getAddressDetails());
                                if (connection.getRequestedStop().getAddressDetails() != null){
                                    destinationStation.setName(connection.getRequestedStop().getAddressDetails().getLabel());
                                    destinationStation.setPoiType(connection.getRequestedStop().getAddressDetails().getType());
                                }
                            }

                            // provide the ticket price via the ConnectionObject
                            ConnectionObject requiredProperties = new ConnectionObject();
                            requiredProperties.setTicketPrice(connection.getTicketPrice());

                            modalConnectionPageListener.onBookTaxi(
                                    MultiModalConnectionPage.this, startStation,
                                    destinationStation, requiredProperties,
                                    connection.getDepartureStation().getDepartureDate());
                        } else if (orderInfo instanceof SearchPoi) {
                            // Car booking passes the order info itself as the start, plus the
                            // departure date of the connection.
                            modalConnectionPageListener.onBookCar(
                                    MultiModalConnectionPage.this, (SearchPoi) orderInfo, connection.getDepartureStation().getDepartureDate());
                        } else if (orderInfo instanceof NextBikeAdditionalInfo) {
                            onBookBike((NextBikeAdditionalInfo) orderInfo);
                        }
                    }
                });
            } else {
                // Only clickability is turned off here; no click listener is set on this path.
                linkbar.setClickable(false);
            }
            // Every non-empty slot opens the connection on a tap, whether or not booking is
            // available.
            connectionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modalConnectionPageListener.onConnectionClicked(
                            MultiModalConnectionPage.this, connection);
                }
            });
        }
        // Runs for both filled and empty slots, so the view is always given the current connection
        // or null and the page's start time.
        connectionView.setConnection(connection, startTime);
    }

    protected void onBookBike(NextBikeAdditionalInfo orderInfo) {
        // With no bike ids, a long toast (string id_142) is shown instead of the dialog.
        if (orderInfo.getBikeIds().size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.id_142), Toast.LENGTH_LONG).show();
        } else {
            NextBikeSelectBikeDialog dialog = new NextBikeSelectBikeDialog();
            dialog.setInfo(orderInfo);
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            // Making this fragment the target with REQUEST_SELECT_BIKE_ID lets the dialog's choice
            // reach onActivityResultNotHandledByListener.
            dialog.setTargetFragment(this, REQUEST_SELECT_BIKE_ID);
        }
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement
     */
    public interface MultiModalConnectionPageListener extends IxroLorBaseListener {
        void onBookCar(MultiModalConnectionPage multiModalConnectionPage, SearchPoi startStation,
                       DateTime departureDate);

        void onTicketClicked(MultiModalConnectionPage multiModalConnectionPage, String url, List<String> selectedZones);

        void onBookTaxi(MultiModalConnectionPage multiModalConnectionPage, SearchPoi startStation, SearchPoi destinationStation,
                        ConnectionObject requiredProperties, DateTime departureDate);

        /**
         * May return null, in which case the page stays empty.
         */
        List<ConnectionObject> getConnections();

        void onConnectionClicked(MultiModalConnectionPage multiModalConnectionPage,
                                 ConnectionObject connection);

        /**
         * A null return makes the page use the current time as the start.
         */
        DateTime getStartTime();
    }

}
