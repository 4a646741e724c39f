/*
 * Lets the user set up the PROVIDER_BILLING payment method: a phone number (msisdn) and a provider
 * chosen from a server-supplied list. After the activity is created, three server steps run in
 * turn: load the supported providers (from the app cache or the server), identify the user, then
 * fetch the payment methods. All three go through the single mServerTask slot, and each new task
 * cancels the one before it. Edits from the checkbox, the provider dialog, the provider-picker
 * result and the msisdn text watcher land in the temporary newProviderBilling, and each edit
 * notifies the listener. showPaymentMethods copies the persisted method into that temporary copy
 * and fills the views, and sendPaymentActivationRequest sends it and keeps the verification
 * results for the getters.
 */
package de.ixrolor.payment.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.IdentifyUserResult;
import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.baselib.payment.Provider;
import de.ixrolor.baselib.payment.SupportedProviders;
import de.ixrolor.logic.IxroLorBaseApp;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.payment.logic.GetPaymentMethodsTask;
import de.ixrolor.payment.logic.GetSupportedProviderTask;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.ViewTools;

import java.util.ArrayList;

import server.IdentifyUserTask;
import server.PaymentActivationTask;
import server.ServerTask;

/**
 * The host must implement PaymentConfigurationListener; errors and edits are reported to it
 * instead of being handled here.
 */
public class PaymentConfigurationFragment extends IxroLorBaseFragment {

	public static final String LOG_TAG = "PaymentConfigurationFragment";

	/**
	 * Request code matched in onActivityResultNotHandledByListener to pick up a provider chosen in
	 * another screen.
	 */
	private static final int REQUEST_PROVIDER = 1000;

	/**
	 * Each callback receives the fragment so the host can read its state, for example through
	 * getVerificationRequest or isProviderBillingModified.
	 */
	public interface PaymentConfigurationListener extends IxroLorBaseListener {

		public void paymentMethodRegistrationFinished(PaymentConfigurationFragment fragment);

		public void onPaymentConfigurationModified(PaymentConfigurationFragment fragment);

		public void onGetSupportedProviderInternalError(PaymentConfigurationFragment fragment);

		public void onGetSupportedProviderRestError(PaymentConfigurationFragment fragment, ServerRequest request);

		public void onUpdatePaymentMethodsInternalError(PaymentConfigurationFragment fragment);

		public void onUpdatePaymentMethodsRestError(PaymentConfigurationFragment fragment, ServerRequest request);

		public void onVerificationRestError(PaymentConfigurationFragment fragment, ServerRequest request);

	}

	IxroLorBaseApp app;

	protected PaymentConfigurationListener mListener;

	/**
	 * Holds the one in-flight server task; starting a provider, identify or payment-method task
	 * cancels whatever is stored here, and onStop cancels it too.
	 */
	private ServerTask mServerTask;

	private SupportedProviders supportedProviders;

	/**
	 * Either the profile's user or anonymous list, chosen by login state, or the one-entry default
	 * from createDefaultPaymentMethod.
	 */
	private ArrayList<PaymentMethod> paymentMethods;

	/**
	 * The persisted PROVIDER_BILLING entry of paymentMethods; if several match, the last one wins.
	 */
	private PaymentMethod providerBilling;

	private PaymentMethod newProviderBilling;

	/**
	 * Provider chosen through the REQUEST_PROVIDER result, held until the next showPaymentMethods
	 * merges it into newProviderBilling and clears it.
	 */
	private PaymentMethod newProviderBillingFromActivityResult = null;

	private View useProviderBillingParamsView;

	private EditText providerBillingMsisdnTextView;

	private TextView providerBillingProviderTextView;

	private TextWatcherWithParamUpdate providerBillingMsisdnTextWatcher;

	private CheckBox useProviderBillingCheckBox;

	/**
	 * Set only by sendPaymentActivationRequest, so isPaymentVerificationPending reports true
	 * before any activation has run.
	 */
	private boolean paymentActivationVerified = false;

	private PaymentMethod activatedPaymentMethod = null;

	private ServerRequest verificationRequest = null;

	private ServerRequest updateUserProfileRequest = null;

	private boolean userProfileChanged = false;

	public PaymentMethod getActivatedPaymentMethod() {
		return activatedPaymentMethod;
	}

	public ServerRequest getVerificationRequest() {
		return verificationRequest;
	}

	public ServerRequest getUpdateUserProfileRequest() {
		return updateUserProfileRequest;
	}

	public boolean isUserProfileChanged() {
		return userProfileChanged;
	}

	/**
	 * Reapplies the persisted method (or a pending picker result) onto the temporary copy and
	 * redraws the fields.
	 */
	public void discardChanges() {
		showPaymentMethods();
	}

	/**
	 * @return true, if there are unregistered changes in the fields for the
	 *         <em>provider billing</em> payment method.
	 */
	public boolean isProviderBillingModified() {
		// Only the msisdn is compared, so a changed provider alone is not reported. Example:
		// edited "0151" against profile "0152" gives true; both null gives false, because
		// TextUtils.equals treats two nulls as equal.
		boolean isModified = false;
		if (newProviderBilling != null) {
			UserProfile userProfile = getApp().getUserProfile();
			String msisdn = newProviderBilling.getParam("msisdn");
			if (!TextUtils.equals(msisdn, userProfile.getMsisdn())) {
				isModified = true;
			}
		}
		return isModified;
	}

	/**
	 * Re-reads the list from the profile rather than taking it from a caller, then redraws.
	 */
	public void onPaymentConfigurationChanged() {
		if (getApp().getUserProfile().isLoggedIn()) {
			paymentMethods = getApp().getUserProfile().getUserPaymentMethods();
		}
		else {
			paymentMethods = getApp().getUserProfile().getAnonymousPaymentMethods();
		}
		showPaymentMethods();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The base class sets super.mListener when attached; this cast gives it the narrower
			// type, and a host without the interface fails here.
			mListener = (PaymentConfigurationListener) super.mListener;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(super.mListener + " must implement PaymentConfigurationListener");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.payment_configuration_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Get the services
		app = getApp();

		// create a temporary payment method. It can be discarded if edit is
		// cancelled. If edit is finished, content is copied to persisted
		// payment method
		newProviderBilling = new PaymentMethod("PROVIDER_BILLING");

		useProviderBillingCheckBox = (CheckBox) getView().findViewById(R.id.payment_use_provider_billing);
		useProviderBillingParamsView = getView().findViewById(R.id.payment_provider_billing_params);
		providerBillingMsisdnTextView = (EditText) getView().findViewById(R.id.payment_provider_billing_msisdn);
		providerBillingProviderTextView = (TextView) getView().findViewById(R.id.payment_provider_billing_provider);

		useProviderBillingCheckBox.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// CompoundButton toggles before the click listener runs, so a box that is now
				// checked gives newValue false and shows the parameter fields.
				boolean newValue = !useProviderBillingCheckBox.isChecked();
				useProviderBillingParamsView.setVisibility(newValue ? View.GONE : View.VISIBLE);
				mListener.onPaymentConfigurationModified(PaymentConfigurationFragment.this);
			}
		});

		providerBillingProviderTextView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showSupportedProviderMenu(newProviderBilling);
			}
		});

		// The watcher is created only once per fragment instance and writes each change into the
		// msisdn param of the method passed here.
		if (providerBillingMsisdnTextWatcher == null) {
			providerBillingMsisdnTextWatcher = new TextWatcherWithParamUpdate(newProviderBilling,
					"msisdn");
		}

		UserProfile userProfile = getApp().getUserProfile();

		if (userProfile.isLoggedIn()) {
			paymentMethods = getApp().getUserProfile().getUserPaymentMethods();
		}
		else {
			paymentMethods = getApp().getUserProfile().getAnonymousPaymentMethods();
		}

		// Starts the provider, identify and payment-method chain; the views stay disabled until
		// showPaymentMethods has both lists.
		getProviderListFromServer();

	}

	@Override
	public void onStop() {
		super.onStop();

		// Cancelling here keeps a finishing task from calling back into a stopped fragment.
		if (mServerTask != null) {
			mServerTask.cancel(true);
			mServerTask = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// hide soft keyboard when switching to another page
		InputMethodManager imm = (InputMethodManager) getActionBarActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(providerBillingMsisdnTextView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public String getPiwikTyp() {
		return "Ticket";
	}

	@Override
	public void onActivityResultNotHandledByListener(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_PROVIDER:
			if (resultCode == Activity.RESULT_OK) {
				// The provider screen returns only an id; the msisdn is filled in later from the
				// persisted method.
				String providerId = data.getStringExtra("providerID");
				newProviderBillingFromActivityResult = new PaymentMethod("PROVIDER_BILLING");
				newProviderBillingFromActivityResult.setParam("providerID", providerId);
				// The views are not refreshed here; the new provider shows up on the next
				// showPaymentMethods.
				mListener.onPaymentConfigurationModified(this);
			}

			break;
		}
	}

	private void getProviderListFromServer() {

		// get provider from singleton
		if (supportedProviders == null) {
			supportedProviders = getApp().getSupportedProviderList();
		}
		if (supportedProviders != null) {
			// A null request tells onGetProviderTaskFinished the list came from the cache, which
			// skips the HTTP status checks.
			onGetProviderTaskFinished(null, supportedProviders);
		}
		else {
			if (mServerTask != null) {
				mServerTask.cancel(true);
			}
			mServerTask = new GetSupportedProviderTask(getActivity()) {
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					onGetProviderTaskFinished(serverRequest, supportedProviders);
				}
			};
			mServerTask.execute();
		}

	}

	protected void onGetProviderTaskFinished(ServerRequest request, SupportedProviders supportedProviders) {
		this.supportedProviders = supportedProviders;

		if (request != null) {
			// Integer division keeps the status class: 204 / 100 = 2 passes, 404 / 100 = 4 is
			// reported as a REST error.
			int status = request.getRequestStatus() / 100;
			if (status != 2) {
				mListener.onGetSupportedProviderRestError(this, request);
				return;
			}

			if (supportedProviders == null) {
				mListener.onGetSupportedProviderInternalError(this);
				return;
			}

			// An empty provider list from the server counts as an internal error; an empty cached
			// list is not checked and passes on.
			if (supportedProviders.getProviderList().size() == 0) {
				// response from server has no supportedProviders
				// something went wrong
				mListener.onGetSupportedProviderInternalError(this);
				return;
			}
		}
		else {
			// no server request, supportedProviders are from singleton
			if (supportedProviders == null) {
				mListener.onGetSupportedProviderInternalError(this);
				return;
			}
		}

		// get the payment methods
		identifyUser();

	}

	/**
	 * Identify user before starting the request for payment methods. The result
	 * of the identification can be used make a suggestion for a default
	 * payment.
	 */
	private void identifyUser() {
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}
		mServerTask = new IdentifyUserTask(getActionBarActivity(), getApp().getUserProfile()) {

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				onIdentifyTaskFinished(this);
			}
		};
		mServerTask.execute();
	}

	/**
	 * The identification outcome is not checked here; payment methods are fetched either way, and
	 * createDefaultPaymentMethod later reads the identification from the user profile.
	 */
	protected void onIdentifyTaskFinished(IdentifyUserTask identifyUserTask) {
		getPaymentMethodsFromServer();
	}

	/**
	 * Get the payment methods for the user (anonymous or logged on)
	 */
	private void getPaymentMethodsFromServer() {

		UserProfile userProfile = getApp().getUserProfile();
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}
		mServerTask = new GetPaymentMethodsTask(getActivity(), userProfile) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				onGetPaymentMethodsTaskFinished(serverRequest, paymentMethods, userProfile);
			}
		};

		mServerTask.execute();
	}

	protected void onGetPaymentMethodsTaskFinished(ServerRequest request, ArrayList<PaymentMethod> paymentMethods,
			UserProfile userProfile) {

		// Any non-2xx status stops the chain, and the views stay in their disabled waiting state.
		if (request.getRequestStatus() / 100 != 2) {
			mListener.onUpdatePaymentMethodsRestError(this, request);
			return;
		}

		if (paymentMethods == null) {
			mListener.onUpdatePaymentMethodsInternalError(this);
			return;
		}

		// With no stored methods, a default is built locally and shown. Otherwise the list is
		// re-read from the profile, so this parameter is used only for the null and size checks.
		if (paymentMethods.size() == 0) {
			createDefaultPaymentMethod();
			showPaymentMethods();
		}
		else {
			onPaymentConfigurationChanged();
		}

	}

	/**
	 * Identification data wins over profile data, field by field. Example: identified msisdn
	 * "0151" with an operator not in the provider list gives msisdn "0151" and the profile's
	 * providerId.
	 */
	private void createDefaultPaymentMethod() {
		PaymentMethod paymentMethod = new PaymentMethod("PROVIDER_BILLING");

		// try primarily to find the userProfile in the result of the identify
		// task
		String msisdn = null;
		String providerId = null;

		IdentifyUserResult identifyUserResult = getApp().getUserProfile().getIdentifyUserResult();
		if (identifyUserResult != null) {
			msisdn = identifyUserResult.getMsisdn();
			// the identification names the operator; the method keeps its provider's id
			Provider identified = supportedProviders.findProviderByOperator(identifyUserResult.getOperator());
			providerId = identified != null ? identified.getId() : null;
		}

		// if the user profile data is empty, try the secondarily to find the data in
		// the user profile
		UserProfile userProfile = getApp().getUserProfile();
		if (TextUtils.isEmpty(msisdn)) {
			msisdn = userProfile.getMsisdn();
		}
		// An empty msisdn is left unset rather than stored as "", which later leaves the checkbox
		// unchecked.
		if (!TextUtils.isEmpty(msisdn)) {
			paymentMethod.setParam("msisdn", msisdn);
		}

		if (TextUtils.isEmpty(providerId)) {
			providerId = userProfile.getProviderId();
		}
		if (!TextUtils.isEmpty(providerId)) {
			paymentMethod.setParam("providerID", providerId);
		}

		// Replaces any previous list with this single default entry.
		paymentMethods = new ArrayList<PaymentMethod>();
		paymentMethods.add(paymentMethod);
	}

	private void showPaymentMethods() {

		// Both the methods and the provider list are needed. Until then, a progress spinner shows
		// and the views under the content root are disabled.
		if (paymentMethods == null || paymentMethods.isEmpty() || supportedProviders == null) {
			Log.d(LOG_TAG, "showPaymentMethods: still waiting...");
			getActionBarActivity().setSupportProgressBarIndeterminateVisibility(true);

			// disable interactions
			ViewGroup root = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
			if (root != null) {
				ViewTools.setViewGroupEnabled(false, root, R.id.homeLayout);
			}

		}
		else {
			// Loops over all entries, so a later PROVIDER_BILLING entry overrides an earlier one.
			for (PaymentMethod paymentMethod : paymentMethods) {
				if ("PROVIDER_BILLING".equals(paymentMethod.getMethodName())) {
					providerBilling = paymentMethod;
				}
			}

			// there is a new method from selecting provider in provider
			// selection fragment
			if (newProviderBillingFromActivityResult != null) {
				// The provider comes from the picker screen and the msisdn from the persisted
				// method, so a pending pick does not lose the stored number.
				newProviderBilling.setParam(newProviderBillingFromActivityResult);
				newProviderBilling.setParam("msisdn", providerBilling.getParam("msisdn"));
				newProviderBillingFromActivityResult = null;
			}
			else if (providerBilling != null) {
				newProviderBilling.setParam(providerBilling);
			}

			// The watcher is detached while the field is filled from code; otherwise setText would
			// fire onTextChanged, rewrite the param and report an edit the user never made.
			providerBillingMsisdnTextView.removeTextChangedListener(providerBillingMsisdnTextWatcher);
			if (newProviderBilling != null) {
				String msisdn = newProviderBilling.getParam("msisdn");
				String providerId = newProviderBilling.getParam("providerID");

				// The checkbox is checked exactly when a non-empty msisdn is stored.
				useProviderBillingCheckBox.setChecked(!TextUtils.isEmpty(msisdn));
				providerBillingMsisdnTextView.setText(msisdn);
				setProvider(supportedProviders.findProviderById(providerId));
			}
			else {
				useProviderBillingCheckBox.setChecked(false);
				providerBillingMsisdnTextView.setText("");
				setProvider(null);
			}
			providerBillingMsisdnTextView.addTextChangedListener(providerBillingMsisdnTextWatcher);

			providerBillingMsisdnTextView.requestFocus();
			// show soft keyboard
			InputMethodManager imm = (InputMethodManager) getActionBarActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(providerBillingMsisdnTextView, InputMethodManager.SHOW_IMPLICIT);

			// Visibility depends only on whether a persisted method exists, not on the checkbox
			// state set above.
			useProviderBillingParamsView.setVisibility(providerBilling == null ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Dialog items follow the provider list order, so the clicked index maps straight back to its
	 * Provider.
	 */
	protected void showSupportedProviderMenu(final PaymentMethod paymentMethod) {
		if (supportedProviders == null) {
			return;
		}
		final ArrayList<Provider> providerList = supportedProviders.getProviderList();

		CharSequence[] items = new CharSequence[providerList.size()];
		for (int i = 0; i < providerList.size(); i++) {
			items[i] = providerList.get(i).getName();
		}
		new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle).setTitle(R.string.provider_prompt)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						Provider provider = providerList.get(item);
						setProvider(provider);
						// Attention: Provider is set as provider ID. It could be nice if
						// the PROVIDER_BILLING payment method had the complete provider
						// object.
						paymentMethod.setParam("providerID", provider.getId());
						mListener.onPaymentConfigurationModified(PaymentConfigurationFragment.this);
						dialog.dismiss();
					}
				}).show();
	}

	protected void setProvider(Provider provider) {
		providerBillingProviderTextView.setText(provider == null ? "" : provider.getName());
	}

	/**
	 * Update user profile on the server with updated payment methods.
	 */
	public ServerRequest sendPaymentActivationRequest(Activity activity, UserProfile userProfile) {

		//
		// send the payment method to the server
		//
		if (newProviderBilling != null) {
			activatedPaymentMethod = null;
			verificationRequest = null;

			PaymentActivationTask paymentActivationTask =
					new PaymentActivationTask(activity, newProviderBilling, userProfile);
			ServerRequest request = paymentActivationTask.sendRequest();
			// activatedPaymentMethod is set only when the task reports the activation verified;
			// otherwise it stays null.
			paymentActivationVerified = paymentActivationTask.isPaymentActivationVerified();
			if (paymentActivationVerified) {
				activatedPaymentMethod = paymentActivationTask.getPaymentMethodResult();
			}
			verificationRequest = paymentActivationTask.getVerificationRequest();
			updateUserProfileRequest = paymentActivationTask.getUpdateUserProfileRequest();
			userProfileChanged = paymentActivationTask.isUserProfileChanged();
			return request;
		}
		return null;
	}

	/**
	 * True until a verified activation has been recorded, including before any attempt.
	 */
	public boolean isPaymentVerificationPending() {
		return !paymentActivationVerified;
	}

	/**
	 * A text watcher that simply sets one single parameter.
	 */
	private class TextWatcherWithParamUpdate implements TextWatcher {

		private PaymentMethod paymentMethod;

		private String parameterName;

		public TextWatcherWithParamUpdate(PaymentMethod paymentMethod, String parameterName) {
			super();
			this.paymentMethod = paymentMethod;
			this.parameterName = parameterName;
		}

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		/**
		 * Every keystroke stores the full current text, not just the change, and reports an edit
		 * to the listener.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			paymentMethod.setParam(parameterName, s.toString());

			mListener.onPaymentConfigurationModified(PaymentConfigurationFragment.this);
		}
	}

}
