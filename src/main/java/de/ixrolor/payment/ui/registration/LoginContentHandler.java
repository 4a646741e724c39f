/*
 * Shows a requested fragment inside a MainNavigationActivity when the user profile is logged in,
 * and otherwise shows a login screen supplied by the subclass, remembering the requested fragment
 * class so it can be shown once the login finishes. After the LoginFragment reports a login, a
 * required migration is run through UserMigrationAfterLoginActivity before the content switches; a
 * migration that does not return RESULT_OK logs the user out again. Child activities are started
 * from the fragment for result, and onActivityResult(Fragment, ...) claims only this handler's two
 * request codes. The target fragment class survives recreation through the saved instance state.
 */
package de.ixrolor.payment.ui.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.BaseFragmentHandler;
import de.ixrolor.ui.main.MainNavigationActivity;
import de.ixrolor.ui.migration.UserMigrationAfterLoginActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

/**
 * {@link BaseFragmentHandler} showing the {@link LoginFragment} if the
 * {@link UserProfile} not logged in.
 *
 */
public abstract class LoginContentHandler extends BaseFragmentHandler implements LoginFragment.LoginListener {

    private static final String LOG_TAG              = "MY_PROFILE_HANDLER";
    private static final String KEY_FRAGMENT_CLASS   = "FragmentClass";

    private static final int    REQUEST_NEW_USER       = 1;
    /**
     * Evaluates to 3 (1 + 2); only these two codes are claimed in onActivityResult.
     */
    private static final int    REQUEST_USER_MIGRATION = REQUEST_NEW_USER +  2;

    protected final MainNavigationActivity activity;
    /**
     * Target content, set by showContents or restored after recreation and read by each later
     * switchContent call; it stays null until one of those two sets it.
     */
    private Class<? extends Fragment>       fragmentClass;

    public LoginContentHandler(MainNavigationActivity activity) {
        this.activity = activity;
    }

    public void showContents(Class<? extends Fragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
        if (activity.getApp().getUserProfile().isLoggedIn()) {
            activity.switchContent(fragmentClass);
        } else {
            showLoginFragment();
        }
    }

    /**
     * Called when no profile is logged in and after an aborted migration; subclasses decide how
     * the login screen is put on display.
     */
    protected abstract void showLoginFragment();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is written while no target was requested, so a later restore finds no entry and
        // leaves fragmentClass unchanged.
        if (fragmentClass != null) {
            outState.putString(getSaveInstanceStateKeyForFragmentClass(), fragmentClass.getName());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        String fragmentName = savedInstanceState.getString(getSaveInstanceStateKeyForFragmentClass());
        if (fragmentName != null) {
            try {
                // The stored name is turned back into a Class; on ClassNotFoundException the error
                // is logged and fragmentClass keeps its previous value.
                fragmentClass = Class.forName(fragmentName).asSubclass(Fragment.class);
            } catch (ClassNotFoundException e) {
                Log.e(LOG_TAG, "Failed to restore fragmentClass from savedInstanceState");
            }
        }
    }

    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // After new-user registration the result code is ignored and the login state alone
        // decides; the request counts as handled even when the login screen stays.
        if (requestCode == REQUEST_NEW_USER) {
            if (activity.getApp().getUserProfile().isLoggedIn()) {
                activity.switchContent(fragmentClass);
            }
            handled = true;
        } else if (requestCode == REQUEST_USER_MIGRATION) {
            // Any result but RESULT_OK undoes the login and shows the login screen again.
            if (resultCode != Activity.RESULT_OK) {
                activity.getApp().getUserProfile().logout();
                showLoginFragment();
            } else {
                activity.switchContent(fragmentClass);
            }
            handled = true;
        }
        // Returning false leaves all other request codes to other handlers.
        return handled;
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
    public void onLogin(LoginFragment fragment, UserProfile userProfile, boolean ticketUpdate) {
        // When the tickets were not updated, the user sees a notice first and the migration check
        // runs only after that dialog is dismissed; otherwise it runs at once.
        if (!ticketUpdate) {
            AlertDialog mDialog = new AlertDialog.Builder(activity, R.style.LMPickerStyle).setTitle(R.string.id_3170)
                    .setMessage(R.string.id_2991).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    }).show();

            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    checkMigrationAfterLogin(fragment);
                }
            });
        } else {
            checkMigrationAfterLogin(fragment);
        }
    }

    @Override
    public void onResetPassword(LoginFragment fragment) {
        // Started without a result, so a password reset never reaches onActivityResult here.
        Intent intent = new Intent(activity, activity.getClassFor(PasswordResetGetSecurityQuestionActivity.class));
        activity.startActivity(intent);
    }

    @Override
    public void onNewUser(LoginFragment fragment) {
        Intent intent = new Intent(activity, activity.getClassFor(NewUserActivity.class));
        // Started from the fragment with REQUEST_NEW_USER, the code onActivityResult checks for
        // this case.
        fragment.startActivityForResult(intent, REQUEST_NEW_USER);
    }

    @Override
    public void onRestError(LoginFragment fragment, ServerRequest request) {
        String message = activity.getApp().rest().getErrorMessage(activity, request);
        new CustomDialogBuilder(activity, message).showDialog();
    }

    @Override
    public void onLoginError(LoginFragment fragment) {
        String message = activity.getString(R.string.message_unknown_error);
        new CustomDialogBuilder(activity, message).showDialog();
    }

    private void checkMigrationAfterLogin(Fragment fragment) {
        // Reads the migration flag from the app's profile rather than from the profile passed to
        // onLogin; without a migration the content switches straight to fragmentClass.
        if (activity.getApp().getUserProfile().isMigrationRequired()) {
            // launch UserMigrationActivity
            Intent startUserMigrationActivity = new Intent(activity, activity.getClassFor(UserMigrationAfterLoginActivity.class));
            fragment.startActivityForResult(startUserMigrationActivity, REQUEST_USER_MIGRATION);
        } else {
            activity.switchContent(fragmentClass);
        }
    }

    protected String getSaveInstanceStateKeyForFragmentClass() {
        // The key uses the runtime class name, so each subclass gets its own entry; a subclass a.B
        // saves under a.BFragmentClass.
        return getClass().getName() + KEY_FRAGMENT_CLASS;
    }
}
