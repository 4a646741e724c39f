/*
 * Fetches the security questions and parses them into securityQuestions. The list stays null when
 * the request fails and is reset to null when the JSON cannot be parsed, so readers get either a
 * parsed list or null.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.SecurityQuestion;
import de.ixrolor.baselib.server.json.UserProfileJSONParser;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.json.JSONException;

public class GetSecurityQuestionsTask extends ServerTask {

	protected ArrayList<SecurityQuestion> securityQuestions = null;

	public GetSecurityQuestionsTask(Activity activity) {
		super(activity);

	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... params) {
		
		serverRequest = BaseApp.getInstance().rest().base().getSecurityQuestions();
		
		if (serverRequest.isSuccesfullRequest()) {
			try {
				securityQuestions = UserProfileJSONParser.getSecurityQuestions(serverRequest.getResponseAsJSONArray());
				
			} catch (JSONException e) {
				Log.e("ServerTask", "failed to parse JSON response", e);
				securityQuestions = null;
			}
		}
		
		return null;
	}

}
