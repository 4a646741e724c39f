/*
 * Places a ticket order in the background and, when the returned ticket carries a receipt link,
 * posts the device's control code to that link as a second request. The customer ID is the
 * registered one when the profile is logged in and the anonymous one otherwise, and it is sent
 * with the password on both calls. The outcome is exposed through two flags and the parsed ticket
 * container. After completion, a logged-in profile records whether to keep the purchase password
 * and stores it if so.
 */
package server;

import android.app.Activity;
import android.text.TextUtils;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.logic.TicketJSONParser;
import de.ixrolor.payment.objects.OrderedTicketContainer;
import de.ixrolor.payment.ui.registration.RegistrationUtils;
import de.tormetra.tafdroid.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyTicketTask extends ServerTask {

	/**
	 * Timeouts in milliseconds, used for both the order request and the receipt-link request.
	 */
	private static final int CONNECTION_TIMEOUT = 60000;
	private static final int SOCKET_TIMEOUT = 25000;

	private UserProfile userProfile = null;
	private String password = null;
	private boolean storePassword;
	private String requestBody = null;
	private OrderedTicketContainer mTicketContainer = null;
	/**
	 * Set as soon as the order request succeeds, even if the response then fails to parse and
	 * mTicketContainer stays null.
	 */
	private boolean orderSent = false;
	/**
	 * Only set after the receipt-link request also succeeds, so it never holds without orderSent.
	 */
	private boolean orderConfirmed = false;

	public BuyTicketTask(Activity act, UserProfile userProfile,
	        String password, boolean storePassword, String requestBody) {
		super(act);
		this.userProfile = userProfile;
		this.password = password;
		this.storePassword = storePassword;
		this.requestBody = requestBody;
	}

	public boolean isOrderSent() {
		return orderSent;
	}

	public boolean isOrderConfirmed() {
		return orderConfirmed;
	}

	public OrderedTicketContainer getTicketContainer() {
		return mTicketContainer;
	}

	@Override
	protected Void doInBackground(Void... params) {

		Log.i("RequestBody", requestBody);
		
		String customerId;

		if (userProfile.isLoggedIn()) {
			customerId = userProfile.getCustomerID();
		} else {
			customerId = userProfile.getAnonymousCustomerID();
		}

		serverRequest = BaseApp.getInstance().rest().payment()
		        .order(requestBody, customerId, password,
		                CONNECTION_TIMEOUT, SOCKET_TIMEOUT);

		if (serverRequest.isSuccesfullRequest()) {

			orderSent = true;

			// We have our ticket container, create it first
			Log.i("ServerTask", "Ticket after buy: "
			        + serverRequest.getResponse());
			try {
				mTicketContainer = TicketJSONParser
				        .createOrderedTicketContainer(new JSONObject(
				                serverRequest.getResponse()));

				String url = mTicketContainer.getReceiptLink();
				// With no receipt link the second request is skipped and orderConfirmed stays
				// false.
				if (!TextUtils.isEmpty(url)) {

					JSONObject jsonObject = new JSONObject();
					String controlCode = RegistrationUtils
							.getControlCode(activity);
					jsonObject.put("controlCode", controlCode);
					// Overwrites the order body field, so from here on requestBody holds only the
					// control-code JSON.
					requestBody = jsonObject.toString();

					serverRequest = BaseApp.getInstance().rest().payment()
					        .sendReceiptLink(url, requestBody, customerId,
					                password, CONNECTION_TIMEOUT, SOCKET_TIMEOUT);
					if (serverRequest.isSuccesfullRequest()) {
						orderConfirmed = true;
					}

				}

			} catch (JSONException e) {
				Log.e("ServerTask", "Buy ticket task failed", e);
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// Because orderConfirmed implies orderSent, this is true exactly when the order request
		// succeeded.
		if (isOrderConfirmed() || isOrderSent()) {
			// Password settings are saved only for logged-in profiles; anonymous purchases change
			// nothing here.
			if (userProfile.isLoggedIn()) {
			userProfile.setStorePurchasePassword(storePassword);
			if (storePassword)
				userProfile.setPassword(password);
			}
		}

	}

}
