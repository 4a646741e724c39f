/*
 * Fetches the sub-regions of one region, given as a string, and exposes the parsed list through
 * getSubRegions after the run. A failed request or a JSONException leaves the list null, so
 * callers check for null before using it.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.baselib.server.json.SubRegionJSONParser;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Reads a list of {@link de.ixrolor.baselib.logic.objects.SubRegion} objects
 * for a given region ID.
 *
 */
public class GetSubRegionsTask  extends ServerTask {
    
    private ArrayList<SubRegion> subRegions = null;
    private String region;
	
    public GetSubRegionsTask(Activity activity, String region) {
        super(activity);
        this.region = region;
    }
    
    /**
     * Returns null until doInBackground has parsed a successful response.
     */
    public ArrayList<SubRegion> getSubRegions() {
        return subRegions;
    }
	
    @Override
	protected Void doInBackground(Void... params) {

        serverRequest = BaseApp.getInstance().rest().base().getSubRegions(region);        
        if (serverRequest.isSuccesfullRequest()) {
            try {
                subRegions = SubRegionJSONParser.getSubRegions(serverRequest.getResponseAsJSONArray());
            } catch (JSONException e) {
                Log.e("ServerTask", "Failed to parse subregions", e);
            }
        }

        return null;
    }
}
