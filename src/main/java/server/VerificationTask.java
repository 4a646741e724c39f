/*
 * Confirms a pending payment activation by sending the activation code to the user or
 * anonymous-customer endpoint, depending on login state. On success it parses the returned payment
 * method; for a logged-in user's PROVIDER_BILLING method it also fetches the profile again.
 * onPostExecute then adds the method to the profile, clears the pending code, applies the fetched
 * profile through RegistrationUtils and stores that call's result in userProfileChanged.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.baselib.server.IxroLorRest;
import de.ixrolor.baselib.server.json.PaymentJSONParser;
import de.ixrolor.payment.ui.registration.RegistrationUtils;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activate payment method with pin from user.
 * 
 */
public class VerificationTask extends ServerTask {

	private UserProfile userProfile;
	private ServerRequest getUpdateUserProfileRequest;

	// parameter
	private String activationCode = null;

	// result
	protected PaymentMethod paymentMethod = null;
	protected boolean userProfileChanged = false;

	public VerificationTask(Activity activity, UserProfile userProfile, String activationCode) {
		super(activity);
		this.userProfile = userProfile;
		this.activationCode = activationCode;
	}

	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	@Override
	protected Void doInBackground(Void... params) {
		IxroLorRest rest = BaseApp.getInstance().rest();
		if (userProfile.isLoggedIn()) {
			serverRequest = rest.payment().verifyUserPaymentActivation(userProfile.getUserID(), activationCode);
		} else {
			serverRequest = rest.payment().verifyCustomerPaymentActivation(userProfile.getAnonymousCustomerID(), activationCode);
		}
		if (serverRequest.isSuccesfullRequest()) {
			try {
				paymentMethod = PaymentJSONParser.getPaymentMethod(new JSONObject(serverRequest.getResponse()));

				// The profile is fetched with the method's msisdn parameter as login and the
				// current password; the request is applied later, on the UI thread, in
				// onPostExecute.
				if (userProfile.isLoggedIn() && "PROVIDER_BILLING".equals(paymentMethod.getMethodName())) {
					String msisdn = paymentMethod.getParam("msisdn");
					getUpdateUserProfileRequest = rest.base().getUserProfile(msisdn, userProfile.getPassword());
				}
			} catch (JSONException e) {
				Log.e("Verification", "Failed to parse response from payment verification");
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// paymentMethod is non-null only after a successful request with a parseable response, so
		// a failed verification leaves the profile and its pending code unchanged.
		if (paymentMethod != null) {
			userProfile.addPaymentMethod(paymentMethod);
			// clear pending activation code stored in PaymentActivationTask
			userProfile.clearPendingPaymentActivationCode();
		}
		if (getUpdateUserProfileRequest != null) {
			userProfileChanged = RegistrationUtils.updateUserProfileFromPaymentActivation(userProfile, getUpdateUserProfileRequest, paymentMethod);
		}
	}
}
