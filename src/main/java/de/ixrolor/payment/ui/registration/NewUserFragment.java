/*
 * Collects a new account's contact, optional provider, password with confirmation, security
 * question and answer, and registers it on the server. Before the form is usable, onStart runs a
 * chain of server tasks: security questions first, then the supported provider list, then user
 * identification. Each step starts the next from its finish callback, and onStart resumes from the
 * first step still missing after onStop cancelled the running task. mServerTask holds one
 * ServerTask at a time, and each new request cancels the previous one. Registration validates the
 * form, creates the user, logs the profile in with the response and reports the outcome to the
 * host through NewUserListener.
 */
package de.ixrolor.payment.ui.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.SecurityQuestion;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.Provider;
import de.ixrolor.baselib.payment.SupportedProviders;
import de.ixrolor.baselib.server.json.UserProfileJSONParser;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.payment.logic.GetSupportedProviderTask;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.MD5;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;
import de.tormetra.tafdroid.ui.ViewTools;

import java.util.ArrayList;

import server.GetSecurityQuestionsTask;
import server.IdentifyUserTask;
import server.ServerTask;

public class NewUserFragment extends IxroLorBaseFragment {

	public static final String LOG_TAG = "NewUserFragment";

	/**
	 * Request codes matched in onActivityResultNotHandledByListener; a result for either code
	 * carries the chosen provider id or question index in its extras.
	 */
	private static final int REQUEST_PROVIDER = 1001;
	private static final int REQUEST_SECURITY_QUESTION = 1002;

	protected NewUserListener mListener;

	private ServerTask mServerTask;

	private EditText contactEditText;
	private TextView providerTextView;
	private EditText passwordEditText;
	private EditText passwordConfirmationEditText;
	private TextView securityQuestionTextView;
	private EditText securityAnswerEditText;
	private Button registerButton;

	/**
	 * Form values copied from the views by checkForm; onRegister and its finish callback read
	 * them, so they hold the last validated input.
	 */
	private String contact;
	private Provider provider;
	private String password;
	private String passwordConfirmation;
	/**
	 * Position of the chosen question in securityQuestions; -1 means none chosen yet, which
	 * checkForm rejects before onRegister indexes the list with it.
	 */
	private int securityQuestionIndex = -1;
	private String securityAnswer;

	/**
	 * Questions offered in the picker, in the order received; list positions match
	 * securityQuestionIndex. onStart treats null as a sign that the question load must be
	 * (re)started.
	 */
	private ArrayList<SecurityQuestion> securityQuestions;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The base class has already resolved its listener. Narrowing it here makes a host
			// without NewUserListener fail at attach, with a message naming the host, rather than
			// at the first callback.
			mListener = (NewUserListener) super.mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(super.mListener
					+ " must implement NewUserListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_user_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		contactEditText = (EditText) getView().findViewById(
				R.id.new_user_contact);
		providerTextView = (TextView) getView().findViewById(
				R.id.new_user_provider);
		passwordEditText = (EditText) getView().findViewById(
				R.id.new_user_password);
		passwordConfirmationEditText = (EditText) getView().findViewById(
				R.id.new_user_password_confirmation);
		securityQuestionTextView = (TextView) getView().findViewById(
				R.id.new_user_security_question);
		securityAnswerEditText = (EditText) getView().findViewById(
				R.id.new_user_security_answer);
		registerButton = (Button) getView().findViewById(
				R.id.new_user_register);
		
		// Allowing to click the hyperlink for the terms and conditions
		String termsAndConditionsHtml = getString(R.string.id_2825, "http://www.shop.example/privacy");
		View termsAndConditionsLinkView = getView().findViewById(R.id.new_user_terms_and_conditions);
		
		// The terms view is only set up as a link page when the layout supplies a WebView;
		// otherwise it is left as inflated.
		if (termsAndConditionsLinkView instanceof WebView) {
			WebView termsAndConditionsLink = (WebView) getView().findViewById(R.id.new_user_terms_and_conditions);
			termsAndConditionsLink.loadDataWithBaseURL(null, termsAndConditionsHtml, "text/html", "utf-8", null);
			termsAndConditionsLink.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			termsAndConditionsLink.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.equals("http://www.shop.example/termsAndConditions")) {
						mListener.onTermsAndConditionsLinkCLicked(NewUserFragment.this);
					} else if (url.equals("http://www.shop.example/privacy")) {
						mListener.onPrivacyLinkCLicked(NewUserFragment.this);
					}
					// Returning true for every URL keeps the WebView from navigating itself; the
					// terms and privacy links are handed to the listener and any other link is
					// ignored.
					return true;
				}
			});
		}

		providerTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSupportedProviderMenu();
			}
		});

		securityQuestionTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSecurityQuestions();
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRegister();
			}
		});

	}

	@Override
	public String getPiwikTyp() {
		return "Profile";
	}

	@Override
	public void onStart() {
		super.onStart();

		// Each branch resumes the load chain at the first missing piece, so a fragment stopped
		// mid-load picks up where it left off. Once questions, providers and the identification
		// result all exist, nothing is requested.
		if (securityQuestions == null) {
			getSecurityQuestionsFromServer();
		} else if (getApp().getSupportedProviderList() == null) {
			// continue
			getSupportedProvidersFromServer();
		} else if (getApp().getUserProfile().getIdentifyUserResult() == null) {
			// continue with identification
			identifyUser();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling the AsyncTask-based task stops its onPostExecute from running against a
		// stopped fragment; onStart restarts whatever was not finished.
		if (mServerTask != null) {
			mServerTask.cancel(true);
			mServerTask = null;
		}
	}

	@Override
	public void onActivityResultNotHandledByListener(int requestCode, int resultCode,
			Intent data) {
		// Cancelled results are ignored, leaving the current selection in place.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PROVIDER:
				// The provider id is looked up in the app-wide list; a null result clears both the
				// field and the label in setProvider.
				String providerId = data.getStringExtra("providerID");
				setProvider(getApp().getSupportedProviderList()
						.findProviderById(providerId));
				break;
			case REQUEST_SECURITY_QUESTION:
				// A missing index extra falls back to 0, the first question.
				securityQuestionIndex = data.getIntExtra("index", 0);
				securityQuestionTextView
						.setText(securityQuestions.get(securityQuestionIndex)
								.getQuestion());
				securityAnswerEditText.requestFocus();
				break;
			}
		}
	}

	private void setProvider(Provider provider) {
		this.provider = provider;
		// Null means no provider is chosen and blanks the label.
		providerTextView.setText(provider == null ? "" : provider.getName());
	}

	protected void showSupportedProviderMenu() {
		// Without a loaded provider list the click is ignored.
		if (getApp().getSupportedProviderList() == null) {
			return;
		}
		final ArrayList<Provider> providerList = getApp()
				.getSupportedProviderList().getProviderList();
		// One extra slot at position 0 holds the entry that clears the provider, so dialog
		// position n maps to providerList index n - 1. With three providers the dialog shows four
		// items, and tapping position 2 selects providerList.get(1).
		CharSequence[] items = new CharSequence[providerList.size() + 1];
		items[0] = getString(R.string.id_2842);
		for (int i = 0; i < providerList.size(); i++) {
			items[i + 1] = providerList.get(i).getName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.LMPickerStyle);
		builder.setTitle(R.string.provider_prompt).setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							setProvider(null);
						} else {
							Provider provider = providerList.get(item - 1);
							setProvider(provider);
						}
						dialog.dismiss();
					}
				}).show();

	}

	protected void showSecurityQuestions() {
		// Does nothing until securityQuestions is set. It is only assigned after a load that
		// succeeded and returned a non-empty list.
		if (securityQuestions == null) {
			return;
		}
		// Dialog positions equal list indices, so the tapped position is stored directly as
		// securityQuestionIndex.
		String[] questions = new String[securityQuestions.size()];
		for (int i = 0; i < securityQuestions.size(); i++) {
			questions[i] = securityQuestions.get(i).getQuestion();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.LMPickerStyle);
		builder.setTitle(R.string.id_2824).setItems(questions,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						securityQuestionTextView.setText(securityQuestions
								.get(item).getQuestion());
						securityQuestionIndex = item;
						securityAnswerEditText.requestFocus();
						dialog.dismiss();
					}
				}).show();

	}

	protected void onRegister() {
		if (!checkForm()) {
			return;
		}

		// Any task still running, including a pending load from the onStart chain, is cancelled so
		// that mServerTask only ever tracks one request.
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}
		
		// checkForm has ensured securityQuestionIndex is no longer -1 before this lookup.
		int securityQuestionId = securityQuestions.get(securityQuestionIndex).getQuestionID();
		// No separate login name is sent (null); the contact becomes the login name when the
		// profile is saved afterwards.
		mServerTask = new CreateNewUserTask(getActivity(), contact, provider,
				null, password, securityQuestionId, securityAnswer) {

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The contact (e-mail or number) is the login name passed on, and the password goes
				// through MD5.getNoHash before it is stored on the profile.
				onRegisterFinished(serverRequest, NewUserFragment.this.contact, MD5
						.getNoHash(NewUserFragment.this.password));
			}

		};
		mServerTask.execute();
	}

	private boolean checkForm() {
		// Every field is read before validating, so the members reflect the current form even when
		// a check fails.
		contact = contactEditText.getEditableText().toString();
		password = passwordEditText.getEditableText().toString();
		passwordConfirmation = passwordConfirmationEditText
				.getEditableText().toString();
		securityAnswer = securityAnswerEditText.getEditableText()
				.toString();

		// Checks run in form order and stop at the first failure, which gets focus and scroll. For
		// example, an empty contact with an empty answer only reports the contact.
		boolean formOK = false;
		if (TextUtils.isEmpty(contact)) {
			setFocus(contactEditText, R.id.new_user_contact_hint);
			showAlert(R.string.id_2818);
		} else if (!RegistrationUtils.checkPassword(getActivity(), password,
				passwordConfirmation)) {
			// A failed password check clears both password fields so they are re-entered as a
			// pair; no alert is raised in this branch.
			passwordEditText.setText("");
			passwordConfirmationEditText.setText("");
			setFocus(passwordEditText, R.id.new_user_password_hint);
		} else if (securityQuestionIndex == -1) {
			setFocus(securityQuestionTextView,
					R.id.new_user_security_question_hint);
			showAlert(R.string.id_2818);
		} else if (TextUtils.isEmpty(securityAnswer)) {
			setFocus(securityAnswerEditText,
					R.id.new_user_security_answer_hint);
			showAlert(R.string.id_2818);
		} else {
			formOK = true;
		}

		return formOK;
	}
	
	private void setFocus (View view, int scrollToResId) {
		ScrollView scrollview = (ScrollView) getView().findViewById(R.id.new_user_scrollview);
		View scrollTo = null;
		// A value of 0 means no scroll target, and ViewTools.setFocus then receives null.
		if (scrollToResId != 0) {
			scrollTo = getView().findViewById(scrollToResId);
		}
		ViewTools.setFocus(getActivity(), view, scrollview, scrollTo);
	}

	private void showAlert(int message) {
		new CustomDialogBuilder(getActivity(), getString(message))
				.showDialog();
	}

	private void getSecurityQuestionsFromServer() {
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}
		mServerTask = new GetSecurityQuestionsTask(getActivity()) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				onGetSecurityQuestionsTaskFinished(serverRequest,
						securityQuestions);
			}
		};
		mServerTask.execute();
	}

	protected void onGetSecurityQuestionsTaskFinished(
			ServerRequest request, ArrayList<SecurityQuestion> securityQuestions) {
		// Integer division by 100 accepts every 2xx status: 200 and 204 both give 2, while 404
		// gives 4 and goes to onInitRestError.
		if (request.getRequestStatus() / 100 != 2) {
			mListener.onInitRestError(this, request);
			return;
		} else if (securityQuestions == null || securityQuestions.isEmpty()) {
			mListener.onInternalError(this);
			return;
		}
		this.securityQuestions = securityQuestions;
		// Continues the load chain that onStart began.
		if (getApp().getSupportedProviderList() == null) {
			getSupportedProvidersFromServer();
		} else if (getApp().getUserProfile().getIdentifyUserResult() == null) {
			identifyUser();
		}
	}

	private void getSupportedProvidersFromServer() {
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}
		mServerTask = new GetSupportedProviderTask(getActivity()) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				onGetSupportedProviderTaskFinished(serverRequest,
						supportedProviders);
			}
		};
		mServerTask.execute();

	}

	protected void onGetSupportedProviderTaskFinished(
			ServerRequest request, SupportedProviders supportedProviders) {
		if (request.getRequestStatus() / 100 != 2) {
			mListener.onInitRestError(this, request);
			return;
		} else if (getApp().getSupportedProviderList() == null) {
			mListener.onInternalError(this);
			return;
		} else if (getApp().getUserProfile().getIdentifyUserResult() == null) {
			identifyUser();
		}
	}

	protected void identifyUser() {
		// User identification is currently not performed.
	}

	protected void onIdentifyTaskFinished(IdentifyUserTask identifyUserTask) {
		getApp().getUserProfile().getIdentifyUserResult();
	}

	protected void onRegisterFinished(ServerRequest request,
			String loginName, String password) {
		// A failed request goes to onRegistrationRestError. Only a successful one reaches the
		// login step, where the profile is filled in and saved before the host is told.
		if (request.isSuccesfullRequest()) {
			UserProfile userProfile = getApp().getUserProfile();
			// The login name and password are saved only when login accepts the server response;
			// otherwise onLoginError is called and nothing is stored.
			if (userProfile.login(request.getResponse())) {
				userProfile.setLoginName(loginName);
				userProfile.setPassword(password);
				userProfile.saveToPreferences();
				mListener.onRegistrationFinished(this, userProfile);
			} else {
				mListener.onLoginError(this);
			}
		} else {
			mListener.onRegistrationRestError(this, request);
		}
	}

	/**
	 * Runs the account creation call in the background and leaves the outcome in serverRequest for
	 * onPostExecute, which the anonymous subclass in onRegister overrides.
	 */
	static class CreateNewUserTask extends ServerTask {

		private String contact;
		private Provider provider;
		private String loginName;
		private String password;
		private int securityQuestionId;
		private String securityAnswer;

		/**
		 * The mobileNumber parameter is stored as contact and sent as the contact field.
		 */
		public CreateNewUserTask(Activity activity, String mobileNumber,
				Provider provider, String loginName, String password,
				int securityId, String securityAnswer) {
			super(activity);
			this.contact = mobileNumber;
			this.provider = provider;
			this.loginName = loginName;
			this.password = password;
			this.securityQuestionId = securityId;
			this.securityAnswer = securityAnswer;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// serverRequest gets a fresh object first and is then replaced by the createUser
			// result.
			serverRequest = new ServerRequest();

			// The JSON carries the contact, the optional provider, the login name, the password,
			// the question id and the answer; the fourth argument is always null here.
			String userProfile = UserProfileJSONParser.createNewUserJSONObject(
					contact, provider, loginName, null, password, securityQuestionId,
					securityAnswer).toString();
			
			serverRequest = BaseApp.getInstance().rest().base()
					.createUser(userProfile);
			return null;
		}

	}
	
	/**
	 * Callbacks the host activity must implement, as onAttach enforces. Load failures use
	 * onInitRestError or onInternalError, registration uses the finished, REST-error and
	 * login-error callbacks, and the two link callbacks come from the terms WebView.
	 */
	public interface NewUserListener extends IxroLorBaseListener {
		public void onRegistrationFinished(NewUserFragment newUserFragment,
				UserProfile userProfile);

		public void onRegistrationRestError(NewUserFragment newUserFragment,
				ServerRequest request);

		public void onInternalError(NewUserFragment newUserFragment);

		public void onInitRestError(NewUserFragment newUserFragment,
				ServerRequest request);

		public void onLoginError(NewUserFragment newUserFragment);
		
		public void onTermsAndConditionsLinkCLicked(NewUserFragment newUserFragment);
		
		public void onPrivacyLinkCLicked(NewUserFragment newUserFragment);
	}
}
