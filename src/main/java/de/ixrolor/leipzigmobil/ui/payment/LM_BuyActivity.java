package de.ixrolor.leipzigmobil.ui.payment;

import android.content.Intent;
import android.net.Uri;

import de.ixrolor.leipzigmobil.ui.LMLoginActivity;
import de.ixrolor.payment.ui.BuyActivity;
import de.ixrolor.payment.ui.BuyBaseFragment;

/**
 * The purchase screen of the app. The accounts are managed on the LM web site, so a forgotten
 * purchase password is reset there, as in {@link LMLoginActivity}, instead of through the
 * security question screens.
 */
public class LM_BuyActivity extends BuyActivity {

	@Override
	public void onResetPassword(BuyBaseFragment buyFragment) {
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
