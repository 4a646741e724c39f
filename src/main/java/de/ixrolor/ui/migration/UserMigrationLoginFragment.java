/*
 * Login form for the migration; it fixes the login name and clears the password each time the
 * fragment starts.
 */
package de.ixrolor.ui.migration;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixrolor.payment.ui.registration.LoginFragment;
import de.ixrolor.uilib.R;

public class UserMigrationLoginFragment extends LoginFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.user_migration_login_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Use the login name of the user profile if available, otherwise take the number from the preferences.
		String loginName = getApp().getUserProfile().getLoginName();
		// An empty profile login name falls back to the stored "number" preference, or to "" when
		// that key is absent.
		if (TextUtils.isEmpty(loginName))
			loginName = getApp().getPrefUtility().getStringFromPreferences("number", "");
		
		// A null key listener stops keyboard input, so the prefilled name can't be changed.
		loginNameEditText.setKeyListener(null);
		loginNameEditText.setText(loginName);
		passwordEditText.setText("");
	}
	
}
