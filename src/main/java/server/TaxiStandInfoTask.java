/*
 * Asks the server for taxi stand information around a coordinate and parses the number of nearby
 * taxis. The JSON body with latitude and longitude is built once in the constructor and sent from
 * the background thread. The protected result field stays null when the request fails or the
 * response cannot be parsed.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.tormetra.tafdroid.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get available stands.
 *
 */
public class TaxiStandInfoTask extends ServerTask {

    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";

    private Double latitude;
    private Double longitude;
    protected TaxiStandInfoResult availableStandInfoTransfer;
    private JSONObject requestBody;

    public TaxiStandInfoTask(Activity activity, Double latitude, Double longitude) {
        super(activity);
        this.latitude = latitude;
        this.longitude = longitude;
        try {
            createBaseBody();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        serverRequest = BaseApp.getInstance().rest().individualTransport().taxiStandInfo(requestBody);
        if (serverRequest.isSuccesfullRequest()) {
            try {
                availableStandInfoTransfer = TaxiStandInfoResultParser.getTaxiStandInfoResult(JSONUtil.stringToJSONObject(serverRequest.getResponse()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void createBaseBody() throws JSONException {
        JSONObject jsonBody = new JSONObject();
        // JSONObject.put with a null value removes the key instead of adding it, so a null
        // coordinate is simply left out of the body.
        jsonBody.put(KEY_LATITUDE, latitude);
        jsonBody.put(KEY_LONGITUDE, longitude);
        requestBody = jsonBody;
    }
}
