/*
 * Sends a taxi search and parses the available offers into availableSearchTransfer. The
 * constructor builds the JSON body from the departure and destination addresses, the departure
 * time and the selected equipment ids. doInBackground logs the body, records a start event with
 * the tracker, posts the request, records a stop event and then parses a successful reply. If
 * building the body fails, requestBody stays null, and the logging line in doInBackground relies
 * on it being set.
 */
package de.ixrolor.leipzigmobil.server.taxi;

import android.app.Activity;
import android.util.Log;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.taxi.TaxiEquipmentTransfer;
import de.ixrolor.leipzigmobil.objects.taxi.TaxiSearchResult;
import de.ixrolor.leipzigmobil.objects.taxi.TaxiSearchTransferParser;
import de.ixrolor.leipzigmobil.taxi.search.TaxiSearchTransfer;
import de.ixrolor.leipzigmobil.ui.base.LMConstantValues;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;
import de.tormetra.tafdroid.JSONUtil;
import de.quavotor.android.lm.piwik.TrackerInstance;

import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxiSearchTask extends LMServerTask {

  private static final String KEY_MESSAGE_ID = "messageId";
  private static final String KEY_ORDERTYPE = "orderType";
  private static final String KEY_DEPARTURE_ADDRESS = "departureAddress";
  private static final String KEY_DESTINATION_ADDRESS = "destinationAddress";
  private static final String KEY_DEPARTURE_TIME = "departureTime";
  private static final String KEY_ATTRIBUTES = "attributes";
  private static final String KEY_VEHICLE_ID = "vehicleId";
  private static final String KEY_TEXT = "text";

  private JSONObject requestBody;

  /**
   * Fixed values sent with every search, the same as in the booking body.
   */
  private int messageId = 1;
  private int orderType = 1;
  private TaxiSearchAddressTransfer departureAddress;
  private TaxiSearchAddressTransfer destinationAddress;
  private DateTime departureTime;
  private List<TaxiEquipmentTransfer> selectedEquipments;
  /**
   * Passed to both tracker events; it is not part of the request body.
   */
  private TaxiSearchTransfer searchTransfer;
  /**
   * Parsed search result; null after a failed request or a parse error.
   */
  protected TaxiSearchResult availableSearchTransfer;

  public TaxiSearchTask(Activity activity, TaxiSearchAddressTransfer departureAddress,
      TaxiSearchAddressTransfer destinationAddress, TaxiSearchTransfer searchTransfer,
      DateTime departureTime, List<TaxiEquipmentTransfer> selectedEquipments) {

    super(activity);
    this.departureAddress = departureAddress;
    this.destinationAddress = destinationAddress;
    this.searchTransfer = searchTransfer;
    this.selectedEquipments = selectedEquipments;
    this.departureTime = departureTime;
    try {
      createBaseBody();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected Void doInBackground(Void... params) {
    Log.i(TaxiSearchTask.class.getSimpleName(), requestBody.toString());

    // The start and stop events surround the blocking search call, so together they mark how long
    // it took.
    TrackerInstance.getInstance().track(activity.getString(R.string.start_task_t_search),
        "Taxi", "startTask", searchTransfer);

    serverRequest = BaseApp.getInstance().rest().individualTransport().taxiSearch(requestBody);

    TrackerInstance.getInstance().track(activity.getString(R.string.stop_task_t_search),
        "Taxi", "stopTask", searchTransfer);

    if (serverRequest.isSuccesfullRequest()) {
      try {
        availableSearchTransfer =
            TaxiSearchTransferParser.getTaxiSearchTransfer(JSONUtil.stringToJSONObject(serverRequest
                .getResponse()));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }



  private void createBaseBody() throws JSONException {

    JSONObject json = new JSONObject();
    json.put(KEY_MESSAGE_ID, messageId);
    json.put(KEY_ORDERTYPE, orderType);
    // An address whose point is null, because no latitude was set, is left out of the body.
    if (departureAddress.getConnectionPoint() != null) {
      json.put(KEY_DEPARTURE_ADDRESS, departureAddress.getAsJson());
    }

    if (destinationAddress.getConnectionPoint() != null) {
      json.put(KEY_DESTINATION_ADDRESS, destinationAddress.getAsJson());
    }
    // departureTime must not be null; it uses the same format pattern as the booking body.
    json.put(KEY_DEPARTURE_TIME, departureTime.toString(LMConstantValues.DEPARTURE_TIME_SEARCH));
    // Unlike booking, any non-null list adds the key, so an empty selection is sent as
    // "attributes":[].
    if (selectedEquipments != null) {
      JSONArray equipments = new JSONArray();
      for (TaxiEquipmentTransfer equipment : selectedEquipments) {
        equipments.put(equipment.getId());
      }
      json.put(KEY_ATTRIBUTES, equipments);
    }
    requestBody = json;
  }



}
