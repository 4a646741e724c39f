/*
 * Starts a break for a booked bike in the background by sending its booking id as a string. The
 * task does not parse the response and needs a non-null bike.
 */
package de.ixrolor.leipzigmobil.server.nextbike;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.objects.nextbike.NextBikeTransfer;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;

public class NextBikeStartBreakTask extends LMServerTask {
    protected NextBikeTransfer bike;

    public NextBikeStartBreakTask(Activity activity, NextBikeTransfer bike) {
        super(activity);
        this.bike = bike;
    }

    @Override
    protected Void doInBackground(Void... params) {
        serverRequest = BaseApp.getInstance().rest().individualTransport().nextBikeStartBreak(String.valueOf(this.bike.getBookingId()));
        return null;
    }
}
