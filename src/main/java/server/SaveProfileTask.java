/*
 * Uploads an edited user profile as JSON, addressed by the current profile's user ID and sent with
 * the new profile's password.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.server.json.UserProfileJSONParser;
import de.tormetra.tafdroid.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Save changed user profile on the server.
 * 
 */
public class SaveProfileTask extends ServerTask {

	private UserProfile userProfile;
	private UserProfile newUserProfile;

	public SaveProfileTask(Activity activity, UserProfile userProfile, UserProfile newUserProfile) {
		super(activity);
		this.userProfile = userProfile;
		this.newUserProfile = newUserProfile;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// With no new profile nothing is sent and serverRequest is not assigned here.
		if (newUserProfile != null) {
			String requestBody;
			try {
				JSONObject jsonObject = UserProfileJSONParser.createUserProfileJSONObject(newUserProfile);
				requestBody = jsonObject.toString();
			} catch (JSONException e1) {
				Log.e(LOG_TAG, "Failed to create request body for the user profile");
				// A serialization error ends the task without any request, and it is only logged.
				return null;
			}

			serverRequest = BaseApp.getInstance().rest().base().setUserProfile(userProfile.getUserID(), newUserProfile.getPassword(), requestBody);
		}
		return null;
	}
}
