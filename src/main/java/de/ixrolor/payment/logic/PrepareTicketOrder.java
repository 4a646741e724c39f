/*
 * Drives a ticket purchase from a ticket template, or from a URI that is first loaded into one, up
 * to the buy screen by chaining server tasks and dialogs through callbacks. Each step stores its
 * task in mServerTask, and the task's onPostExecute hands the result to a matching callback method
 * that picks the next step: load the template, create an anonymous customer id, identify the user,
 * fetch payment methods, then check, verify, activate or configure a method. Screens started for a
 * result report back through onActivityResult, which the hosting activity must forward here.
 * Failures end the chain in one of three error dialogs.
 */
package de.ixrolor.payment.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.IdentifyUserResult;
import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.baselib.payment.TicketTemplate;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.payment.ui.AskPendingPaymentActivation;
import de.ixrolor.payment.ui.BuyActivity;
import de.ixrolor.payment.ui.PaymentConfigurationForPurchaseActivity;
import de.ixrolor.payment.ui.TicketSelectPaymentActivity;
import de.ixrolor.payment.ui.VerifyActivationCodeActivity;
import de.ixrolor.payment.ui.registration.RegistrationUtils;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.AsyncUtil;
import de.tormetra.tafdroid.DebugTools;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import server.GetTicketTemplateTask;
import server.IdentifyUserTask;
import server.PaymentActivationTask;
import server.ServerTask;

public class PrepareTicketOrder {

	private static final String LOG_TAG = "TicketPurchase";
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to match a result
	 * to the step that started that screen.
	 */
	private static final int REQUEST_USER_PAYMENT_CONFIGURATION = 100;
	private static final int REQUEST_VERIFY_ACTIVATION_CODE = 101;
	/**
	 * Taken from the app at construction and read throughout for login state, identification and
	 * the anonymous customer id; the server tasks receive it too.
	 */
	private UserProfile userProfile;

	/**
	 * Null when built from a URI until getTicketTemplateTaskFinished stores the loaded template;
	 * both prepare methods branch on this null.
	 */
	private TicketTemplate ticketTemplate;
	private String ticketURI;
	private IxroLorActionBarActivity activity;
	private String retailChannel;
	/**
	 * Holds only the most recent server task; each step overwrites it, so cancel reaches only the
	 * task currently running.
	 */
	private ServerTask mServerTask;

	public PrepareTicketOrder(TicketTemplate ticketTemplate, String retailChannel, IxroLorActionBarActivity activity) {
		this.ticketTemplate = ticketTemplate;
		this.retailChannel = retailChannel;
		this.activity = activity;
		userProfile = activity.getApp().getUserProfile();
	}

	/**
	 * With this constructor ticketTemplate stays null, so the first prepare call loads the
	 * template from ticketURI before anything else.
	 */
	public PrepareTicketOrder(String ticketURI, String retailChannel, IxroLorActionBarActivity activity) {
		this.ticketURI = ticketURI;
		this.retailChannel = retailChannel;
		this.activity = activity;
		userProfile = activity.getApp().getUserProfile();
	}

	/**
	 * Returns true when requestCode belongs to this flow, so the caller can stop handling it. A
	 * successful configuration rechecks the profile's methods, and a verified activation code goes
	 * straight to buying with the method returned under paymentMethod. Any other result code ends
	 * the flow without a message.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		boolean handled = true;

		switch (requestCode) {
		case REQUEST_USER_PAYMENT_CONFIGURATION:
			if (resultCode == Activity.RESULT_OK)
				checkPaymentMethods(userProfile.getPaymentMethods());
			break;
		case REQUEST_VERIFY_ACTIVATION_CODE:
			if (resultCode == Activity.RESULT_OK) {
				PaymentMethod paymentMethod = data.getParcelableExtra("paymentMethod");
				startBuyActivity(paymentMethod);
			}
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	/**
	 * Cancels the running server task, if any, and clears the reference, so a second call does
	 * nothing.
	 */
	public void cancel() {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		if (mServerTask != null) {
			mServerTask.cancel(true);
			mServerTask = null;
		}
	}

	/**
	 * Prepares an order. Logged in users are identified, other users have to
	 * select a payment method.
	 */
	public void prepareOrder() {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		if (ticketTemplate == null) {
			// Passing true makes the template callback re-enter prepareOrder rather than
			// prepareAnonymousOrder.
			getTicketTemplateFromURI(true);
		} else if (userProfile.isLoggedIn()) {
			identifyUser();
		} else {
			startSelectPaymentActivity();
		}
	}

	/**
	 * Prepares an order for an anonymous user, creating an anonymous customer
	 * id first if there is none yet.
	 */
	public void prepareAnonymousOrder() {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		if (ticketTemplate == null) {
			// Passing false routes the loaded template back into this method.
			getTicketTemplateFromURI(false);
		} else if (TextUtils.isEmpty(userProfile.getAnonymousCustomerID())) {
			createCustomerId();
		} else {
			identifyUser();
		}
	}

	/**
	 * Adds the current region to ticketURI as a query parameter and loads the template; isUser is
	 * carried through to the callback to choose which prepare method resumes.
	 */
	private void getTicketTemplateFromURI(final boolean isUser) {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		if (ticketURI == null) {
			onInternalError();
		} else {
			String uri = ticketURI;
			// Picks the separator so the parameter joins any existing query: with region id 5, t
			// becomes t?currRegion=5, while t?x=1 becomes t?x=1&currRegion=5.
			if (uri.indexOf("?") == -1)
				uri = uri + "?";
			else
				uri = uri + "&";
			uri = uri + "currRegion=" + activity.getApp().getRegion().getId();

			mServerTask = new GetTicketTemplateTask(activity, uri) {
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					getTicketTemplateTaskFinished(serverRequest, mTicketTemplate, isUser);
				}
			};
			mServerTask.execute();
		}
	}

	/**
	 * A successful request without a template shows the rebuy error, and a failed request shows
	 * the server's error. Otherwise the template is stored first, so the re-entered prepare method
	 * takes its next branch instead of loading again.
	 */
	protected void getTicketTemplateTaskFinished(ServerRequest serverRequest, TicketTemplate ticketTemplate, boolean isUser) {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		if (serverRequest.isSuccesfullRequest()) {
			if (ticketTemplate == null) {
				onRebuyError();
			} else {
				this.ticketTemplate = ticketTemplate;
				if (isUser)
					prepareOrder();
				else
					prepareAnonymousOrder();
			}
		} else {
			onRestError(serverRequest);
		}
	}

	/**
	 * Get an anonymous customer id from the server.
	 */
	private void createCustomerId() {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		mServerTask = new CreateAnonymousCustomerIdTask(activity, userProfile) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				createCustomerIdTaskFinished(serverRequest);
			}
		};
		mServerTask.execute();
	}

	/**
	 * The task is expected to store the new id in userProfile; success with no id there counts as
	 * an internal error.
	 */
	protected void createCustomerIdTaskFinished(ServerRequest serverRequest) {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		if (serverRequest.isSuccesfullRequest()) {
			if (userProfile.getAnonymousCustomerID() == null) {
				onInternalError();
			} else {
				identifyUser();
			}
		} else {
			onRestError(serverRequest);
		}
	}

	private void getPaymentMethods() {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		mServerTask = new GetPaymentMethodsTask(activity, userProfile) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				getPaymentMethodsTaskFinished(serverRequest, paymentMethods);
			}
		};
		mServerTask.execute();
	}

	/**
	 * A null list after a successful request is an internal error; an empty list is passed on, and
	 * checkPaymentMethods handles it.
	 */
	protected void getPaymentMethodsTaskFinished(ServerRequest serverRequest, ArrayList<PaymentMethod> paymentMethods) {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		if (serverRequest.isSuccesfullRequest()) {
			if (paymentMethods == null) {
				onInternalError();
			} else {
				checkPaymentMethods(paymentMethods);
			}
		} else {
			onRestError(serverRequest);
		}
	}

	/**
	 * Logged-in users go straight to the first listed method, or configure one when none is
	 * listed. Anonymous users first handle any
	 * pending activation, then set up a method from identification when they have none, and
	 * otherwise filter by the ticket.
	 */
	private void checkPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
		if (userProfile.isLoggedIn()) {
			// for logged in users, we need to select the registered payment
			// process.
			if (paymentMethods == null || paymentMethods.isEmpty())
				askUserForPaymentConfiguration();
			else
				startBuyActivity(paymentMethods.get(0));
		} else {
			// A pending activation comes first even when methods are listed; the dialog's choices
			// lead to code entry, new configuration or this method again.
			if (userProfile.isPaymentActivationPending()) {
				askUserForPaymentActivation(paymentMethods);
			} else {
				if (paymentMethods == null || paymentMethods.isEmpty()) {
					if (userProfile.isLoggedIn()) {
						askUserForPaymentConfiguration();
					} else {
						setupAnonymousPaymentMethod(userProfile.getIdentifyUserResult());
					}
				} else {
					checkPaymentMethodsForTicket(paymentMethods);
				}
			}
		}
	}

	/**
	 * Removes in place every method the ticket does not accept, so the caller's list changes. When
	 * none remain, payment is configured; otherwise the branch below depends on how many methods
	 * the ticket allows, not on how many remain.
	 */
	private void checkPaymentMethodsForTicket(ArrayList<PaymentMethod> paymentMethods) {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		ArrayList<String> ticketMethods = ticketTemplate.getPaymentMethods();

		// Removing through the iterator lets elements be dropped during the loop without a
		// ConcurrentModificationException.
		Iterator<PaymentMethod> iterator = paymentMethods.iterator();
		while (iterator.hasNext()) {
			PaymentMethod paymentMethod = iterator.next();
			if (!ticketMethods.contains(paymentMethod.getMethodName()))
				iterator.remove();
		}

		// Example: the user holds PROVIDER_BILLING and one other method, and the ticket allows
		// only PROVIDER_BILLING. One method remains and ticketMethods has size 1, so verifyUser
		// runs on it.
		if (paymentMethods.isEmpty()) {
			startPaymentConfigurationActivity();
		} else if (ticketMethods.size() > 1) {
			askUserForPaymentMethod(paymentMethods, ticketMethods);
		} else {
			verifyUser(paymentMethods.get(0));
		}
	}

	/**
	 * Offers no actual choice: the first remaining method is taken and passed to verifyUser.
	 */
	private void askUserForPaymentMethod(ArrayList<PaymentMethod> paymentMethods, ArrayList<String> ticketMethods) {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		PaymentMethod paymentMethod = paymentMethods.get(0);
		if (!"PROVIDER_BILLING".equals(paymentMethod.getMethodName()))
			onInternalError();
		verifyUser(paymentMethod);
	}

	protected void identifyUser() {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		mServerTask = new IdentifyUserTask(activity, userProfile) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				identifyUserTaskFinished(getIdentifyResult());
			}
		};
		mServerTask.execute();
	}

	/**
	 * Payment methods are fetched next whatever the identification returned; later steps read
	 * identification from userProfile.getIdentifyUserResult().
	 */
	protected void identifyUserTaskFinished(IdentifyUserResult identifyResult) {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		getPaymentMethods();
	}

	/**
	 * Compares the identified msisdn with the one stored on the method. When identification found
	 * a different, non-empty msisdn, the user decides between updating and keeping it; with no
	 * identification or matching values, the method goes on to the expiry check.
	 */
	private void verifyUser(final PaymentMethod paymentMethod) {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		if (!"PROVIDER_BILLING".equals(paymentMethod.getMethodName())) {
			Log.e(LOG_TAG, "expected provider billing, found " + paymentMethod.getMethodName());
			onInternalError();
		}
		IdentifyUserResult identifyResult = userProfile.getIdentifyUserResult();

		String msisdn = null;
		if (identifyResult != null)
			msisdn = identifyResult.getMsisdn();

		// Example: identified A and stored B opens the dialog, while an empty identified msisdn
		// goes straight to checkForExpiration even if the method stores one.
		if (!TextUtils.isEmpty(msisdn) && !msisdn.equals(paymentMethod.getParam("msisdn"))) {
			askUserForMsisdn(paymentMethod, identifyResult);
		} else {
			checkForExpiration(paymentMethod);
		}
	}

	private void askUserForPaymentActivation(final ArrayList<PaymentMethod> paymentMethods) {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		// Tells the dialog whether methods remain to buy with if the pending activation is
		// discarded; the negative button does nothing, so the flow ends there.
		boolean hasPaymentMethods = !paymentMethods.isEmpty();
		AskPendingPaymentActivation.showDialog(activity, hasPaymentMethods, new AskPendingPaymentActivation.DialogListener() {
			@Override
			public void onDialogPositiveClick(int selection) {
				if (selection == R.id.payment_activation_enter_code)
					startVerifiyActivationCodeActivity();
				else if (selection == R.id.payment_activation_new)
					startPaymentConfigurationActivity();
				else if (selection == R.id.payment_activation_discard)
					checkPaymentMethods(paymentMethods);
			}

			@Override
			public void onDialogNegativeClick() {
			}
		});
	}

	private void askUserForPaymentConfiguration() {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		// The only button leads to payment configuration; cancelling the dialog starts nothing.
		new AlertDialog.Builder(activity, R.style.LMPickerStyle) //
				.setTitle(activity.getString(R.string.id_3170)) //
				.setMessage(activity.getString(R.string.id_2938)) //
				.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startPaymentConfigurationActivity();
					}
				}) //
				.show();
	}

	/**
	 * The message shows both the stored and the identified msisdn. Accepting writes the identified
	 * msisdn and operator into the method and activates it on the server; declining keeps the
	 * stored values and checks expiry.
	 */
	private void askUserForMsisdn(final PaymentMethod paymentMethod, final IdentifyUserResult identifyResult) {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		String msisdnOld = paymentMethod.getParam("msisdn");
		final String msisdnNew = identifyResult.getMsisdn();

		new AlertDialog.Builder(activity, R.style.LMPickerStyle) //
				.setTitle(activity.getString(R.string.id_3170)) //
				.setMessage(activity.getString(R.string.id_2850, msisdnOld, msisdnNew)) //
				.setPositiveButton(R.string.id_2851, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						paymentMethod.setParam("msisdn", msisdnNew);
						paymentMethod.setParam("providerID", identifyResult.getOperator());
						activatePaymentMethod(paymentMethod);
					}
				}) //
				.setNegativeButton(R.string.id_2852, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkForExpiration(paymentMethod);
					}
				}).show();

	}

	/**
	 * A method is built from identification only when both msisdn and operator are present;
	 * otherwise the user configures one on the configuration screen.
	 */
	private void setupAnonymousPaymentMethod(IdentifyUserResult identifyResult) {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		if (identifyResult != null && !TextUtils.isEmpty(identifyResult.getMsisdn()) && !TextUtils.isEmpty(identifyResult.getOperator())) {
			activatePaymentMethod(identifyResult);
		} else {
			startPaymentConfigurationActivity();
		}
	}

	/**
	 * Creates a new PROVIDER_BILLING method from the identified msisdn and operator, then
	 * activates it through the overload below.
	 */
	private void activatePaymentMethod(IdentifyUserResult identifyResult) {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		PaymentMethod paymentMethod = new PaymentMethod("PROVIDER_BILLING");
		paymentMethod.setParam("msisdn", identifyResult.getMsisdn());
		paymentMethod.setParam("providerID", identifyResult.getOperator());
		activatePaymentMethod(paymentMethod);
	}

	private void activatePaymentMethod(PaymentMethod paymentMethod) {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		mServerTask = new PaymentActivationTask(activity, paymentMethod, userProfile) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				onActivatePaymentMethodTaskFinished(this);
			}
		};
		AsyncUtil.execute(mServerTask);
	}

	/**
	 * Same activation as activatePaymentMethod, used for expired methods, with an added notice
	 * step when the server accepts the request for later processing.
	 */
	private void activatePaymentMethodAfterExpiration(PaymentMethod paymentMethod) {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		mServerTask = new PaymentActivationTask(activity, paymentMethod, userProfile) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// On HTTP 202 (Accepted), continues only after the user dismisses the notice. Any
				// other status continues at once; with no request the flow ends here.
				if (serverRequest != null && serverRequest.getRequestStatus() == HttpURLConnection.HTTP_ACCEPTED) {
					// The task is kept in a local because inside the dialog's subclass this refers
					// to the dialog builder.
					final PaymentActivationTask paymentActivationTask = this;
					new CustomDialogBuilder(activity, activity.getString(R.string.id_3055)) {
						@Override
						protected void buttonDismissed() {
							onActivatePaymentMethodTaskFinished(paymentActivationTask);
						}
					}.showDialog();
				} else if (serverRequest != null) {
					onActivatePaymentMethodTaskFinished(this);
				}
			}
		};
		AsyncUtil.execute(mServerTask);
	}

	/**
	 * On success, an unverified activation asks for the activation code, whose result returns
	 * through onActivityResult. A verified activation may also carry a profile update; when
	 * applying it changes the profile, the user is told before buying, otherwise buying starts at
	 * once with the server's method result.
	 */
	protected void onActivatePaymentMethodTaskFinished(PaymentActivationTask paymentActivationTask) {
		Log.d(LOG_TAG, DebugTools.getMethodName());

		ServerRequest serverRequest = paymentActivationTask.getServerRequest();
		if (serverRequest.isSuccesfullRequest()) {
			if (!paymentActivationTask.isPaymentActivationVerified()) {
				startVerifiyActivationCodeActivity();
			} else {
				ServerRequest updateUserProfileRequest = paymentActivationTask.getUpdateUserProfileRequest();
				boolean changed = false;
				if (updateUserProfileRequest != null) {
					changed = RegistrationUtils.updateUserProfileFromPaymentActivation(userProfile, updateUserProfileRequest,
							paymentActivationTask.getPaymentMethodResult());
				}
				if (changed) {
					notifyUserAboutChangedUserProfile(paymentActivationTask.getPaymentMethodResult());
				} else {
					startBuyActivity(paymentActivationTask.getPaymentMethodResult());
				}
			}
		} else {
			onRestError(serverRequest);
		}
	}

	/**
	 * Buying starts from the dismiss listener, so it runs after OK, a back press or any other
	 * dismissal; the OK handler stays empty because a click already dismisses the dialog.
	 */
	private void notifyUserAboutChangedUserProfile(final PaymentMethod paymentMethod) {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		String message = activity.getString(R.string.id_2839) + "\n" + activity.getString(R.string.id_2910);
		AlertDialog dialog = new AlertDialog.Builder(activity, R.style.LMPickerStyle) //
				.setTitle(activity.getString(R.string.id_3170)) //
				.setMessage(message) //
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				startBuyActivity(paymentMethod);
			}
		});
	}

	/**
	 * Expired methods are reactivated and resume through onActivatePaymentMethodTaskFinished;
	 * unexpired ones go straight to buying.
	 */
	protected void checkForExpiration(PaymentMethod paymentMethod) {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		if (paymentMethod.isExpired())
			activatePaymentMethodAfterExpiration(paymentMethod);
		else
			startBuyActivity(paymentMethod);
	}

	private void startVerifiyActivationCodeActivity() {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		Intent intent = new Intent(activity, activity.getClassFor(VerifyActivationCodeActivity.class));
		// The result arrives in onActivityResult as REQUEST_VERIFY_ACTIVATION_CODE.
		activity.startActivityForResult(intent, REQUEST_VERIFY_ACTIVATION_CODE);
	}

	private void startSelectPaymentActivity() {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		Intent intent = new Intent(activity, activity.getClassFor(TicketSelectPaymentActivity.class));
		intent.putExtra("ticketTemplate", ticketTemplate.getJsonDescription());
		intent.putExtra("retailChannel", retailChannel);
		// Started without a result request, so this object's part ends here and the selection
		// screen continues with the template JSON and channel.
		activity.startActivity(intent);
	}

	private void startBuyActivity(PaymentMethod paymentMethod) {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		Intent intent = new Intent(activity, activity.getClassFor(BuyActivity.class));
		intent.putExtra("ticketTemplate", ticketTemplate.getJsonDescription());
		intent.putExtra("retailChannel", retailChannel);
		intent.putExtra("paymentMethod", paymentMethod);
		activity.startActivity(intent);
		// Closes the payment selection screen when it hosts this flow, so back navigation from the
		// buy screen skips it.
		if (activity instanceof TicketSelectPaymentActivity)
			activity.finish();
	}

	private void startPaymentConfigurationActivity() {
		Log.d(LOG_TAG, DebugTools.getMethodName());
		Intent intent = new Intent(activity, activity.getClassFor(PaymentConfigurationForPurchaseActivity.class));
		intent.putExtra("ticketTemplate", ticketTemplate.getJsonDescription());
		intent.putExtra("retailChannel", retailChannel);
		// The result returns as REQUEST_USER_PAYMENT_CONFIGURATION and, on success, rechecks the
		// profile's payment methods.
		activity.startActivityForResult(intent, REQUEST_USER_PAYMENT_CONFIGURATION);
	}

	protected void onRestError(ServerRequest serverRequest) {
		// The message is derived from the failed request by the activity's REST helper.
		String message = activity.rest().getErrorMessage(activity, serverRequest);
		new CustomDialogBuilder(activity, message).showDialog();
	}

	protected void onInternalError() {
		String message = activity.getString(R.string.message_unknown_error);
		new CustomDialogBuilder(activity, message).showDialog();
	}

	protected void onRebuyError() {
		String message = activity.getString(R.string.id_3125);
		new CustomDialogBuilder(activity, message).showDialog();
	}
}
