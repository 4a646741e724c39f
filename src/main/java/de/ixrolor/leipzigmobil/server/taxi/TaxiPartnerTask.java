/*
 * Fetches the taxi partner data with a request that has no body and parses a successful reply into
 * partnerTransfer. Parse errors are logged under the "ServerTask" tag and leave partnerTransfer
 * null.
 */
package de.ixrolor.leipzigmobil.server.taxi;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.objects.taxi.TaxiPartnerDataTransfer;
import de.ixrolor.leipzigmobil.objects.taxi.TaxiPartnerDataTransferParser;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;
import de.tormetra.tafdroid.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiPartnerTask extends LMServerTask {

  protected TaxiPartnerDataTransfer partnerTransfer;

  public TaxiPartnerTask(Activity activity) {
    super(activity);
  }

  @Override
  protected Void doInBackground(Void... params) {
    serverRequest = BaseApp.getInstance().rest().individualTransport().taxiPartner();

    if (serverRequest.isSuccesfullRequest()) {
      try {
        partnerTransfer =
            TaxiPartnerDataTransferParser
                .getPartnerDataTransfer(new JSONObject(serverRequest.getResponse()));
      } catch (JSONException e) {
        Log.e("ServerTask", "Failed to parse DataTransfer", e);
      }
    }

    return null;
  }

}
