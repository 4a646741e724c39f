/*
 * Fetches the taxi feature data with a request that has no body and parses a successful reply into
 * dataTransfer. A parse failure is logged under the "ServerTask" tag and leaves dataTransfer null.
 */
package de.ixrolor.leipzigmobil.server.taxi;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.objects.taxi.DataTransfer;
import de.ixrolor.leipzigmobil.objects.taxi.TaxiDataTransferParser;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;
import de.tormetra.tafdroid.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiDataTask extends LMServerTask {

  protected DataTransfer dataTransfer;

  public TaxiDataTask(Activity activity) {
    super(activity);
  }

  @Override
  protected Void doInBackground(Void... params) {
    // The response text is parsed directly with new JSONObject rather than through JSONUtil.
    serverRequest = BaseApp.getInstance().rest().individualTransport().taxiFeatures();

    if (serverRequest.isSuccesfullRequest()) {
      try {
        dataTransfer =
            TaxiDataTransferParser
                .getDataTransfer(new JSONObject(serverRequest.getResponse()));
      } catch (JSONException e) {
        Log.e("ServerTask", "Failed to parse DataTransfer", e);
      }
    }

    return null;
  }

}
