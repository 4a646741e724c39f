/*
 * Wraps a ConnectionPoint and an optional free text and turns them into the address JSON used in
 * taxi search and booking bodies. Coordinates go out as xCoordinate (longitude) and yCoordinate
 * (latitude), followed by the address details when the point has them. The state is always "D",
 * and text is added only when set. Callers check getConnectionPoint() for null before calling
 * getAsJson, because getAsJson reads the point without a null check.
 */
package de.ixrolor.leipzigmobil.server.taxi;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.leipzigmobil.taxi.search.TaxiSearchTransfer;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiSearchAddressTransfer {

  private static final String KEY_STATE = "state";
  private static final String KEY_X_COORDINATE = "xCoordinate";
  private static final String KEY_Y_COORDINATE = "yCoordinate";
  private static final String KEY_CITY = "city";
  private static final String KEY_STREETNAME = "streetname";
  private static final String KEY_STREETNUMBER = "streetnumber";
  private static final String KEY_POSTCODE = "postcode";
  private static final String KEY_LABEL = "label";
  private static final String KEY_TYPE = "type";
  private static final String KEY_EXTERNAL_ID = "externalId";
  private static final String KEY_TEXT = "text";
  
  private ConnectionPoint connectionPoint;
  private JSONObject requestBody;
  private String state;
  private String text;
  private TaxiSearchTransfer searchTransfer;

  /**
   * The argument itself must not be null, since its latitude is read right away.
   */
  public TaxiSearchAddressTransfer(ConnectionPoint connectionPoint) {
    // a point without coordinates counts as no address
    this.connectionPoint = connectionPoint.getLatitude() == null ? null : connectionPoint;
    state = "D";
  }

  public TaxiSearchAddressTransfer(ConnectionPoint connectionPoint, String text) {
    this(connectionPoint);
    this.text = text;
  }

  /**
   * Rebuilds requestBody on every call, so each call reflects the current connection point.
   */
  public JSONObject getAsJson() {

    requestBody = new JSONObject();
    try {
      requestBody.put(KEY_X_COORDINATE, connectionPoint.getLongitude());
      requestBody.put(KEY_Y_COORDINATE, connectionPoint.getLatitude());

      // Without address details, only the coordinates, the state and an optional text are sent.
      if (getConnectionPoint().getAddressDetails() != null) {

        requestBody.put(KEY_CITY, connectionPoint.getAddressDetails().getCity());
        requestBody.put(KEY_STREETNAME, connectionPoint.getAddressDetails().getStreet());
        requestBody.put(KEY_STREETNUMBER, connectionPoint.getAddressDetails().getHousenumber());
        requestBody.put(KEY_POSTCODE, connectionPoint.getAddressDetails().getPostcode());
        requestBody.put(KEY_LABEL, connectionPoint.getAddressDetails().getLabel());
        requestBody.put(KEY_TYPE, connectionPoint.getAddressDetails().getType());
        requestBody.put(KEY_EXTERNAL_ID, connectionPoint.getAddressDetails().getExternalId());

        
      }
      requestBody.put(KEY_STATE, state);
      if (text != null) {
        requestBody.put(KEY_TEXT, text);
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return requestBody;
  }

  public ConnectionPoint getConnectionPoint() {
    return connectionPoint;
  }

  /**
   * Unlike the constructor, this setter does not check the latitude, so a point without
   * coordinates can be set here.
   */
  public void setConnectionPoint(ConnectionPoint connectionPoint) {
    this.connectionPoint = connectionPoint;
  }

}
