/*
 * Queries the status of a taxi order through the REST client's taxiStatus call. The JSON body
 * holds the message id and the order id with surrounding whitespace removed. The constructor
 * builds the body, and doInBackground sends it and, on success, parses the reply into
 * statusResultTransfer. That field is null after a failed request or a parse error.
 */
package de.ixrolor.leipzigmobil.server.taxi;

import android.app.Activity;
import android.util.Log;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.objects.taxi.StatusResultTransferParser;
import de.ixrolor.leipzigmobil.objects.taxi.TaxiStatusResultTransfer;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;
import de.tormetra.tafdroid.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiMessageStatusCancelTask extends LMServerTask {
  
  private static final String KEY_MESSAGE_ID = "messageId";
  private static final String KEY_ORDER_ID = "orderId";


  private JSONObject requestBody;

  private int messageId;
  private int type;
  private String orderId;
  /**
   * Parsed status reply; null until a successful response has been parsed.
   */
  protected TaxiStatusResultTransfer statusResultTransfer;
  
  public TaxiMessageStatusCancelTask(Activity activity, int messageId, String orderId) {

    super(activity);
    this.messageId = messageId;
    this.orderId = orderId;
    

    // Only JSONException is caught here, so a NullPointerException from a null orderId propagates
    // out of the constructor.
    try {
      createBaseBody();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected Void doInBackground(Void... params) {
    Log.i(TaxiSearchTask.class.getSimpleName(), requestBody.toString());

    serverRequest = BaseApp.getInstance().rest().individualTransport()
        .taxiStatus(requestBody);

    if (serverRequest.isSuccesfullRequest()) {
      try {
        statusResultTransfer = 
            StatusResultTransferParser.getStatusResultTransfer(JSONUtil.stringToJSONObject(serverRequest.getResponse()));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }



  private void createBaseBody() throws JSONException {

    JSONObject json = new JSONObject();
    
    json.put(KEY_MESSAGE_ID, messageId);
    // Trimming makes " 42 " go out as "42"; orderId must not be null because trim is called on it.
    json.put(KEY_ORDER_ID, orderId.trim());

    requestBody = json;
  }
}
