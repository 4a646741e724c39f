/*
 * Returns a booked bike in the background. The request body is built from the bike, optionally
 * extended with a user text under the key "text", and sent to the return endpoint.
 */
package de.ixrolor.leipzigmobil.server.nextbike;

import android.app.Activity;
import android.text.TextUtils;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.objects.nextbike.NextBikeTransfer;
import de.ixrolor.leipzigmobil.objects.nextbike.NextBikeTransferParser;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NextBikeReturnTask extends LMServerTask {

    protected NextBikeTransfer bike;
    private String returnText;
    private static final String KEY_RETURN_TEXT = "text";

    public NextBikeReturnTask(Activity activity, NextBikeTransfer bike, String returnText) {
        super(activity);
        this.bike = bike;
        this.returnText = returnText;
    }

    @Override
    protected Void doInBackground(Void... params) {
        JSONObject requestBody = NextBikeTransferParser.createRequestBody(this.bike);
        try {
            // A null or empty text is left out of the body rather than sent as an empty value.
            if (!TextUtils.isEmpty(returnText)) {
                requestBody.put(KEY_RETURN_TEXT, returnText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serverRequest = BaseApp.getInstance().rest().individualTransport().nextBikeReturnBike(requestBody);
        return null;
    }
}
