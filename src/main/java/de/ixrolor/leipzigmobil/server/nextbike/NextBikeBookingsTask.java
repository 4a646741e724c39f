/*
 * Fetches the user's current bike rentals in the background and keeps the bookings list from the
 * parsed profile response in resultList.
 */
package de.ixrolor.leipzigmobil.server.nextbike;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.objects.nextbike.NextBikeProfileParser;
import de.ixrolor.leipzigmobil.objects.nextbike.NextBikeTransfer;
import de.tormetra.tafdroid.JSONUtil;

import java.util.List;

import org.json.JSONException;

import server.ServerTask;

public class NextBikeBookingsTask extends ServerTask {

    /**
     * Stays null when the request fails or when the response cannot be parsed as JSON.
     */
    protected List<NextBikeTransfer> resultList;

    public NextBikeBookingsTask(Activity activity) {
        super(activity);
    }

    @Override
    protected Void doInBackground(Void... params) {
        serverRequest = BaseApp.getInstance().rest().individualTransport().nextBikeGetCurrentRentals();

        if (serverRequest.isSuccesfullRequest()) {
            try {
                resultList = NextBikeProfileParser.getProfile(JSONUtil.stringToJSONObject(serverRequest.getResponse())).getBookings();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
