/*
 * Sends a payment-method activation request and, when the server answers 202, waits up to 20
 * seconds on the background thread for an SMS carrying the locally generated six-digit code. The
 * SMS Retriever receiver posts an event on the app event bus, and onActivationCodeEvent matches
 * the code and starts a VerificationTask. That task's onPostExecute sets
 * paymentActivationVerified, which ends the wait. A 201 answer counts as verified at once, and its
 * parsed method is added to the profile. The receiver is registered before the request and
 * unregistered after the wait, and onTaskFinished marks the activation as pending when it was not
 * verified.
 */
package server;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.eventbus.Subscribe;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.IdentifyUserResult;
import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.baselib.server.json.PaymentJSONParser;
import de.ixrolor.baselib.util.SmsReceiver;
import de.ixrolor.logic.IxroLorBaseApp;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.LogUtil;
import de.tormetra.tafdroid.RandomCode;
import de.tormetra.tafdroid.server.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activates one payment method and waits for SMS verification code. Provides SMS broadcast receiver. Sends second task for verification.
 */
public class PaymentActivationTask extends ServerTask {

	private static final String JSON_CLIENT_TYPE = "clientType";
	private static final String JSON_CLIENT_TYPE_ANDROID = "ANDROID";

	private PaymentMethod paymentMethod;
	private UserProfile userProfile;
	/**
	 * Volatile because the verification task's UI-thread callback writes it while the background
	 * wait loop polls it.
	 */
	private volatile boolean paymentActivationVerified = false;
	private boolean userProfileChanged = false;
	private SmsReceiver smsReceiver;
	private String activationCode;
	private PaymentMethod paymentMethodResult;
	private SmsRetrieverClient smsRetrieverClient;
	private ServerRequest getUpdateUserProfileRequest;
	/**
	 * Assigned from the event-bus callback and read by the waiting background thread.
	 */
	private volatile VerificationTask verificationTask;

	public PaymentActivationTask(Activity activity, PaymentMethod paymentMethod, UserProfile userProfile) {
		super(activity);
		this.paymentMethod = paymentMethod;
		this.userProfile = userProfile;
		// The code is generated once per task and also stored on the application's profile as the
		// pending activation code; VerificationTask clears it after a successful verification.
		activationCode = generateActivationCode();
		((IxroLorBaseApp)activity.getApplication()).getUserProfile().setPendingPaymentActivationCode(activationCode);
		LogUtil.log("activationCode generated");
	}

	@Override
	protected Void doInBackground(Void... params) {
		serverRequest = sendRequest();
		return null;
	}

	@Override
	protected void onTaskFinished() {
		super.onTaskFinished();
		// Only a 202 answer starts SMS waiting, so only then can the activation still be pending;
		// a 201 answer leaves the pending flag untouched.
		if (serverRequest != null && serverRequest.getRequestStatus() == 202) {
			userProfile.setPaymentActivationPending(!isPaymentActivationVerified());
		}
	}

	public ServerRequest sendRequest() {
		String identifyCode = null;
		IdentifyUserResult identifyUserResult = userProfile.getIdentifyUserResult();
		// The identification code is optional; without an identify result the body is built with
		// null.
		if (identifyUserResult != null) {
			identifyCode = identifyUserResult.getIdentificationCode();
		}
		JSONObject jsonObject = PaymentJSONParser.createPaymentMethodJSONObject(paymentMethod, activationCode,identifyCode);
		// A failure to add the client type is only logged, and the request is still sent.
		try {
			jsonObject.put(JSON_CLIENT_TYPE, JSON_CLIENT_TYPE_ANDROID);
		} catch (JSONException e) {
			Log.e("JSON", "failed to add client type to request body");
		}

		String requestBody = jsonObject.toString();
		Log.i("PCMB", "payment activation request created");

		// Registering before the request means an SMS that arrives while the request runs still
		// reaches the receiver; false means the device has no telephony and no waiting is done.
		boolean waitForSms = registerSmsReceiver();
		// Reset on every call so a verified flag or profile request from an earlier call does not
		// carry over.
		paymentActivationVerified = false;
		getUpdateUserProfileRequest = null;

		ServerRequest serverRequest;
		// Logged-in users activate by user ID, others by their anonymous customer ID.
		if (userProfile.isLoggedIn()) {
			serverRequest = BaseApp.getInstance().rest().payment().userPaymentActivation(userProfile.getUserID(), requestBody);
		} else {
			serverRequest = BaseApp.getInstance().rest().payment().customerPaymentActivation(userProfile.getAnonymousCustomerID(), requestBody);
		}

		if (serverRequest.getRequestStatus() == 202) {
			if (waitForSms) {
				long startTime = System.currentTimeMillis();
				// Polls every 100 ms for at most 20000 ms. The loop ends early once verification
				// succeeds, once a finished verification task reports failure, or when the thread
				// is interrupted, as cancel(true) does.
				while (System.currentTimeMillis() - startTime < 20000) {
					if (!paymentActivationVerified) {
						try {
							Thread.sleep(100);
							// A verification task that is still running keeps the loop waiting;
							// only a finished, unsuccessful one ends it before the timeout.
							if (verificationTask != null && verificationTask.getStatus() == AsyncTask.Status.FINISHED) {
								if (!verificationTask.getServerRequest().isSuccesfullRequest()) {
									break;
								}
							}
						} catch (InterruptedException e) {
							Log.i("PaymentActivationTask", "wait for SMS is canceled");
							break;
						}
					} else {
						break;
					}
				}
			}
		} else if (serverRequest.getRequestStatus() == 201) {
			// A 201 answer is treated as verified without any SMS step.
			paymentActivationVerified = true;
			// For a logged-in user with PROVIDER_BILLING, the profile is fetched again using the
			// method's msisdn parameter as login and the stored password; callers get that request
			// through getUpdateUserProfileRequest.
			if (userProfile.isLoggedIn() && "PROVIDER_BILLING".equals(paymentMethod.getMethodName())) {
				String msisdn = paymentMethod.getParam("msisdn");
				getUpdateUserProfileRequest = BaseApp.getInstance().rest().base().getUserProfile(msisdn, userProfile.getPassword());
			}
		}

		// Also cancels any verification task; receiver cleanup is skipped when nothing was
		// registered.
		unregisterSmsReceiver();

		// A parse failure is only logged, leaving paymentMethodResult null.
		if (serverRequest.getRequestStatus() == 201) {
			try {
				paymentMethodResult = PaymentJSONParser.getPaymentMethod(new JSONObject(serverRequest.getResponse()));
				userProfile.addPaymentMethod(paymentMethodResult);
			} catch (JSONException e) {
				Log.e("PaymentActivation", "Failed to parse response from payment activation");
			}
		}

		// Copies the verification task's flag, which that task sets in its onPostExecute, so it
		// stays false if verification had not completed.
		if (verificationTask != null) {
			userProfileChanged = verificationTask.userProfileChanged;
		}

		return serverRequest;
	}

	public boolean isPaymentActivationVerified() {
		return paymentActivationVerified;
	}

	public boolean isUserProfileChanged() {
		return userProfileChanged;
	}

	public PaymentMethod getPaymentMethodResult() {
		return paymentMethodResult;
	}

	public ServerRequest getUpdateUserProfileRequest() {
		return getUpdateUserProfileRequest;
	}

	/**
	 * Null until a matching SMS has started verification.
	 */
	public ServerRequest getVerificationRequest() {
		return verificationTask == null ? null : verificationTask.getServerRequest();
	}

	/**
	 * Returns true on any telephony device, even when a receiver is already registered; a non-null
	 * smsRetrieverClient marks the registered state that unregisterSmsReceiver checks.
	 */
	private boolean registerSmsReceiver() {
		boolean hasTelephon = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		if (!hasTelephon) {
			return false;
		}

		if (smsRetrieverClient == null) {
			Log.i("PaymentActivationTask", "registerSMSReceiver");

			// Subscribing lets SmsReceiver's ActivationCodeEvent reach onActivationCodeEvent.
			BaseApp.getInstance().getEventBus().register(this);

			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
			smsReceiver = new SmsReceiver();
			activity.getApplicationContext().registerReceiver(smsReceiver, intentFilter);

			smsRetrieverClient = SmsRetriever.getClient(activity);
			// The outcome of starting the retriever is only logged; this method does not wait for
			// it.
			Task<Void> task = smsRetrieverClient.startSmsRetriever();
			task.addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					Log.i(getClass().getName(), "SMS success");
				}
			});
			task.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					Log.e(getClass().getName(), e.getMessage(), e);
				}
			});
		}
		return true;
	}

	@Subscribe
	public void onActivationCodeEvent(SmsReceiver.ActivationCodeEvent event) {
		Log.i(getClass().getName(), "SMS event received");
		// Codes that differ from this task's code are ignored, so an unrelated SMS does not start
		// verification.
		if (event.getCode().equals(activationCode)) {
			verifyActivationCodeFromSMS(activationCode);
		}
	}

	private void unregisterSmsReceiver() {
		if (verificationTask != null) {
			verificationTask.cancel(true);
		}
		if (smsRetrieverClient != null) {
			Log.i("PaymentActivationTask", "unregisterSMSReceiver");
			BaseApp.getInstance().getEventBus().unregister(this);
			activity.getApplicationContext().unregisterReceiver(smsReceiver);
			smsRetrieverClient = null;
		}
	}

	/**
	 * Verify activation code when SMS received.
	 */
	private void verifyActivationCodeFromSMS(String activationCode) {
		// Inside this override, serverRequest and getPaymentMethod belong to the verification
		// task, not the outer task. Setting paymentActivationVerified here, on the UI thread, is
		// what ends the wait loop in sendRequest.
		verificationTask = new VerificationTask(activity, userProfile, activationCode) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (serverRequest.isSuccesfullRequest()) {
					paymentMethodResult = getPaymentMethod();
				}
				paymentActivationVerified = serverRequest.isSuccesfullRequest();
			}
		};
		verificationTask.execute();
	}

	/**
	 * Generate random String of 6 numbers.
	 * 
	 * @return random numbers as String
	 */
	private String generateActivationCode() {
		return RandomCode.generateRandomCode(6);
	}
}
