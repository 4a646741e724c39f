/*
 * Hosts the password change screen from its layout and acts as its PasswordChangeListener. Only
 * onRestError does any work: it turns the failed request into a message via rest().getErrorMessage
 * and shows it in a dialog. The base-class callbacks are empty, and onActivityResult returns false
 * for every result.
 */
package de.ixrolor.payment.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

public class PasswordChangeActivity extends IxroLorActionBarActivity implements
		PasswordChangeFragment.PasswordChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_change_activity);
	}

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode,
			int resultCode, Intent data) {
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
	public void onRestError(PasswordChangeFragment fragment, ServerRequest request) {
		String errorMessage = rest().getErrorMessage(this, request);
		new CustomDialogBuilder(this, errorMessage).showDialog();
	}
}
