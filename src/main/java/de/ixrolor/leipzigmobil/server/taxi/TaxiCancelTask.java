/*
 * Cancels a taxi order by sending a JSON body with the message id and order id through the REST
 * client's taxiCancelBooking call. The body is built in the constructor, and doInBackground sends
 * it and, on success, parses the reply into cancelResultTransfer. That field stays null when the
 * request fails or parsing throws.
 */
package de.ixrolor.leipzigmobil.server.taxi;

import android.app.Activity;
import android.util.Log;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.objects.taxi.CancelResultTransferParser;
import de.ixrolor.leipzigmobil.objects.taxi.TaxiCancelResultTransfer;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;
import de.tormetra.tafdroid.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiCancelTask extends LMServerTask {

  private static final String KEY_MESSAGE_ID = "messageId";
  private static final String KEY_ORDER_ID = "orderId";


  private JSONObject requestBody;

  private int messageId;
  private String orderId;
  /**
   * Result of the cancel call; null until a successful response has been parsed.
   */
  protected TaxiCancelResultTransfer cancelResultTransfer;
  public TaxiCancelTask(Activity activity, int messageId, String orderId) {

    super(activity);
    this.messageId = messageId;
    this.orderId = orderId;
    

    try {
      createBaseBody();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  @Override
  protected Void doInBackground(Void... params) {
    // Reads requestBody built in the constructor; the log tag is the search task's simple name.
    Log.i(TaxiSearchTask.class.getSimpleName(), requestBody.toString());

    serverRequest = BaseApp.getInstance().rest().individualTransport().taxiCancelBooking(requestBody);

    if (serverRequest.isSuccesfullRequest()) {
      try {
        cancelResultTransfer = 
            CancelResultTransferParser.getCancelResultTransfer(JSONUtil.stringToJSONObject(serverRequest.getResponse()));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }



  private void createBaseBody() throws JSONException {

    JSONObject json = new JSONObject();
    
    json.put(KEY_MESSAGE_ID, messageId);
    // org.json drops a key whose value is null, so a null orderId leaves orderId out of the body.
    json.put(KEY_ORDER_ID, orderId);

    requestBody = json;
  }

}
