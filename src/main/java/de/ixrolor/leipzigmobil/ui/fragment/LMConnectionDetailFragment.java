/*
 * Shows the details of one transport connection and turns the ticket menu entry into a booking
 * path: a taxi ride, a bike selection, a car booking or a ticket purchase. onPrepareOptionsMenu
 * computes the order info from the connection with ConnectionHelper, stores it in two fields and
 * decides whether the ticket entry is visible. onOptionsItemSelected later reads those fields to
 * pick the path, so the menu must be prepared before the ticket entry can act on current data. A
 * bike choice opens a dialog, and onActivityResultNotHandledByListener handles its result under
 * REQUEST_SELECT_BIKE_ID by starting the bike booking activity. createConnectionDetailAdapter
 * builds the rows in order: departure, then each section, then arrival.
 */
package de.ixrolor.leipzigmobil.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.NextBikeAdditionalInfo;
import de.ixrolor.baselib.logic.objects.Section;
import de.ixrolor.baselib.logic.objects.Station;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.leipzigmobil.ConnectionHelper;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.connection.adapter.LM_ArrivalItem;
import de.ixrolor.leipzigmobil.ui.connection.adapter.LM_DepartureItem;
import de.ixrolor.leipzigmobil.ui.connection.adapter.LM_JourneyItem;
import de.ixrolor.leipzigmobil.ui.connection.adapter.LM_MessageItem;
import de.ixrolor.leipzigmobil.ui.connection.adapter.LM_TransferItem;
import de.ixrolor.leipzigmobil.ui.connection.adapter.LM_TransportItem;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeBookActivity;
import de.ixrolor.leipzigmobil.ui.nextbike.dialog.NextBikeSelectBikeDialog;
import de.ixrolor.logic.FavoriteMenuHelper;
import de.ixrolor.ui.connection.adapter.ConnectionAdapterItem;
import de.ixrolor.ui.connection.adapter.ConnectionDetailAdapter;
import de.ixrolor.ui.connection.adapter.JourneyItem;
import de.ixrolor.ui.fragments.ConnectionDetailFragment;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * This class displays specific details about a transport connection.
 */
public class LMConnectionDetailFragment extends ConnectionDetailFragment {

  /**
   * Callback interface the host of this fragment has to implement.
   */
  public interface LMConnectionDetailListener extends ConnectionDetailFragment.ConnectionDetailListener {

    /**
     * called when "take a taxi" is selected as option for the connection.
     * @param fragment should be called with this
     * @param info departure of the taxi ride
     * @param end destination of the taxi ride
     * @param connection holds the ticket price
     * @param startTime departure time
     */
    void onBookTaxi(LMConnectionDetailFragment fragment, SearchPoi info, SearchPoi end, ConnectionObject connection, DateTime startTime);

    /**
     * called when "take a car from a carsharingservice" is selected in the list of carsharing services
     * @param fragment should be called with this
     * @param info contains the orderinfo
     * @param startTime departure time
     */
    void onBookCar(LMConnectionDetailFragment fragment, SearchPoi info, DateTime startTime);
  }

  /**
   * Request code set as the bike dialog's target request code and matched again in
   * onActivityResultNotHandledByListener.
   */
  public static final int REQUEST_SELECT_BIKE_ID = 1;

  /**
   * The inherited host listener cast to the narrower interface in onAttach; the taxi and car
   * callbacks go through it.
   */
  private LMConnectionDetailListener connectionDetailListener;
  /**
   * Both order info fields get the result of the same ConnectionHelper.getOrderInfo call in
   * onPrepareOptionsMenu; only their runtime type (SearchPoi or NextBikeAdditionalInfo) is checked
   * later.
   */
  private Object orderInfoTeilAuto;
  private Object orderInfoTaxi;

  @Override
  public void onAttach(Activity activity) {
    // The cast below reads the inherited mListener only after super.onAttach has run, and a host
    // of the wrong type fails at attach time with a ClassCastException.
    super.onAttach(activity);

    // Verify that the host activity implements the callback interface
    try {
      // Instantiate the ConnectionDetailListener so we can send events to the host
      connectionDetailListener = (LMConnectionDetailListener) mListener;
    } catch (ClassCastException e) {
      // The activity doesn't implement the interface, throw exception
      throw new ClassCastException(mListener + " must implement LMConnectionDetailListener");
    }
  }

  /**
   * Inflates this subclass's own layout; attachToRoot is false because the fragment machinery adds
   * the view to the container.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.lm_connection_detail_fragment, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Builds a header such as "Hauptbahnhof > Connewitz" from the departure and arrival station
    // names, so a connection must already be set here.
    String header = connection.getDepartureStation().getName() + " > " + connection.getArrivalStation().getName();
    showTextView(R.id.connection_header, header);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // The ticket entry tries the taxi path first, then bike, then car, and falls back to buying a
    // ticket; every handled path breaks out and returns true.
    switch (item.getItemId()) {
      case R.id.menu_ticket:


        // is this a taxi connection?
        if (orderInfoTaxi instanceof SearchPoi){
          // Only the first section decides whether this is a taxi ride; get(0) needs at least one
          // section.
          Section section = connection.getSections().get(0);
          if (section.getSectionType().equals("TAXI")){
            // The pickup point starts from the departure station's coordinates, type and name.
            // When the requested start has address details, their label and type replace the name
            // and type.
            SearchPoi info = new SearchPoi();
            info.setLatitude(connection.getDepartureStation().getLatitude());
            info.setLongitude(connection.getDepartureStation().getLongitude());
            info.setPoiType(connection.getDepartureStation().getType());
            info.setName(connection.getDepartureStation().getName());

            // Address details are copied even when they are null; name and type are replaced only
            // when they exist.
            if (connection.getRequestedStart() != null){
              info.setAddressDetails(connection.getRequestedStart().getAddressDetails());
              if (connection.getRequestedStart().getAddressDetails() != null){
                info.setName(connection.getRequestedStart().getAddressDetails().getLabel());
                info.setPoiType(connection.getRequestedStart().getAddressDetails().getType());
              }
            }

            // The destination is built in the same way from the arrival station, with the
            // requested stop's address details taking over name and type.
            SearchPoi destInfo = new SearchPoi();
            destInfo.setLatitude(connection.getArrivalStation().getLatitude());
            destInfo.setLongitude(connection.getArrivalStation().getLongitude());
            destInfo.setPoiType(connection.getArrivalStation().getType());
            destInfo.setName(connection.getArrivalStation().getName());
            if (connection.getRequestedStop() != null){
              destInfo.setAddressDetails(connection.getRequestedStop().getAddressDetails());
              if (connection.getRequestedStop().getAddressDetails() != null){
                destInfo.setName(connection.getRequestedStop().getAddressDetails().getLabel());
                destInfo.setPoiType(connection.getRequestedStop().getAddressDetails().getType());
              }
            }

            // A new ConnectionObject carries only the ticket price to the host, not the whole
            // connection.
            ConnectionObject connectionItem = new ConnectionObject();
            connectionItem.setTicketPrice(connection.getTicketPrice());

            connectionDetailListener.onBookTaxi(this, info, destInfo, connectionItem, connection.getDepartureStation().getDepartureDate());
            break;
          }
        }
        // Reached when the taxi path did not break. Both fields hold the same value, so a
        // SearchPoi order info whose first section is not TAXI ends in the car branch below.
        if (orderInfoTeilAuto instanceof NextBikeAdditionalInfo) {
          final NextBikeAdditionalInfo requestedBike = (NextBikeAdditionalInfo) orderInfoTeilAuto;
          onBookBike(requestedBike);
          break;
        } else if (orderInfoTeilAuto instanceof SearchPoi) {
          SearchPoi searchPoi = (SearchPoi) orderInfoTeilAuto;

          connectionDetailListener.onBookCar(this, searchPoi, connection.getDepartureStation().getDepartureDate());
          break;
        } else {

          // Fallback path: the host gets the connection's ticket list link and the zones from the
          // user profile.
          final ArrayList<String> zones = getApp().getUserProfile().getZones();
          mListener.onBuyTicket(this, connection.getTicketListLink(), zones);
          break;
        }
      default:
        // Every menu item other than the ticket entry is handled by the base class.
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  /**
   * An empty bike id list only shows a long toast. Otherwise a dialog lets the user pick one of
   * the bikes, and the choice comes back with REQUEST_SELECT_BIKE_ID.
   */
  public void onBookBike(NextBikeAdditionalInfo requestedBike) {

    if (requestedBike.getBikeIds().size() == 0) {
      Toast.makeText(getActivity(), getString(R.string.id_142), Toast.LENGTH_LONG).show();
    } else {
      // show dialog
      NextBikeSelectBikeDialog dialog = new NextBikeSelectBikeDialog();
      dialog.setInfo(requestedBike);
      dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
      // The target fragment is set after show(), so the dialog can report its result to this
      // fragment under the bike request code.
      dialog.setTargetFragment(this, REQUEST_SELECT_BIKE_ID);
    }
  }

  @Override
  public void onActivityResultNotHandledByListener(int requestCode, int resultCode, Intent data) {

    // Only a RESULT_OK bike selection is acted on. The "selection" extra is passed on as "bikeId"
    // to NextBikeBookActivity.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case REQUEST_SELECT_BIKE_ID:

          String bikeId = data.getStringExtra("selection");

          Intent intent = new Intent(getActivity(), NextBikeBookActivity.class);
          intent.putExtra("bikeId", bikeId);

          startActivity(intent);
          break;
      }
    }
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // The favourite item's state is left to FavoriteMenuHelper for the current origin and
    // destination.
    super.onPrepareOptionsMenu(menu);

    MenuItem item = menu.findItem(R.id.menu_favourite);
    if (item != null) {
      FavoriteMenuHelper.onPrepareOptionsMenu(getApp(), item, origin, destination);
    }

    item = menu.findItem(R.id.menu_ticket);
    if (item != null) {
      // Both order info fields are recomputed on every menu preparation, so onOptionsItemSelected
      // sees the info of the connection shown now.
      orderInfoTeilAuto = ConnectionHelper.getOrderInfo(connection);
      orderInfoTaxi = ConnectionHelper.getOrderInfo(connection);

      boolean enabled = true;
      // A null or disabled connection hides the ticket entry.
      if (connection == null || connection.isDisabled()) {
        enabled = false;
      }
      boolean enabledTicket = true;
      // neither a ticket link nor teilauto, next bike or taxi
      if (TextUtils.isEmpty(connection.getTicketListLink()) && !((orderInfoTeilAuto instanceof SearchPoi) || orderInfoTeilAuto instanceof NextBikeAdditionalInfo || (orderInfoTaxi instanceof SearchPoi))) {
        enabledTicket = false;
      }

      item.setVisible(enabled && enabledTicket);
    }
  }

  @Override
  protected ConnectionDetailAdapter createConnectionDetailAdapter(ConnectionObject connection) {
    // Example with two sections, the first a JOURNEY with three passed stations: departure,
    // transport(0), three journey items(0), transfer, transport(1), arrival, with numberOfSections
    // ending at 2.
    boolean styleChangeAllowed = isStyleChangeAllowed(connection);

    // Used as the zero-based index of the current section for the row items, then passed to the
    // adapter as the total section count.
    int numberOfSections = 0;

    ArrayList<ConnectionAdapterItem> adapterItems = new ArrayList<>();
    adapterItems.add(new LM_DepartureItem(getActionBarActivity(), connection, styleChangeAllowed, JourneyItem.STATION_TYPE.STATION_FIRST, styles));
    Section tmpLastSection = null;
    for (Section section : connection.getSections()) {
      // A transfer row goes between two sections, so none is added before the first section.
      if (tmpLastSection != null) {
        adapterItems.add(new LM_TransferItem(getActionBarActivity(), tmpLastSection, section, connection, styleChangeAllowed, styles));
      }

      // Message rows come before the transport row of the section they belong to.
      if (section.hasInfoMessages()) {
        adapterItems.add(new LM_MessageItem(getActionBarActivity(), section));
      }

      adapterItems.add(new LM_TransportItem(getActionBarActivity(), section, numberOfSections, connection));

      // Passed stations are listed only for JOURNEY sections that have a passlist.
      if (section.getSectionType().equals("JOURNEY") && section.getPasslist() != null) {
        for (Station tmpStation : section.getPasslist()) {
          adapterItems.add(new LM_JourneyItem(getActionBarActivity(), tmpStation, section, numberOfSections, styleChangeAllowed, styles));
        }
      }

      tmpLastSection = section;
      numberOfSections++;
    }

    adapterItems.add(new LM_ArrivalItem(getActionBarActivity(), connection, styleChangeAllowed, styles));

    return new ConnectionDetailAdapter(this, adapterItems, numberOfSections, styles) {
      @Override
      public void onTimeClicked() {
        // Tapping a time switches to the next style only when styles exist and nextStyle() reports
        // a change. The rows are then redrawn, the style name is saved in the user profile and the
        // widgets are updated.
        if (LMConnectionDetailFragment.this.styles != null && LMConnectionDetailFragment.this.styles.nextStyle()) {
          notifyDataSetChanged();
          LMConnectionDetailFragment.this.getApp().getUserProfile().setTimeStyleForConnections(LMConnectionDetailFragment.this.styles.getName());
          LMConnectionDetailFragment.this.updateWidgets();
        }
      }
    };
  }
}
