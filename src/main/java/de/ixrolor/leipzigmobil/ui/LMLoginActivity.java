/*
 * Login screen that adds two browser links and an optional way to skip login. The
 * continue-without-login view is shown only when the showNoLogin extra is true, and tapping it
 * closes the screen. The account home button and the password reset callback both open a URL in a
 * browser.
 */
package de.ixrolor.leipzigmobil.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.payment.ui.registration.LoginActivity;
import de.ixrolor.payment.ui.registration.LoginFragment;

public class LMLoginActivity extends LoginActivity {

	public static final String URL_LM_HOME = "https://account.example/";
	public static final String URL_PASSWORD_RESET = URL_LM_HOME + "index.php/request_password";
	public static final String PARAM_SHOW_NO_LOGIN = "showNoLogin";

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
		super.onFragmentActivityCreated(fragment, savedInstanceState);

		View noLogin = findViewById(R.id.continue_without_login);
		noLogin.setVisibility(getIntent().getBooleanExtra(PARAM_SHOW_NO_LOGIN, false) ? View.VISIBLE : View.GONE);
		noLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		findViewById(R.id.lm_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startBrowserPreferChrome(URL_LM_HOME);
			}
		});

	}

	@Override
	public void onResetPassword(LoginFragment loginFragment) {
		startBrowserPreferChrome(URL_PASSWORD_RESET);
	}


	/**
	 * Tries Chrome first by fixing the intent's package. If starting it throws, the same URL is
	 * sent as a plain ACTION_VIEW intent so any installed browser can handle it.
	 */
	private void startBrowserPreferChrome(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setPackage("com.android.chrome");
			startActivity(intent);
		} catch (Exception e) {
			// Chrome is probably not installed
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	}



}
