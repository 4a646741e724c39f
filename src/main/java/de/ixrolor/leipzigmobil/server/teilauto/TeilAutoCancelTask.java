/*
 * Cancels a carsharing booking by sending the booking's JSON to the server in the background, and
 * records in success whether the request succeeded.
 */
package de.ixrolor.leipzigmobil.server.teilauto;

import android.app.Activity;
import android.util.Log;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.objects.teilauto.AvailableCarTransfer;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoBookingsFragment;

import org.json.JSONObject;

/**
 * LeipzigMobil
 * Serverrequest for cancel booking
 */
public class TeilAutoCancelTask extends LMServerTask {

    /**
     * Set to true only after a successful request; it stays false on failure, so subclasses can
     * branch on it after the task ends.
     */
    protected boolean success = false;
    private AvailableCarTransfer transfer;

    public TeilAutoCancelTask(Activity activity, AvailableCarTransfer cancelCar) {
        super(activity);
        this.transfer = cancelCar;
    }

    @Override
    protected Void doInBackground(Void... params) {
        JSONObject json = transfer.getJson();

        // The body is logged under the bookings fragment's tag rather than this class's.
        Log.i(TeilAutoBookingsFragment.class.getSimpleName(), json.toString());

        serverRequest = BaseApp.getInstance().rest().individualTransport().teilAutoCancelBooking(json);

        if (serverRequest.isSuccesfullRequest()) {
            success = true;
        }

        return null;
    }

}
