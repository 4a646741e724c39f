/*
 * Loads the taxi order history and turns it into a list of AvailableTaxiTransfer objects. A
 * successful reply must contain a "historyEntries" array.
 */
package de.ixrolor.leipzigmobil.server.taxi;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.objects.taxi.AvailableTaxiTransfer;
import de.ixrolor.leipzigmobil.objects.taxi.AvailableTaxiTransferParser;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxiHistoryTask extends LMServerTask {

  protected ArrayList<AvailableTaxiTransfer> historyTransfer;

  public TaxiHistoryTask(Activity activity) {
    super(activity);
  }

  @Override
  protected Void doInBackground(Void... params) {
    serverRequest = BaseApp.getInstance().rest().individualTransport().taxiHistory();

    if (serverRequest.isSuccesfullRequest()) {
      try {
        JSONObject jObject = new JSONObject(serverRequest.getResponse());
        // A reply without "historyEntries" throws here; the catch logs it and historyTransfer
        // stays null.
        JSONArray historyObject = jObject.getJSONArray("historyEntries");
        
        historyTransfer =
            AvailableTaxiTransferParser
                .getHistoryTransfers(historyObject);
      } catch (JSONException e) {
        Log.e("ServerTask", "Failed to parse DataTransfer", e);
      }
    }

    return null;
  }

}
