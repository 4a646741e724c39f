/*
 * Connects the profile fragments to MainNavigationActivity. It registers itself under the class
 * names of both MyProfileLoginFragment and MyProfileFragment, then turns MyProfileFragment
 * callbacks into activity launches, logout, dialogs or a switch of the content area. When the
 * fragment reports a logout, showLoginFragment replaces the content with MyProfileLoginFragment.
 * The login-related behaviour it inherits comes from LoginContentHandler.
 */
package de.ixrolor.payment.ui.registration;

import android.content.Intent;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.payment.ui.AskPendingPaymentActivation;
import de.ixrolor.payment.ui.PaymentConfigurationEditActivity;
import de.ixrolor.payment.ui.VerifyActivationCodeActivity;
import de.ixrolor.ui.main.MainNavigationActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

public class MyProfileHandler extends LoginContentHandler implements MyProfileFragment.MyProfileListener{

    public MyProfileHandler(MainNavigationActivity activity) {
        super(activity);

        // Both class names map to this handler, so the login fragment and the profile fragment
        // reach the same object.
        activity.addFragmentListener(MyProfileLoginFragment.class.getName(), this);
        activity.addFragmentListener(MyProfileFragment.class.getName(), this);
    }

    @Override
    public void onIsLoggedOut(MyProfileFragment myProfileFragment) {
        // Reached when the profile's login state turns false, so the profile view is replaced by
        // the login fragment.
        showLoginFragment();
    }

    @Override
    public void onLogout(MyProfileFragment myProfileFragment) {
        activity.logout();
    }

    @Override
    public void onEditUserProfile(MyProfileFragment myProfileFragment) {
        final Intent intent=new Intent(activity, activity.getClassFor(EditUserProfileActivity.class));
        activity.startActivity(intent);
    }

    @Override
    public void onConfigureProviderBilling(MyProfileFragment myProfileFragment) {
        Intent intent=new Intent(activity, activity.getClassFor(PaymentConfigurationEditActivity.class));
        activity.startActivity(intent);
    }

    @Override
    public void onPendingPaymentMethodActivation(final MyProfileFragment myProfileFragment) {
        final UserProfile userProfile = activity.getApp().getUserProfile();
        // Tells the dialog whether the user already has a payment method, based on whether the
        // list is empty.
        boolean userHasPaymentMethod = !userProfile.getUserPaymentMethods().isEmpty();
        AskPendingPaymentActivation.showDialog(activity, userHasPaymentMethod, new AskPendingPaymentActivation.DialogListener() {

            @Override
            public void onDialogPositiveClick(int buttonid) {
                // The button id picks the target: entering an activation code or configuring a new
                // payment method; other ids start nothing.
                if(buttonid==R.id.payment_activation_enter_code) {
                    Intent intent=new Intent(activity, activity.getClassFor(VerifyActivationCodeActivity.class));
                    activity.startActivity(intent);
                } else if(buttonid==R.id.payment_activation_new) {
                    Intent intent=new Intent(activity, activity.getClassFor(PaymentConfigurationEditActivity.class));
                    activity.startActivity(intent);
                }
                // Redraws the fragment with the profile captured when the dialog opened, after any
                // activity launch.
                myProfileFragment.showProfile(userProfile);
            }

            @Override
            public void onDialogNegativeClick() {
                // nothing
            }
        });
    }

    @Override
    public void onChangePassword(MyProfileFragment myProfileFragment) {
        final Intent intent=new Intent(activity, activity.getClassFor(PasswordChangeActivity.class));
        activity.startActivity(intent);
    }

    @Override
    protected void showLoginFragment() {
        activity.switchContent(MyProfileLoginFragment.class);
    }

    @Override
    public void onUpdateProfileRestError(MyProfileFragment myProfileFragment, ServerRequest request) {

        // The REST error text is inserted into a formatted string resource before it is shown in a
        // dialog.
        final String message=activity.getString(R.string.id_407, activity.getApp().rest().getErrorMessage(activity, request));
        new CustomDialogBuilder(activity, message).showDialog();
    }

}
