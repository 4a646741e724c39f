/*
 * Requests a new customer from the payment REST service in the background and reads the
 * "customerID" field from the JSON response. After the background step, it stores that ID as the
 * anonymous customer ID on the given UserProfile, but only if the request succeeded.
 */
package de.ixrolor.payment.logic;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.tormetra.tafdroid.Log;

import org.json.JSONException;
import org.json.JSONObject;

import server.ServerTask;

public class CreateAnonymousCustomerIdTask extends ServerTask
{
	private static final String JSON_KEY_CUSTOMER_ID = "customerID";
	private UserProfile userProfile;
	/**
	 * Stays null unless parsing succeeds.
	 */
	protected String customerID;

	public CreateAnonymousCustomerIdTask(Activity activity, UserProfile userProfile)
	{
		super(activity);
		this.userProfile = userProfile;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		serverRequest = BaseApp.getInstance().rest().payment().createNewCustomer();
		if (serverRequest.isSuccesfullRequest())
		{
			try
			{
				JSONObject jObjectCustomerID = new JSONObject(serverRequest.getResponse());
				customerID = jObjectCustomerID.getString(JSON_KEY_CUSTOMER_ID);
			}
			catch (JSONException e)
			{
				// A parse failure leaves customerID null. Because the request itself succeeded,
				// onPostExecute still stores that null on the profile.
				Log.e("JSON", "Failed to parse customerID");
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		// A failed request leaves the profile's existing anonymous ID untouched.
		if (serverRequest.isSuccesfullRequest())
		{
			userProfile.setAnonymousCustomerID(customerID);
		}
	}

}
