/*
 * Hosts the new-user registration screen from layout new_user_activity and serves as its
 * NewUserListener. A finished registration opens payment configuration for a result, and its
 * return closes this activity with RESULT_OK. Errors become dialogs, and the terms and privacy
 * links open a web view. The generic fragment callbacks have empty bodies.
 */
package de.ixrolor.payment.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.payment.ui.PaymentConfigurationForNewUserActivity;
import de.ixrolor.ui.JSONWebViewActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

public class NewUserActivity extends IxroLorActionBarActivity implements NewUserFragment.NewUserListener{

    /**
     * Request id for the PaymentConfigurationActivity launcher
     */
    private static final int REQUEST_PAYMENT_CONFIGURATION = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_user_activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from payment configuration counts, so even a cancelled configuration ends
        // here with RESULT_OK.
        if(requestCode == REQUEST_PAYMENT_CONFIGURATION) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {

    }

    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // Returning false leaves fragment activity results unhandled here.
        return false;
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
    public void onRegistrationFinished(NewUserFragment newUserFragment, UserProfile profile) {
        Intent intent = new Intent(this, getClassFor(PaymentConfigurationForNewUserActivity.class));
        // Uses REQUEST_PAYMENT_CONFIGURATION so onActivityResult can recognise the return.
        startActivityForResult(intent, REQUEST_PAYMENT_CONFIGURATION);
    }

    @Override
    public void onLoginError(NewUserFragment newUserFragment) {
        //TODO: no login error should exist here
        String message = getString(R.string.message_unknown_error);
        new CustomDialogBuilder(this, message).showDialog();
    }

    @Override
    public void onInitRestError(NewUserFragment newUserFragment, ServerRequest request) {
        String message = rest().getErrorMessage(this, request);
        // Unlike the other error dialogs, this one passes an extra argument to the dialog builder.
        new CustomDialogBuilder(this, message, 0).showDialog();
    }

    @Override
    public void onRegistrationRestError(NewUserFragment newUserFragment, ServerRequest request) {
        String message = rest().getErrorMessage(this, request);
        new CustomDialogBuilder(this, message).showDialog();
    }

    @Override
    public void onInternalError(NewUserFragment newUserFragment) {
        String message = getString(R.string.message_unknown_error);
        new CustomDialogBuilder(this, message).showDialog();
    }

    @Override
    public void onTermsAndConditionsLinkCLicked(NewUserFragment newUserFragment) {
        // The terms URL depends on the short name of the region chosen in the fragment.
        startWebViewActivity(R.string.id_2981, rest().base().getUrlTermsAndConditions(newUserFragment.getRegion().getShortName()));
    }

    @Override
    public void onPrivacyLinkCLicked(NewUserFragment newUserFragment) {
        startWebViewActivity(R.string.id_2982, rest().base().getUrlPrivacy());
    }

    /**
     * Opens the web view with a resolved title, the URL, the fixed type string "Profile" and
     * noLogin set to true.
     */
    protected void startWebViewActivity(int title, String url) {

        final Intent intent=new Intent(this, getApp().getClassFor(JSONWebViewActivity.class));
        intent.putExtra("title", getString(title));
        intent.putExtra("url",url);
        intent.putExtra("piwikTyp","Profile");
        intent.putExtra("noLogin", true);
        startActivity(intent);
    }
}
