package de.ixrolor.leipzigmobil.ui.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMLoginActivity;
import de.ixrolor.payment.ui.registration.LoginForPurchaseActivity;
import de.ixrolor.payment.ui.registration.LoginFragment;

/**
 * The login before a purchase, in the form of {@link LMLoginActivity}: the LM button opens the LM
 * web site, where accounts are created, and a forgotten password is reset there as well. Going on
 * without login is not offered, because the user asked to buy with a user profile.
 */
public class LM_LoginForPurchaseActivity extends LoginForPurchaseActivity {

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
		super.onFragmentActivityCreated(fragment, savedInstanceState);

		View noLogin = findViewById(R.id.continue_without_login);
		if (noLogin != null) {
			noLogin.setVisibility(View.GONE);
		}

		View lmButton = findViewById(R.id.lm_button);
		if (lmButton != null) {
			lmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startBrowserPreferChrome(LMLoginActivity.URL_LM_HOME);
				}
			});
		}
	}

	@Override
	public void onResetPassword(LoginFragment loginFragment) {
		startBrowserPreferChrome(LMLoginActivity.URL_PASSWORD_RESET);
	}

	/**
	 * Tries Chrome first and falls back to any app that handles the URL.
	 */
	private void startBrowserPreferChrome(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Pinning the package makes startActivity throw when Chrome cannot handle the intent,
			// which triggers the fallback.
			intent.setPackage("com.android.chrome");
			startActivity(intent);
		} catch (Exception e) {
			// Chrome is probably not installed
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	}
}
