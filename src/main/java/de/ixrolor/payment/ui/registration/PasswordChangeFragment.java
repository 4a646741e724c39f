/*
 * Lets a logged-in user change the password. The button reads the old, new and confirmation
 * fields, checks the new password against its confirmation with RegistrationUtils, and sends the
 * old and new passwords for the current user ID in a background ServerTask. On success the stored
 * profile password is replaced with MD5.getNoHash of the new one and purchase-password storage is
 * switched off. A failed request goes to the host through PasswordChangeListener.onRestError.
 */
package de.ixrolor.payment.ui.registration;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.payment.objects.PasswordContainer;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.MD5;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import server.ServerTask;

public class PasswordChangeFragment extends IxroLorBaseFragment {

	protected PasswordChangeListener mListener;

	private ServerTask mServerTask;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Narrowing the base listener makes a host without PasswordChangeListener fail at
			// attach, with a message naming it.
			mListener = (PasswordChangeListener) super.mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(super.mListener
					+ " must implement PasswordChangeListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.password_change_fragment, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getView().findViewById(R.id.password_change_button)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onChangePassword();
					}
				});
	}

	@Override
	public String getPiwikTyp() {
		return "Profile";
	}

	protected void onChangePassword() {
		final EditText old = (EditText) getView().findViewById(
				R.id.password_change_old);
		final EditText password = (EditText) getView().findViewById(
				R.id.password_change_new);
		final EditText passwordConfirmation = (EditText) getView()
				.findViewById(R.id.password_change_confirmation);

		String oldPassword = old.getEditableText().toString();
		String newPassword = password.getEditableText().toString();
		String confirmationPassword = passwordConfirmation
				.getEditableText().toString();

		// A failed check sends nothing. Only the new password and its confirmation are checked;
		// the old one is sent as typed.
		if (RegistrationUtils.checkPassword(getActivity(), newPassword,
				confirmationPassword)) {
			changePassword(oldPassword, newPassword);
		}
	}

	private void changePassword(final String oldPassword,
			final String newPassword) {
		// A new request starts only when none exists or the last one has finished, so repeated
		// taps while a change is in flight are ignored instead of sending a second request.
		if (mServerTask == null
				|| mServerTask.getStatus() == AsyncTask.Status.FINISHED) {
			// The user ID is read from the app's profile at the time of the tap.
			final String userID = getApp().getUserProfile().getUserID();
			mServerTask = new PasswordChangeServerTask(getActivity(), userID,
					oldPassword, newPassword) {
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					onPasswordChangeTaskFinished(serverRequest, MD5
							.getNoHash(newPassword));
				}

			};
			mServerTask.execute();
		}
	}

	protected void onPasswordChangeTaskFinished(ServerRequest request,
			String newPassword) {

		if (request.isSuccesfullRequest()) {
			getApp().getUserProfile().setPassword(newPassword);
			// After a successful change the purchase password is no longer kept stored.
			getApp().getUserProfile().setStorePurchasePassword(false);
			CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(
					getActivity(), getString(R.string.id_3251), -1);
			dialogBuilder.showDialog();
		} else {
			mListener.onRestError(this, request);
		}

	}

	static class PasswordChangeServerTask extends ServerTask {

		private String userId = null;
		private String oldPassword = null;
		private String newPassword = null;

		public PasswordChangeServerTask(Activity activity, String userId,
				String oldPassword, String newPassword) {
			super(activity);
			
			this.userId = userId;
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
		}

		@Override
		protected Void doInBackground(Void... params) {
			PasswordContainer passwordContainerObj = new PasswordContainer(
					oldPassword, newPassword);

			String changePasswordJSON = passwordContainerObj
					.getPasswordContainerAsJsonObject().toString();

			// The old password goes both inside the JSON body and as a separate argument alongside
			// the user ID.
			serverRequest = BaseApp.getInstance().rest().base()
					.setPassword(changePasswordJSON, userId, oldPassword);
			return null;
		}
	}

	public interface PasswordChangeListener extends IxroLorBaseListener {
		public void onRestError(PasswordChangeFragment fragment,
				ServerRequest request);
	}

}
