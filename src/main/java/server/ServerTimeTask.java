/*
 * Fetches the server time and parses its "time" field into a Date on a background thread;
 * getServerTime stays null when the request, the JSON or the date parse fails.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Return current server time.
 * 
 */
public class ServerTimeTask extends ServerTask {

	private static final String JSON_TIME = "time";
	private Date serverTime = null;

	public ServerTimeTask(Activity activity) {
		super(activity);
	}

	public Date getServerTime() {
		return serverTime;
	}

	@Override
	protected Void doInBackground(Void... params) {
		serverRequest = BaseApp.getInstance().rest().base().getServerTime();
		if (serverRequest.isSuccesfullRequest()) {
			try {
				SimpleDateFormat dateParamFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				// The string carries no zone, so it is read in the device's default time zone;
				// Locale.US keeps number parsing independent of the device locale.
				dateParamFormat.setTimeZone(TimeZone.getDefault());
				serverTime = dateParamFormat.parse(new JSONObject(serverRequest.getResponse()).getString(JSON_TIME));
			} catch (JSONException e) {
			} catch (ParseException e) {
			}
		}
		return null;
	}
}
