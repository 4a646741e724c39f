/*
 * Login screen that collects name and password, checks them locally, asks for the READ_PHONE_STATE
 * permission and then runs a chain of three server tasks: login, payment methods, then tickets.
 * Each task is stored in mServerTask before it runs, so onStop cancels whichever step is current
 * and a new login cancels the old one. Outcomes go to the host's LoginListener: onLogin after all
 * three steps, onLoginError when the profile rejects the login response, and onRestError on a
 * failed request, with a logout if the profile had already logged in. The new-user action passes
 * through the same permission request before the listener is told.
 */
package de.ixrolor.payment.ui.registration;

import android.Manifest;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.ixrolor.baselib.logic.PermissionHelper;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.IxroLorPermissionHelper;
import de.ixrolor.payment.logic.GetPaymentMethodsTask;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.MD5;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import server.GetTicketsTask;
import server.LoginTask;
import server.ServerTask;

/**
 * Welcome page of the app allowing to login or to create a new user account.
 *
 */
public class LoginFragment extends IxroLorBaseFragment {

    /**
     * Implemented by the host; onAttach casts mListener to this type and fails with a
     * ClassCastException otherwise.
     */
    public interface LoginListener extends IxroLorBaseListener {
        /**
         * called after a successful login.
         *
         * @param fragment
         *            The {@link LoginFragment} used to login.
         * @param userProfile
         *            The now logged {@link UserProfile}.
         * @param ticketUpdateSuccessful
         *            if the tickets of the user were updated successfully.
         */
        public void onLogin(LoginFragment fragment, UserProfile userProfile, boolean ticketUpdateSuccessful);

        /**
         * Called on a Server error.
         * This either be an technical error or an validation error. See
         * {@link ServerRequest#getStatus()}.
         *
         * @param fragment
         *            The {@link LoginFragment}.
         * @param serverRequest
         *            The {@link ServerRequest} containing the rest result.
         */
        public void onRestError(LoginFragment fragment, ServerRequest serverRequest);

        /**
         * Called on an error in the Login itself (without a serverRequest)
         *
         * @param fragment The {@link LoginFragment}.
         */
        public void onLoginError(LoginFragment fragment);

        /**
         * Called if the login screen should show the UI for resetting the user
         * password.
         *
         * @param fragment
         *            The {@link LoginFragment}.
         */
        public void onResetPassword(LoginFragment fragment);

        /**
         * Called if the login screen should show the UI for creating a new user
         * account.
         *
         * @param fragment
         *            The {@link LoginFragment}.
         */
        public void onNewUser(LoginFragment fragment);
    }

    /**
     * Request codes given to PermissionHelper, so the grant callback knows whether to start the
     * login or to report a new user.
     */
    private static final int REQUEST_PHONE_STATE_PERMISSION_FOR_LOGIN = 1;
    private static final int REQUEST_PHONE_STATE_PERMISSION_FOR_NEW_USER  = 2;

    protected LoginListener loginListener;

    protected EditText      loginNameEditText;
    protected EditText      passwordEditText;
    protected CheckBox      storePasswordCheckBox;

    /**
     * The server task of the login chain that is currently running, or null.
     */
    protected ServerTask    mServerTask;

    /**
     * Name and processed password stored by onLogin while the permission request is pending, and
     * read by the grant callback.
     */
    private String          loginName;
    private String          loginPassword;
    private PermissionHelper permissionHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            loginListener = (LoginListener) mListener;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the listener that lacks the interface.
            throw new ClassCastException(mListener + " must implement LoginListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View loginView = inflater.inflate(R.layout.login_fragment, container, false);
        return loginView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Built here, before setupUI; onPause and the button handlers use it, and the rationale is
        // shown through IxroLorPermissionHelper with the same helper and request code, so the
        // answer returns to the listener from createPermissionsListener.
        permissionHelper = new PermissionHelper(this, createPermissionsListener()) {
            @Override
            protected void showRationale(String permission, String message, View layout, int requestCode) {
                IxroLorPermissionHelper.askForPhoneStatePermission(LoginFragment.this.getActivity(),
                        LoginFragment.this.getString(R.string.id_3748), LoginFragment.this.permissionHelper,
                        requestCode);
            }
        };

        setupUI();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the options menu on each resume; setMenuVisibility then keeps its items hidden.
        getActionBarActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public String getPiwikTyp() {
        return "Profile";
    }

    @Override
    public void onStart(){
        super.onStart();
        // Refills both fields from the profile on every start, overwriting text typed before the
        // fragment stopped.
        updateUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending permission requests for both actions are dropped when the fragment pauses.
        permissionHelper.cancel(REQUEST_PHONE_STATE_PERMISSION_FOR_LOGIN);
        permissionHelper.cancel(REQUEST_PHONE_STATE_PERMISSION_FOR_NEW_USER);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mServerTask != null) {
            Log.v("LoginFragment", "Cancel mServerTask " + mServerTask);
            // cancel(true) stops the running step, and clearing the field leaves startLoginTask
            // nothing to cancel later.
            mServerTask.cancel(true);
            mServerTask = null;
        }

    }

    @Override
    protected void setMenuVisibility(Menu menu, boolean visible) {
        // prevent settings item visibility, by passing always false
        super.setMenuVisibility(menu, false);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result so the helper can turn it into the listener's granted flag.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected PermissionHelper.OnPermissionsListener createPermissionsListener() {
        return new PermissionHelper.OnPermissionsListener() {

            @Override
            public void onRequestPermissionsResult(int requestCode, boolean granted) {
                switch (requestCode){
                    case REQUEST_PHONE_STATE_PERMISSION_FOR_LOGIN:
                        // Login uses the name and password stored by onLogin; a denial shows a
                        // dialog and nothing is sent.
                        if (granted){
                            startLoginTask(loginName, loginPassword);
                        }
                        else {
                            new CustomDialogBuilder(getActivity(), getString(R.string.id_3753)).showDialog();
                        }
                        break;
                    case REQUEST_PHONE_STATE_PERMISSION_FOR_NEW_USER:
                        // A denied permission for a new user is dropped without any message.
                        if (granted){
                            loginListener.onNewUser(LoginFragment.this);
                        }
                        break;
                }
            }
        };
    };

    protected void setupUI() {

        final UserProfile userProfile = getApp().getUserProfile();

        loginNameEditText = (EditText) getView().findViewById(R.id.login_name);
        passwordEditText = (EditText) getView().findViewById(R.id.login_password);

        storePasswordCheckBox = (CheckBox)getView().findViewById(R.id.login_store_password);

        // Name and password are prefilled from the values stored in the profile.
        loginNameEditText.setText(userProfile.getLoginString());
        String pwd = userProfile.getLoginPassword();
        passwordEditText.setText(pwd);

        storePasswordCheckBox.setChecked(userProfile.isStorePassword());
        storePasswordCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store-password choice is written to the profile at once on each click, not
                // at login time.
                userProfile.setStorePassword(storePasswordCheckBox.isChecked());
            }
        });

        View button = getView().findViewById(R.id.login_existing_user);
        // Each button is optional; a layout without one simply gets no handler for it.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLogin(loginNameEditText.getEditableText().toString(), passwordEditText.getEditableText().toString());
                }
            });
        }

        // A null region color leaves the icons of the two link buttons untinted.
        final Integer color = region.getRegionColor("circle_arrow");

        button = getView().findViewById(R.id.login_new_user);
        if (button != null) {
            setCompountDrawableColor((TextView) button, color);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNewUser();
                }
            });
        }

        button = getView().findViewById(R.id.login_reset_password);
        if (button != null) {
            setCompountDrawableColor((TextView) button, color);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onResetPassword();
                }
            });
        }

        // Focus goes to the password field when the profile already has a user name, else to the
        // name field.
        if (TextUtils.isEmpty(userProfile.getUserName())) {
            loginNameEditText.requestFocus();
        } else {
            passwordEditText.requestFocus();
        }
    }

    protected void updateUI() {

        // Repeats only the field lookup and text filling of setupUI; listeners and focus stay as
        // setupUI left them.
        final UserProfile userProfile = getApp().getUserProfile();

        loginNameEditText = (EditText) getView().findViewById(R.id.login_name);
        passwordEditText = (EditText) getView().findViewById(R.id.login_password);

        storePasswordCheckBox = (CheckBox)getView().findViewById(R.id.login_store_password);

        loginNameEditText.setText(userProfile.getLoginString());
        String pwd = userProfile.getLoginPassword();
        passwordEditText.setText(pwd);

    }

    private void setCompountDrawableColor(TextView textView, Integer color) {
        if (color != null) {
            Drawable[] drawables = textView.getCompoundDrawables();
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    // mutate() gives this view its own drawable state, so the color filter does
                    // not spread to other users of the same drawable resource; SRC_ATOP colors the
                    // drawn pixels and keeps their transparency.
                    drawable.mutate();
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    protected void onLogin(String pLoginName, String pPassword) {

        String loginPassword = pPassword;
        // A password equal to the profile's getPassword() is sent as it is; any other input is
        // replaced by the value MD5.getNoHash returns for it, and the form check then sees that
        // processed value.
        if (!loginPassword.equals(getApp().getUserProfile().getPassword())) {
            loginPassword = MD5.getNoHash(pPassword);
        }

        if (checkForm(pLoginName, loginPassword)) {
            this.loginName = pLoginName;
            this.loginPassword = loginPassword;
            // The login is not started here; it starts in the permission listener once
            // READ_PHONE_STATE is granted.
            permissionHelper.requestPermission(Manifest.permission.READ_PHONE_STATE, getString(R.string.id_3748), null,
                    REQUEST_PHONE_STATE_PERMISSION_FOR_LOGIN);
        }
    }

    protected void startLoginTask(final String loginName, final String loginPassword) {
        // A task still running is cancelled so that only one chain is active.
        if (null != mServerTask) {
            mServerTask.cancel(true);
        }

        mServerTask = new LoginTask(getActivity(), loginName, loginPassword) {

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // serverRequest and password are read from the LoginTask itself, and its request
                // decides the next step.
                onLoginTaskFinished(serverRequest, loginName, password);
            }
        };
        mServerTask.execute();
    }

    protected void onNewUser() {
        permissionHelper.requestPermission(Manifest.permission.READ_PHONE_STATE, getString(R.string.id_3748), null,
                REQUEST_PHONE_STATE_PERMISSION_FOR_NEW_USER);
    }

    protected void onResetPassword() {
        loginListener.onResetPassword(this);
    }

    protected void onLoginTaskFinished(ServerRequest serverRequest, String loginName, String loginPassword) {
        if (serverRequest.isSuccesfullRequest()) {
            UserProfile userProfile = getApp().getUserProfile();

            // profile.login parses the response; only when it returns true are name and password
            // stored and saved to preferences before payment methods are fetched, while false
            // reports onLoginError without a request.
            if (userProfile.login(serverRequest.getResponse())) {
                userProfile.setLoginName(loginName);

                userProfile.setPassword(loginPassword);
                userProfile.saveToPreferences();

                getPaymentMethods(userProfile);
            } else {
                loginListener.onLoginError(this);
            }

        } else {
            // A failed login request goes straight to onRestError with that request.
            loginListener.onRestError(this, serverRequest);
        }
    }

    protected void getPaymentMethods(UserProfile userProfile) {
        // Reassigning mServerTask makes onStop cancel this step rather than the finished login
        // task.
        mServerTask = new GetPaymentMethodsTask(getActivity(), userProfile) {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                onGetPaymentMethodsTaskFinished(serverRequest, userProfile);
            }
        };
        mServerTask.execute();
    }

    protected void onGetPaymentMethodsTaskFinished(ServerRequest serverRequest, UserProfile userProfile) {
        if (!serverRequest.isSuccesfullRequest()) {
            // The profile is already logged in at this point, so a failed payment-method request
            // logs it out again before the error is reported.
            userProfile.logout();
            loginListener.onRestError(this, serverRequest);
        } else {
            getTickets(userProfile);
        }
    }

    protected void getTickets(UserProfile userProfile) {
        mServerTask = new GetTicketsTask(getActivity(), userProfile) {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                onGetTicketsTaskFinished(this, userProfile);
            }
        };
        mServerTask.execute();
    }

    protected void onGetTicketsTaskFinished(GetTicketsTask getTicketsTask, UserProfile userProfile) {
        if (!getTicketsTask.getServerRequest().isSuccesfullRequest()) {
            userProfile.logout();
            loginListener.onRestError(this, getTicketsTask.getServerRequest());
        } else {
            // A successful request without a ticket container still counts as a login: status OK
            // with a null container leads to onLogin(this, userProfile, false), and the listener
            // decides how to tell the user.
            boolean ticketUpdateSuccessful = (getTicketsTask.getTicketContainer() != null);
            loginListener.onLogin(this, userProfile, ticketUpdateSuccessful);
        }
    }

    protected boolean checkForm(String userName, String userPassword) {
        // The name is checked first; both checks show the same message and focus the empty field
        // when it is bound.
        if (TextUtils.isEmpty(userName)) {
            new CustomDialogBuilder(getActivity(), getString(R.string.id_2818)).showDialog();
            if (loginNameEditText != null) {
                loginNameEditText.requestFocus();
            }
            return false;
        }

        // The value checked here is the processed password from onLogin, not the raw input.
        if (TextUtils.isEmpty(userPassword)) {
            new CustomDialogBuilder(getActivity(), getString(R.string.id_2818)).showDialog();
            if (passwordEditText != null) {
                passwordEditText.requestFocus();
            }
            return false;
        }

        return true;
    }
}
