package de.ixrolor.leipzigmobil.server.taxi;

import android.app.Activity;
import android.util.Log;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.objects.taxi.MessageResultTransferParser;
import de.ixrolor.leipzigmobil.objects.taxi.TaxiMessageResultTransfer;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;
import de.tormetra.tafdroid.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a free-text message for a taxi order through the REST client's taxiMessage call. The JSON
 * body holds the message id, the order id and the text and is built once in the constructor.
 * doInBackground logs and posts that body, then parses a successful reply into
 * messageResultTransfer. That field stays null when the request fails or the reply cannot be
 * parsed.
 */
public class TaxiMessageTask extends LMServerTask  {

  private static final String KEY_MESSAGE_ID = "messageId";
  private static final String KEY_ORDER_ID = "orderId";
  private static final String KEY_TEXT = "text";


  private JSONObject requestBody;

  private int messageId;
  private int type;
  private String orderId;
  private String text;
  /**
   * Parsed reply to the message; null until a successful response has been parsed.
   */
  protected TaxiMessageResultTransfer messageResultTransfer;
  
  public TaxiMessageTask(Activity activity, int messageId, String orderId, String text) {

    super(activity);
    this.messageId = messageId;
    this.orderId = orderId;
    this.text = text;    

    try {
      createBaseBody();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected Void doInBackground(Void... params) {
    // Logs the outgoing body under the search task's tag before sending it.
    Log.i(TaxiSearchTask.class.getSimpleName(), requestBody.toString());

    serverRequest = BaseApp.getInstance().rest().individualTransport()
        .taxiMessage(requestBody);

    if (serverRequest.isSuccesfullRequest()) {
      try {
        messageResultTransfer = 
            MessageResultTransferParser.getMessageResultTransfer(JSONUtil.stringToJSONObject(serverRequest.getResponse()));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }



  private void createBaseBody() throws JSONException {

    JSONObject json = new JSONObject();
    
    json.put(KEY_MESSAGE_ID, messageId);
    json.put(KEY_ORDER_ID, orderId);
    // org.json drops a null value's key, so a null text or orderId simply leaves that key out of
    // the body.
    json.put(KEY_TEXT, text);

    requestBody = json;
  }
}
