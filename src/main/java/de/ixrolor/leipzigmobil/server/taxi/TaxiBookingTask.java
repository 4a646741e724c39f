/*
 * Builds a taxi booking request as JSON in the constructor and sends it when the task runs. The
 * body carries the departure and destination addresses, the departure time, the chosen equipment
 * ids and the customer's name and phone. doInBackground posts that body through the app's REST
 * client and, on success, parses the reply into availableBookingTransfer. The body must exist
 * before doInBackground runs, because doInBackground only reads requestBody and never rebuilds it.
 */
package de.ixrolor.leipzigmobil.server.taxi;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.objects.taxi.BookingResultTransfer;
import de.ixrolor.leipzigmobil.objects.taxi.BookingResultTransferParser;
import de.ixrolor.leipzigmobil.objects.taxi.TaxiEquipmentTransfer;
import de.ixrolor.leipzigmobil.ui.base.LMConstantValues;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;
import de.tormetra.tafdroid.JSONUtil;

import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxiBookingTask extends LMServerTask {
  private static final String KEY_MESSAGE_ID = "messageId";
  private static final String KEY_ORDERTYPE = "orderType";
  private static final String KEY_DEPARTURE_ADDRESS = "departureAddress";
  private static final String KEY_DESTINATION_ADDRESS = "destinationAddress";
  private static final String KEY_DEPARTURE_TIME = "departureTime";
  private static final String KEY_ATTRIBUTES = "attributes";
  private static final String KEY_NAME = "customerName";
  private static final String KEY_PHONE = "customerPhone";
  private static final String KEY_PRICE = "price";

  /**
   * Built once by createBaseBody in the constructor; it stays null if building threw.
   */
  private JSONObject requestBody;
  
  /**
   * Fixed value sent unchanged with every booking; nothing in this class alters it.
   */
  private int messageId = 1;
  private int orderType = 1;
  private TaxiSearchAddressTransfer departureAddress;
  private TaxiSearchAddressTransfer destinationAddress;
  private DateTime departureTime;
  private String attributes;
  private List<TaxiEquipmentTransfer> selectedEquipments;
  private String customerName;
  private String customerPhone;
  /**
   * Left null when the request fails or its response cannot be parsed, so readers must check for
   * null.
   */
  protected BookingResultTransfer availableBookingTransfer;
  protected BookingResultTransfer booking;
  private TaxiSearchAddressTransfer text;

  public TaxiBookingTask(Activity activity, TaxiSearchAddressTransfer departureAddress,
      TaxiSearchAddressTransfer destinationAddress, DateTime departureTime, 
      List<TaxiEquipmentTransfer> selectedEquipments, String name, String phone) {

    super(activity);
    this.departureAddress = departureAddress;
    this.destinationAddress = destinationAddress;
    this.departureTime = departureTime;
    this.selectedEquipments = selectedEquipments;
    customerName = name;
    customerPhone = phone;
    // A JSONException is only printed, so the task can still be executed with a null requestBody.
    try {
      createBaseBody();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  @Override
  protected Void doInBackground(Void... params) {
    serverRequest = BaseApp.getInstance().rest().individualTransport().taxiBook(requestBody);

    // Only a successful request is parsed; otherwise serverRequest still holds the outcome for the
    // caller to inspect.
    if (serverRequest.isSuccesfullRequest()) {
      try {
        availableBookingTransfer =
            BookingResultTransferParser
                .getBookResultTransfer(JSONUtil.stringToJSONObject(serverRequest.getResponse()));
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
    // An address whose point had no latitude was turned into a null point by
    // TaxiSearchAddressTransfer, so its key is left out of the body here.
    if (departureAddress.getConnectionPoint() != null) {
      json.put(KEY_DEPARTURE_ADDRESS, departureAddress.getAsJson());
    }

    json.put(KEY_NAME, customerName);
    json.put(KEY_PHONE, customerPhone);

    if (destinationAddress.getConnectionPoint() != null) {
      json.put(KEY_DESTINATION_ADDRESS, destinationAddress.getAsJson());
    }
    // The time is formatted with the shared DEPARTURE_TIME_SEARCH pattern, so booking and search
    // send times in the same layout; departureTime must not be null.
    json.put(KEY_DEPARTURE_TIME, departureTime.toString(LMConstantValues.DEPARTURE_TIME_SEARCH));
    // Unlike the search body, attributes are sent only when at least one equipment is selected;
    // ids 3 and 7 become "attributes":[3,7], while an empty list adds no key.
    if (selectedEquipments != null && !selectedEquipments.isEmpty()) {
      JSONArray equipments = new JSONArray();
      for (TaxiEquipmentTransfer equipment : selectedEquipments) {
        equipments.put(equipment.getId());
      }
      json.put(KEY_ATTRIBUTES, equipments);
    }
    requestBody = json;
  }



}
