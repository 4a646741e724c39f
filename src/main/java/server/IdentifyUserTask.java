/*
 * Asks the server to identify the user by customer ID, then stores the result on the user profile
 * or clears it there. doInBackground first checks the Wi-Fi network. When Wi-Fi is connected or
 * connecting, no request is sent and a ServerRequest marked NO_REQUEST_SENT is kept, so
 * onPostExecute clears the profile's result. Otherwise a successful JSON response fills result
 * with the msisdn, operator and identification code.
 */
package server;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.IdentifyUserResult;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background process to identify the user for ticket validation.
 * <br>The identification is skipped while the device is connected via WiFi.
 *
 */
public class IdentifyUserTask extends ServerTask {

    private static final String JSON_KEY_OPERATOR = "operator";
    private static final String JSON_KEY_IDENTIFY_ID = "id";
    private static final String JSON_KEY_MSISDN = "msisdn";
    private UserProfile userProfile;

	public IdentifyUserTask(Activity activity, UserProfile userProfile) {
		super(activity);
		this.userProfile = userProfile;
	}

	/**
	 * Filled in place by doInBackground and passed to the profile in onPostExecute;
	 * getIdentifyResult returns this same object even when the request failed.
	 */
	IdentifyUserResult result = new IdentifyUserResult();

	@Override
	protected Void doInBackground(Void... arg0) {

        // Only execute when connected to Internet via Internet-Connection, NOT WIFI
        ConnectivityManager connManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi.isConnectedOrConnecting()) {
            Log.d("IdentifyUser", "connected to Wifi");
            serverRequest = new ServerRequest();
            serverRequest.requestStatus = ServerRequest.NO_REQUEST_SENT; // Connection not successfull. So
                                                                         // no ident code available
        } else {
            
        	String customerID;
        	
        	if (userProfile.isLoggedIn()) {
        		customerID = userProfile.getCustomerID();
        	} else {
        		customerID = userProfile.getAnonymousCustomerID();
        	}

			serverRequest = BaseApp.getInstance().rest().payment().identify(customerID);

			if (serverRequest.isSuccesfullRequest()) {

				try {
					JSONObject jObject = new JSONObject(serverRequest.getResponse());
					// optString gives an empty string for a missing key, so absent fields become
					// empty instead of failing the parse.
					result.setMsisdn(jObject.optString(JSON_KEY_MSISDN));
					result.setOperator(jObject.optString(JSON_KEY_OPERATOR));
					result.setIdentificationCode(jObject
							.optString(JSON_KEY_IDENTIFY_ID));
				} catch (JSONException e) {
					Log.e("IdentifyUser", "Failed to parse identify result");
				}
			} 
        }

		return null;
	}
	
    /* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Decided by request success, not parse success, so a successful request with unparsable
		// JSON still stores the partly filled result.
		if (serverRequest.isSuccesfullRequest()) {
			userProfile.setIdentifyUserResult(this.result);
		} else {
			userProfile.setIdentifyUserResult(null);
		}
	}
	
	public IdentifyUserResult getIdentifyResult() {
		return result;
	}
}
