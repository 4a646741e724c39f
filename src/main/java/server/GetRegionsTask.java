/*
 * Fetches the full region list in one request and stores the parsed result in regionList for
 * subclasses and package code to read after the run; a failed request leaves it null.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.server.json.RegionJSONParser;

import java.util.ArrayList;

/**
 * Loads a list of {@link de.ixrolor.baselib.logic.objects.Region}
 *
 */
public class GetRegionsTask extends ServerTask {

    protected ArrayList<Region> regionList = null;	
    public GetRegionsTask(Activity activity) {
        super(activity);
    }
    
	@Override
	protected Void doInBackground(Void... params) {

		serverRequest = BaseApp.getInstance().rest().base().getRegions();
		if (serverRequest.isSuccesfullRequest()) {
			regionList = RegionJSONParser.getRegions(serverRequest
					.getResponseAsJSONArray());
		}

		return null;
	}
}
