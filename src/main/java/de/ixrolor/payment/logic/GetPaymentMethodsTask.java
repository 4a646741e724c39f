/*
 * Loads the payment methods available to a UserProfile and stores them on it. Logged-in users skip
 * the server and get a fixed single method. Anonymous users get the methods fetched for their
 * anonymous customer ID and parsed from a JSON array. onPostExecute stores the list only after a
 * successful request with a non-null result, choosing the user or anonymous setter by login state.
 */
package de.ixrolor.payment.logic;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.baselib.server.json.PaymentJSONParser;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.ArrayList;

import org.json.JSONException;

import server.ServerTask;

public class GetPaymentMethodsTask extends ServerTask
{
	private UserProfile userProfile;
	/**
	 * Null means nothing to store; a JSON or null-pointer error while parsing resets it to null.
	 */
	protected ArrayList<PaymentMethod> paymentMethods = null;

	public GetPaymentMethodsTask(Activity activity, UserProfile userProfile)
	{
		super(activity);
		this.userProfile = userProfile;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		if (userProfile.isLoggedIn())
		{
			// Sets the status to REQUEST_OK in place of a server call, so onPostExecute has a
			// non-null request to check.
			serverRequest = new ServerRequest();
			serverRequest.requestStatus = ServerRequest.REQUEST_OK;
			paymentMethods = new ArrayList<PaymentMethod>();
			paymentMethods.add(new PaymentMethod("LVB_LASTSCHRIFT"));
		}
		else
		{
			// The anonymous ID from the profile selects the customer, and an empty string is
			// passed as the second argument.
			serverRequest = BaseApp.getInstance().rest().payment().getCustomerPaymentMethods(userProfile.getAnonymousCustomerID(), "");
			if (serverRequest.isSuccesfullRequest())
				try
				{
					// NullPointerException is caught too, so a missing or non-array body leaves
					// paymentMethods null. The request still counts as successful, but nothing gets
					// stored then.
					paymentMethods = PaymentJSONParser.getPaymentMethods(serverRequest.getResponseAsJSONArray());
				}
				catch (JSONException e)
				{
					Log.d("JSON", "failed to parse JSON response", e);
					paymentMethods = null;
				}
				catch (NullPointerException e)
				{
					Log.d("JSON", "failed to parse JSON response", e);
					paymentMethods = null;
				}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		if (serverRequest.isSuccesfullRequest() && paymentMethods != null)
		{
			// The target setter is chosen by reading isLoggedIn again, not from the branch taken
			// in doInBackground.
			if (userProfile.isLoggedIn())
				userProfile.setUserPaymentMethods(paymentMethods);
			else
				userProfile.setAnonymousPaymentMethods(paymentMethods);
		}
	}
}
