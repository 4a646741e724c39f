package de.ixrolor.leipzigmobil.ui.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.ui.LMLoginActivity;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.fragment.LMMyProfileLoginFragment;
import de.ixrolor.leipzigmobil.ui.home.HomeFragment;
import de.ixrolor.payment.ui.registration.LoginFragment;
import de.ixrolor.payment.ui.registration.MyProfileHandler;

/**
 * Handler of the profile slot of the LM main navigation: the profile fragment
 * (LM_MyProfileFragment) while logged in and the login fragment (LMMyProfileLoginFragment) while
 * logged out. It takes over the base handler's work and adds the LM login buttons; accounts are
 * managed on the LM web site, so its password reset and its LM button open that site.
 */
public class LM_MyProfileHandler extends MyProfileHandler implements LM_MyProfileFragment.LM_MyProfileListener,
        LMMyProfileLoginFragment.LM_MyProfileLoginListener {

    public LM_MyProfileHandler(LMMainNavigationActivity activity) {
        super(activity);

        // The base constructor registers this handler under the base fragment names. The login
        // fragment the class map puts in their place carries its own name (the profile fragment's
        // name is registered by LMMainNavigationActivity).
        activity.addFragmentListener(LMMyProfileLoginFragment.class.getName(), this);
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
        super.onFragmentActivityCreated(fragment, savedInstanceState);
        // The handler stands in for the activity as listener, so it sets the title the activity
        // would set.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(fragment.getTitle());
        }
    }

    /**
     * Going on without login leaves the profile slot for the home screen.
     */
    @Override
    public void onNoLoginClicked(LMMyProfileLoginFragment fragment) {
        activity.switchContent(HomeFragment.class);
    }

    @Override
    public void onLmButtonClicked(LMMyProfileLoginFragment fragment) {
        startBrowserPreferChrome(LMLoginActivity.URL_LM_HOME);
    }

    @Override
    public void onResetPassword(LoginFragment fragment) {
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
            activity.startActivity(intent);
        } catch (Exception e) {
            // Chrome is probably not installed
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        }
    }
}
