/*
 * Books a bike in the background, either for a given bike id or, when that id is empty, for a
 * station. A successful response is parsed into bookingResult.
 */
package de.ixrolor.leipzigmobil.server.nextbike;

import android.app.Activity;
import android.text.TextUtils;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.objects.nextbike.NextBikeTransfer;
import de.ixrolor.leipzigmobil.objects.nextbike.NextBikeTransferParser;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;
import de.tormetra.tafdroid.JSONUtil;

public class NextBikeBookingTask extends LMServerTask {

    /**
     * Null until a request succeeds and its response is parsed.
     */
    protected NextBikeTransfer bookingResult;

    private String bikeId;
    private String stationId;

    public NextBikeBookingTask(Activity activity, String bikeId, String stationId) {
        super(activity);
        this.bikeId = bikeId;
        this.stationId = stationId;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // A non-empty bike id takes priority, and the station id is used only when the bike id is
        // null or empty. For example, bikeId "" with stationId "42" books by station.
        if (!TextUtils.isEmpty(bikeId)) {
            serverRequest = BaseApp.getInstance().rest().individualTransport().nextBikeBookWithBike(bikeId);
        } else {
            serverRequest = BaseApp.getInstance().rest().individualTransport().nextBikeBookWithStation(stationId);
        }

        if (serverRequest.isSuccesfullRequest()) {
            bookingResult = NextBikeTransferParser.getNextBikeTransfer(JSONUtil.stringToJSONObject(serverRequest.getResponse()));
        }

        return null;
    }
}
