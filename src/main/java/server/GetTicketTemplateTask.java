/*
 * Fetches a ticket template from a given URL, sending the current user's ID and password. The
 * response string is turned into a JSONObject by JSONUtil, and TicketTemplateJSONParser then
 * builds mTicketTemplate from it. A parse failure is logged and leaves the template null.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.TicketTemplate;
import de.ixrolor.baselib.server.json.TicketTemplateJSONParser;
import de.tormetra.tafdroid.JSONUtil;
import de.tormetra.tafdroid.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTicketTemplateTask extends ServerTask {

    private String templateUrl = null;
    protected TicketTemplate mTicketTemplate = null;

    public GetTicketTemplateTask(Activity activity, String templateUrl) {
        super(activity);
        this.templateUrl = templateUrl;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
	 */
    @Override
    protected Void doInBackground(Void... params) {

        if (templateUrl != null) {
        	
        	UserProfile userProfile = BaseApp.getInstance().getUserProfile();
            
            // The profile is taken from BaseApp when the task runs, not passed in, so it reflects
            // the login state at execution time.
            serverRequest = BaseApp.getInstance().rest().payment().getTicketTemplate(templateUrl, userProfile.getUserID(), userProfile.getPassword());

        }

        if (serverRequest.isSuccesfullRequest()) {
            try {
                String jsonString = serverRequest.getResponse();
                
                JSONObject jsonTicketTemplate = JSONUtil.stringToJSONObject(jsonString);
                
                mTicketTemplate = TicketTemplateJSONParser.getTicketTemplate(jsonTicketTemplate);

            } catch (JSONException e) {
                Log.e("ServerTask", "Failed to parse the ticket template", e);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Adds nothing to the inherited post-execute handling.
        super.onPostExecute(result);
    }

}
