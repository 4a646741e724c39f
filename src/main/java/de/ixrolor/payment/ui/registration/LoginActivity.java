/*
 * Hosts the login screen as a standalone activity and reacts to the LoginFragment's callbacks. A
 * login whose ticket update succeeded ends with RESULT_OK, unless the profile needs migration;
 * then UserMigrationAfterLoginActivity is started for result first, and onActivityResult turns its
 * outcome into either RESULT_OK or a logout. Password reset and new-user screens are also started
 * for result. Any RESULT_OK coming back from a child finishes this activity with RESULT_OK as
 * well.
 */
package de.ixrolor.payment.ui.registration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.Menu;
import android.widget.Toast;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.ui.migration.UserMigrationAfterLoginActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

/**
 * Activity for login a user to the server.
 *
 */
public class LoginActivity extends IxroLorActionBarActivity implements LoginFragment.LoginListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult singles out only
     * REQUEST_USER_MIGRATION, and the other two fall into its generic branches.
     */
    protected static final int REQUEST_RESET_PASSWORD = 1;
    protected static final int REQUEST_NEW_USER = 2;
    protected static final int REQUEST_USER_MIGRATION = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the activity from showing an options menu.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child returning RESULT_OK, whatever the request code, counts as a completed login
        // and is forwarded to the caller.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_USER_MIGRATION) {
            // if user migration is aborted the login fails
            getApp().getUserProfile().logout();
            // A long toast centered on screen tells the user the login did not go through; the
            // activity stays open for a new attempt.
            Toast toast = Toast.makeText(this, R.string.id_2993, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // A reset or new-user screen that returned without RESULT_OK may still have left the
            // profile logged in; then the activity closes without setting a result.
            if (getApp().getUserProfile().isLoggedIn()) {
                finish();
            }
        }
    }

    @Override
    public boolean onActivityResult(android.support.v4.app.Fragment fragment, int requestCode, int resultCode, Intent data) {
        // Returning false reports that no fragment result was handled here.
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
        // The login itself succeeded in both branches; ticketUpdateSuccessful is false when the
        // ticket request succeeded but produced no ticket container.
        if (ticketUpdateSuccessful) {
            // launch UserMigrationActivity
            if (userProfile.isMigrationRequired()) {
                Intent startUserMigrationAfterLogin = new Intent(this, getClassFor(UserMigrationAfterLoginActivity.class));
                startActivityForResult(startUserMigrationAfterLogin, REQUEST_USER_MIGRATION);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // After a failed ticket update the user is told first; only a required migration
            // carries the flow on, otherwise the plain dialog is shown and the activity stays open
            // while logged in.
            String message = getString(R.string.id_2991);
            if (userProfile.isMigrationRequired()) {
                AlertDialog mDialog = new AlertDialog.Builder(this, R.style.LMPickerStyle).setTitle(getString(R.string.id_3170))
                        .setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                }).show();

                // The migration starts on dismissal, by the OK button or any other way; the empty
                // click listener only gives the dialog a button that closes it.
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        Intent startUserMigrationActivity = new Intent(LoginActivity.this, getClassFor(UserMigrationAfterLoginActivity.class));
                        startActivityForResult(startUserMigrationActivity, REQUEST_USER_MIGRATION);
                    }
                });
            } else {
                new CustomDialogBuilder(this, message, -1).showDialog();
            }
        }
    }

    @Override
    public void onRestError(LoginFragment fragment, ServerRequest request) {
        // The error text is built by the rest() helper from the failed request.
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
        // Started for result so that onActivityResult can finish this activity once the reset
        // returns RESULT_OK or leaves the profile logged in.
        Intent intent = new Intent(this, getClassFor(PasswordResetGetSecurityQuestionActivity.class));
        startActivityForResult(intent, REQUEST_RESET_PASSWORD);
    }

    @Override
    public void onNewUser(LoginFragment fragment) {
        Intent intent = new Intent(this, getClassFor(NewUserActivity.class));
        startActivityForResult(intent, REQUEST_NEW_USER);
    }
}
