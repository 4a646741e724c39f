/*
 * Fetches the product groups for one sub-region ID and makes them available through
 * getProductGroups once doInBackground has run. The request carries a customer ID chosen by login
 * state: the customer ID when logged in, the anonymous customer ID otherwise. It also carries the
 * profile's user ID and password. The list stays null when the request fails, so callers read it
 * only after the task has finished and check for null.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.ProductGroup;
import de.ixrolor.baselib.server.json.ProductGroupJSONParser;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Reads a list of {@link de.ixrolor.baselib.payment.ProductGroup} objects
 * for a given sub-region ID ('sub-rid').
 *
 */
public class GetProductGroupsTask extends ServerTask {

    /**
     * Null until a successful response has been parsed.
     */
    private ArrayList<ProductGroup> productGroups = null;
    private UserProfile userProfile;
    private int subRegion;

    public GetProductGroupsTask(Activity activity, UserProfile userProfile, int subRegion) {
        super(activity);
        this.userProfile = userProfile;
        this.subRegion = subRegion;
    }

    public ArrayList<ProductGroup> getProductGroups() {
        return productGroups;
    }

    @Override
    protected Void doInBackground(Void... params) {

    	String customerID;
    	if (userProfile.isLoggedIn()) {
    		customerID = userProfile.getCustomerID();
    	} else {
    		customerID = userProfile.getAnonymousCustomerID();
    	}
    	
    	if (userProfile.isLoggedIn()) {
    		userProfile.getUserID();
    	}

		serverRequest = BaseApp.getInstance().rest().payment().getProductGroups(subRegion,
				customerID, userProfile.getUserID(), userProfile.getPassword());

        if (serverRequest.isSuccesfullRequest()) {
            // parse returned JSON object
            JSONArray jsonArray = getServerRequest().getResponseAsJSONArray();
            productGroups = ProductGroupJSONParser.getProductGroups(jsonArray);
        }

        return null;
    }
}
