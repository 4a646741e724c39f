/*
 * Loads the carsharing base data in the background. When the request succeeds, the response string
 * is turned into a JSONObject and parsed into a DataTransfer kept in dataTransfer.
 */
package de.ixrolor.leipzigmobil.server.teilauto;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.objects.teilauto.DataTransfer;
import de.ixrolor.leipzigmobil.objects.teilauto.DataTransferParser;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;
import de.tormetra.tafdroid.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LeipzigMobil
 * Loads data for carsharing
 */
public class TeilAutoDataTask extends LMServerTask {

    /**
     * Null until a successful request parses; a failed request or a parse error leaves it null.
     */
    protected DataTransfer dataTransfer;

    public TeilAutoDataTask(Activity activity) {
        super(activity);
    }

    @Override
    protected Void doInBackground(Void... arg0) {


        // Sendrequest to the server and get the data
        serverRequest = BaseApp.getInstance().rest().individualTransport().teilAutoData();

        if(serverRequest.isSuccesfullRequest()){
            try {
                dataTransfer = DataTransferParser.getDataTransfer(new JSONObject(serverRequest.getResponse()));
            } catch (JSONException e) {
                // Unlike the sibling tasks, a parse failure is logged with its exception through
                // the app's Log wrapper rather than printed.
                Log.e("ServerTask", "Failed to parse DataTransfer", e);
            }
        }
        return null;
    }

}
