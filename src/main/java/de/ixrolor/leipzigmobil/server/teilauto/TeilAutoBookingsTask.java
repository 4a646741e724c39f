/*
 * Fetches the current user's car reservations in the background. The shared REST client is asked
 * for the bookings, and a successful response array is parsed into a list of AvailableCarTransfer
 * objects. The request stays in serverRequest and the list in resultList once the task has run.
 */
package de.ixrolor.leipzigmobil.server.teilauto;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.objects.teilauto.AvailableCarTransfer;
import de.ixrolor.leipzigmobil.objects.teilauto.AvailableCarTransferParser;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * LeipzigMobil
 * get reservations for User
 */
public class TeilAutoBookingsTask extends LMServerTask{

    /**
     * Null until a successful response parses; a failed request or a JSONException leaves it null.
     */
    protected ArrayList<AvailableCarTransfer> resultList;

    public TeilAutoBookingsTask(Activity activity) {
        super(activity);
    }

    @Override
    protected Void doInBackground(Void... arg0) {

        // Start slave thread here --------------------------------------------------------------
        // 1. send request
        serverRequest = BaseApp.getInstance().rest().individualTransport().teilAutoBookings();
        // 2. check whether the request succeeded
        if (serverRequest.isSuccesfullRequest()) {
            // 3. parse response array
            try {
                // The response must be a JSON array; anything else ends in the JSONException
                // branch.
                resultList = AvailableCarTransferParser.getAvailableCarTransfers(serverRequest.getResponseAsJSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // End slave thread here --------------------------------------------------------------------------------------

        return null;
    }
}
