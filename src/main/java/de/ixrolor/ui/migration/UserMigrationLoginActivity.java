/*
 * Login step of the migration. The hosted login fragment reports back through the listener
 * methods, and onLogin branches on two things: whether the profile still needs a security question
 * or contact data, and whether the ticket update succeeded. Missing data leads to the profile
 * update screen; otherwise only a message is shown. REST and login errors each open a message
 * dialog, and a password reset opens as a separate screen.
 */
package de.ixrolor.ui.migration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.payment.ui.registration.LoginFragment;
import de.ixrolor.payment.ui.registration.PasswordResetGetSecurityQuestionActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

public class UserMigrationLoginActivity extends UserMigrationActivity implements LoginFragment.LoginListener {

	/**
	 * Request code for the password reset screen; the fragment-level onActivityResult here returns
	 * false for every result.
	 */
	protected static final int REQUEST_RESET_PASSWORD = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_migration_login_activity);
	}

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
	}

	@Override
	public void onDestroyView(BaseFragment fragment) {
	}

	@Override
	public void userInput(BaseFragment fragment) {
	}

	@Override
	public void onResume(BaseFragment fragment) {
	}

	@Override
	public void onLogin(LoginFragment fragment, UserProfile userProfile, boolean ticketUpdateSuccessful) {
		if (userProfile.isNeedsContactInformation() || userProfile.isNeedsSecurityQuestion()) {
			Intent intent = new Intent(this, getClassFor(UserMigrationUpdateProfileActivity.class));
			// If the ticket update succeeded, the update screen replaces this one. Otherwise the
			// failure text id_2991 is shown, and the intent goes to the dialog builder instead of
			// being started here.
			if (ticketUpdateSuccessful) {
				startActivity(intent);
				finish();
			} else {
				String message = getString(R.string.id_2991);
				new CustomDialogBuilder(this, message, intent).showDialog();
			}
		} else {
			// Nothing is missing, so a successful ticket update only shows message id_2972.
			if (ticketUpdateSuccessful) {
				String message = getString(R.string.id_2972);
				new CustomDialogBuilder(this, message, -1).showDialog();
			} else {
				AlertDialog alert = new AlertDialog.Builder(this, R.style.LMPickerStyle)
					.setTitle(R.string.id_3170)
					.setMessage(R.string.id_2991)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}})
					.show();
				// The listener is set after show() has returned. Dismissing the alert, by OK or
				// otherwise, then opens the same id_2972 dialog as the success case, so the user
				// sees both messages in turn.
				alert.setOnDismissListener(new DialogInterface.OnDismissListener() {	
					@Override
					public void onDismiss(DialogInterface dialog) {
						String message = getString(R.string.id_2972);
						new CustomDialogBuilder(UserMigrationLoginActivity.this, message, -1).showDialog();
					}
				});
			}
		}
	}

	@Override
	public void onNewUser(LoginFragment fragment) {
	}

	@Override
	public void onRestError(LoginFragment fragment, ServerRequest request) {
		String message = rest().getErrorMessage(this, request);
		new CustomDialogBuilder(this, message).showDialog();
	}

	@Override
	public void onLoginError(LoginFragment fragment) {
		String message = getString(R.string.message_unknown_error);
		new CustomDialogBuilder(this, message).showDialog();
	}

	@Override
	public void onResetPassword(LoginFragment fragment) {
		Intent intent = new Intent(this, getClassFor(PasswordResetGetSecurityQuestionActivity.class));
		startActivityForResult(intent, REQUEST_RESET_PASSWORD);
	}

}
