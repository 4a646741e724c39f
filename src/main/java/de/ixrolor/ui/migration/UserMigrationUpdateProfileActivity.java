/*
 * Collects a security question answer and/or contact data (e-mail, number, provider) for a profile
 * that lacks them, then saves it on the server. onCreate copies the credentials, logs the live
 * profile out, shows only the needed frames and starts loading. All server work goes through the
 * single mServerTask field, so each new task cancels the one before it. On continue, checkForm
 * validates the inputs, onUpdateProfile runs SaveProfileTask, and a successful response logs the
 * live profile in again.
 */
package de.ixrolor.ui.migration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.SecurityQuestion;
import de.ixrolor.baselib.logic.objects.SecurityQuestionAnswer;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.Provider;
import de.ixrolor.baselib.payment.SupportedProviders;
import de.ixrolor.payment.logic.GetSupportedProviderTask;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;
import de.tormetra.tafdroid.ui.ViewTools;

import java.util.ArrayList;

import server.GetSecurityQuestionsTask;
import server.SaveProfileTask;
import server.ServerTask;

public class UserMigrationUpdateProfileActivity extends UserMigrationActivity {

	private TextView securityQuestionTextView;
	private EditText securityAnswerEditText;
	private EditText emailEditText;
	private EditText msisdnEditText;
	private View securityQuestionFrame;
	private View contactFrame;
	private TextView providerTextView;
	
	/**
	 * The only running server task; the loaders and the save cancel it before replacing it, and
	 * onDetachedFromWindow cancels it when the window goes.
	 */
	ServerTask mServerTask = null;
	
	private ArrayList<SecurityQuestion> securityQuestions;
	private Provider provider;
	/**
	 * Position of the chosen question in securityQuestions. It stays -1 until the picker is used,
	 * and checkForm rejects -1.
	 */
	private int securityQuestionIndex = -1;
	/**
	 * Inputs copied from the form by checkForm and read by onUpdateProfile; an empty e-mail or
	 * number becomes null.
	 */
	private String eMail;
	private String msisdn;
	private String securityAnswer;
	/**
	 * Holds the user ID and password taken before logout. It serves as the current profile for
	 * SaveProfileTask and as the credential source for the new profile.
	 */
	private UserProfile copyOfUserProfileForUpdate = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_migration_update_profile_activity);
		
		securityQuestionFrame = findViewById(R.id.user_migration_security_question_frame);
		securityQuestionTextView = ((TextView) findViewById(R.id.user_migration_security_question));
		securityAnswerEditText = ((EditText) findViewById(R.id.user_migration_security_answer));
		contactFrame = findViewById(R.id.user_migration_contact_frame);
		emailEditText = ((EditText) findViewById(R.id.user_migration_email));
		msisdnEditText = ((EditText) findViewById(R.id.user_migration_msisdn));
		providerTextView = ((TextView) findViewById(R.id.user_migration_provider));
		
		// Copy the user profile, save credentials for update and forget the 
		// already logged in state.
		UserProfile userProfile = getApp().getUserProfile();
		copyOfUserProfileForUpdate = new UserProfile();
		copyOfUserProfileForUpdate.setUserID(userProfile.getUserID());
		copyOfUserProfileForUpdate.setPassword(userProfile.getPassword());
		// The credentials are copied first, so they stay available for the save whatever logout
		// clears.
		userProfile.logout();
		
		// Display a short information about the reason/solution text.
		int infoResId = 0;
		if (userProfile.isNeedsSecurityQuestion() && userProfile.isNeedsContactInformation())
			infoResId = R.string.id_2971;
		else if (userProfile.isNeedsSecurityQuestion())
			infoResId = R.string.id_3001;
		else if (userProfile.isNeedsContactInformation())
			infoResId = R.string.id_3002;
		else {
			// With neither flag set there is nothing to collect, so the screen closes before any
			// listener or loading is set up.
			finish();
			return;
		}
		((TextView) findViewById(R.id.user_migration_info)).setText(infoResId);
		
		// Show only needed views.
		securityQuestionFrame.setVisibility(userProfile.isNeedsSecurityQuestion() ? View.VISIBLE : View.GONE);
		contactFrame.setVisibility(userProfile.isNeedsContactInformation() ? View.VISIBLE : View.GONE);
		
		securityQuestionTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSecurityQuestions();
			}
		});
		// Use an "done" action for the ime if only the 
		// security question text view is shown.
		if (!userProfile.isNeedsContactInformation())
			securityAnswerEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		providerTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSupportedProviderMenu();
			}
		});
		
		findViewById(R.id.user_migration_continue).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				onUpdateProfile();
			}
		});
		
		// Only one load starts here. When questions are needed, the provider list is fetched from
		// onGetSecurityQuestionsTaskFinished instead, because starting it now would cancel the
		// question task through the shared mServerTask.
		if (userProfile.isNeedsSecurityQuestion()) {
			getSecurityQuestionsFromServer();
		} else if (userProfile.isNeedsContactInformation()) {
			getSupportedProvidersFromServer();
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if (mServerTask != null) {
			mServerTask.cancel(true);
			mServerTask = null;
		}
	}

	/**
	 * Does nothing until the questions are loaded. The picker opens with nothing preselected (-1);
	 * a choice sets the label, remembers its index, moves focus to the answer field and closes the
	 * dialog.
	 */
	protected void showSecurityQuestions() {
		if (securityQuestions == null) {
			return;
		}
		CharSequence[] items = new CharSequence[securityQuestions.size()];
		for (int i = 0; i < securityQuestions.size(); i++) {
			items[i] = securityQuestions.get(i).getQuestion();	
		}
		
		new AlertDialog.Builder(this, R.style.LMPickerStyle)
		.setTitle(R.string.id_2824)
		.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				securityQuestionTextView.setText(securityQuestions.get(item).getQuestion());
				securityQuestionIndex = item;
				securityAnswerEditText.requestFocus();
				dialog.dismiss();
			}
		})
		.show();
	}
	
	protected void showSupportedProviderMenu() {
		if (getApp().getSupportedProviderList() == null) {
			return;
		}
		final ArrayList<Provider> providerList = getApp().getSupportedProviderList().getProviderList();
		// The list has one more item than there are providers. Index 0 (string id_2842) clears the
		// choice, and item k maps to providerList[k-1]: with three providers there are four items,
		// and tapping item 2 picks providerList.get(1).
		CharSequence[] items = new CharSequence[providerList.size()+1];
		
		items[0] = getString(R.string.id_2842);
		for (int i = 0; i < providerList.size(); i++) {
			items[i+1] = providerList.get(i).getName();
		}
		
		new AlertDialog.Builder(this, R.style.LMPickerStyle)
			.setTitle(R.string.provider_prompt)
			.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						setProvider(null);
					} else {
						Provider provider = providerList.get(item-1);
						setProvider(provider);
					}
					dialog.dismiss();
				}
			})
			.show();
	}

	private void setProvider(Provider provider) {
		this.provider = provider;
		providerTextView.setText(provider == null ? "" : provider.getName());
	}

	private void onUpdateProfile() {
		if (checkForm()) {
			// A still-running loader or earlier save is cancelled before the field is replaced by
			// the save task.
			if (mServerTask != null) {
				mServerTask.cancel(true);
			}
			UserProfile userProfile = getApp().getUserProfile();
			// The new profile carries the copied credentials plus only the needed fields.
			// securityQuestionIndex is valid here because checkForm rejected -1.
			final UserProfile newUserProfile = new UserProfile();
			newUserProfile.setUserID(copyOfUserProfileForUpdate.getUserID());
			newUserProfile.setPassword(copyOfUserProfileForUpdate.getPassword());
			if (userProfile.isNeedsSecurityQuestion()) {
				newUserProfile.setSecurityQuestionAnswer(new SecurityQuestionAnswer(securityQuestions.get(securityQuestionIndex).getQuestionID(), securityAnswer));
			}
			if (userProfile.isNeedsContactInformation()) {
				newUserProfile.setEmail(eMail);
				newUserProfile.setMsisdn(msisdn);
				// An unchosen provider is sent as an empty ID; this can only happen when the
				// e-mail alone satisfied checkForm.
				newUserProfile.setProviderId(provider != null ? provider.getId() : "");
			}
			// The anonymous subclass passes the task's serverRequest and the new profile to
			// onSaveProfileTaskFinished when the task ends.
			mServerTask = new SaveProfileTask(this, copyOfUserProfileForUpdate, newUserProfile) {
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					onSaveProfileTaskFinished(serverRequest, newUserProfile);
				}
			};
			mServerTask.execute();
		}
	}
	
	/**
	 * A null request is ignored. A successful one goes to login, whose result picks the finished
	 * path or the internal error; any other request goes to onRestError.
	 */
	protected void onSaveProfileTaskFinished(ServerRequest request, UserProfile newUserProfile) {
		UserProfile userProfile = getApp().getUserProfile();
		if (request != null) {
			if (request.isSuccesfullRequest()) {
				// Use the response to update the user profile.
				if (userProfile.login(request.getResponse())) {
					// Runs before the password is set and saved. A subclass that calls finish()
					// here still runs both lines below, since finish() does not return early.
					onUpdateUserProfileFinished();
					
					// Save the profile with the recent login credentials.
					userProfile.setPassword(newUserProfile.getPassword());
					userProfile.saveToPreferences();
				} else {
					// ups.. Shouldn't happen!
					onInternalError();
				}
			} else {
				onRestError(request);
			}
		}
	}
	
	/**
	 * Returns false at the first gap, after focusing and scrolling to its field and showing
	 * message id_2818. On success, the answer, e-mail and number fields hold the values read from
	 * the form.
	 */
	protected boolean checkForm() {
		UserProfile userProfile = getApp().getUserProfile();
		if (userProfile.isNeedsSecurityQuestion()) {
			securityAnswer = securityAnswerEditText.getEditableText().toString();
			
			if (securityQuestionIndex == -1) {
				setFocus(securityQuestionTextView, R.id.user_migration_security_question_frame);
				new CustomDialogBuilder(this, getString(R.string.id_2818)).showDialog();
				return false;
			} else if (TextUtils.isEmpty(securityAnswer)) {
				setFocus(securityAnswerEditText, R.id.user_migration_security_answer);
				new CustomDialogBuilder(this, getString(R.string.id_2818)).showDialog();
				return false;
			}
		}
		
		if (userProfile.isNeedsContactInformation()) {
			eMail = emailEditText.getEditableText().toString();
			msisdn = msisdnEditText.getEditableText().toString();
			
			// Contact data passes with an e-mail, or with a number plus a chosen provider. An
			// empty e-mail with a number but no provider fails; any non-empty e-mail passes, even
			// with no number.
			if (TextUtils.isEmpty(eMail) && (TextUtils.isEmpty(msisdn) || provider == null)) {
				setFocus(emailEditText, R.id.user_migration_contact_frame);
				new CustomDialogBuilder(this, getString(R.string.id_2818)).showDialog();
				return false;
			}
			
			// Empty inputs become null, so onUpdateProfile hands null, not "", to setEmail and
			// setMsisdn.
			if (eMail.length() == 0) {
				eMail = null;
			}
			
			if (msisdn.length() == 0) {
				msisdn = null;
			}
		}
		
		return true;
	}
	
	private void setFocus(View view, int scrollToResId) {
		ScrollView scrollView = (ScrollView) findViewById(R.id.user_migration_scrollview);
		ViewTools.setFocus(this, view, scrollView, scrollToResId != 0 ? findViewById(scrollToResId) : null);
	}
	
	/**
	 * Replaces any running task with the question loader and forwards its request and list to
	 * onGetSecurityQuestionsTaskFinished.
	 */
	private void getSecurityQuestionsFromServer() {
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}
		mServerTask = new GetSecurityQuestionsTask(this) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				onGetSecurityQuestionsTaskFinished(serverRequest, securityQuestions);
			}
		};
		mServerTask.execute();
	}
	
	protected void onGetSecurityQuestionsTaskFinished(ServerRequest request, ArrayList<SecurityQuestion> securityQuestions) {
		// Integer division keeps only the status class, so 200 to 299 count as success; for
		// example, 404 / 100 = 4 goes to onInitRestError. A null or empty list with a 2xx status
		// counts as an internal error.
		if (request.getRequestStatus() / 100 != 2) {
			// Error occurred during executing the request.
			onInitRestError(request);
		} else if (securityQuestions != null && !securityQuestions.isEmpty()) {
			// Security questions are loaded. For further actions we need to 
			// load the supported providers if not already loaded and the user profile 
			// needs to update the provider information.
			this.securityQuestions = securityQuestions;
			// Providers are skipped when the app already holds a list from an earlier load.
			if (getApp().getUserProfile().isNeedsContactInformation() && getApp().getSupportedProviderList() == null) {
				getSupportedProvidersFromServer();
			}
		} else {
			// ups... this shouldn't happen!
			onInternalError();
		}
	}
	
	private void getSupportedProvidersFromServer() {
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}
		mServerTask = new GetSupportedProviderTask(this) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				onGetSupportedProviderTaskFinished(serverRequest, supportedProviders);
			}
		};
		mServerTask.execute();
	}
	
	protected void onGetSupportedProviderTaskFinished(ServerRequest request, SupportedProviders supportedProviders) {
		// Success is judged by whether the app's supported provider list is set afterwards, not by
		// the supportedProviders argument. A 2xx status with no list set counts as an internal
		// error.
		if (request.getRequestStatus() / 100 != 2) {
			// Error occurred during executing the request.
			onInitRestError(request);
		} else if (getApp().getSupportedProviderList() == null) {
			// ups... this shouldn't happen!
			onInternalError();
		}
	}
	
	/**
	 * Default end of a successful save, showing message id_2972; UserMigrationAfterLoginActivity
	 * overrides it.
	 */
	protected void onUpdateUserProfileFinished() {
		String message = getString(R.string.id_2972);
		new CustomDialogBuilder(this, message, -1).showDialog();
	}
	
	/**
	 * Used for failures while loading questions or providers, while onRestError handles a failed
	 * save. The two differ only in the extra 0 passed to the dialog builder.
	 */
	private void onInitRestError(ServerRequest request) {
		String message = rest().getErrorMessage(this, request);
		new CustomDialogBuilder(this, message, 0).showDialog();
	}
	
	private void onRestError(ServerRequest request) {
		String message = rest().getErrorMessage(this, request);
		new CustomDialogBuilder(this, message).showDialog();
	}

	private void onInternalError() {
		String message = getString(R.string.message_unknown_error);
		new CustomDialogBuilder(this, message, 0).showDialog();
	}
}
