/*
 * Shows the signed-in user's profile (name, email, MSISDN, payment billing label and a
 * pending-payment-activation frame) and hands every tap to the host through MyProfileListener.
 * onAttach narrows the inherited listener. onActivityCreated binds the views, registers a
 * UserProfile listener and starts a server refresh. onStart then shows the cached profile. The
 * refresh runs a LoginTask held in mServerTask; on success it re-logs the profile from the
 * response and redraws, and on failure it reports to the listener and makes the refresh menu item
 * visible through mShowRefresh. onDestroyView cancels the task and unregisters the profile
 * listener that onActivityCreated added.
 */
package de.ixrolor.payment.ui.registration;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.ArrayList;

import server.LoginTask;

public class MyProfileFragment extends IxroLorBaseFragment {

    /**
     * Callbacks the host must provide; each passes this fragment so one handler can serve several
     * fragments.
     */
    public interface MyProfileListener extends IxroLorBaseListener{

        void onUpdateProfileRestError(MyProfileFragment myProfileFragment, ServerRequest request);

        void onEditUserProfile(MyProfileFragment myProfileFragment);

        void onConfigureProviderBilling(MyProfileFragment myProfileFragment);

        void onLogout(MyProfileFragment myProfileFragment);

        void onIsLoggedOut(MyProfileFragment myProfileFragment);

        void onPendingPaymentMethodActivation(MyProfileFragment myProfileFragment);

        void onChangePassword(MyProfileFragment myProfileFragment);

    }

    /**
     * Same object as the base class listener, typed to this interface in onAttach so the click
     * handlers can call the profile-specific callbacks.
     */
    protected MyProfileListener mListener;

    /**
     * Holds at most one refresh request; it is cancelled before a new one starts and when the view
     * is destroyed.
     */
    protected AsyncTask<Void,Void,Void> mServerTask=null;

    /**
     * Becomes true only after a failed refresh and is read in onPrepareOptionsMenu, so the refresh
     * item is offered only when a retry makes sense.
     */
    private boolean mShowRefresh=false;

    private TextView userNameTextView;
    private TextView emailTextView;
    private TextView msisdnTextView;
    private TextView providerBillingTextView;
    private UserProfile.UserProfileListener userProfileListener;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast at attach time: if the host listener lacks this interface, the rethrown
            // exception names it instead of failing later on a click.
            mListener = (MyProfileListener) super.mListener;
        }
        catch (final ClassCastException e) {
            throw new ClassCastException(super.mListener + " must implement MyProfileListener");
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_profile_fragment, container, false);
    }

    @SuppressWarnings("unused")
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views are cached here and showProfile relies on them, so they must be bound before
        // onStart or a finished server task calls showProfile.
        userNameTextView = (TextView)getView().findViewById(R.id.my_profile_user_name);
        emailTextView = (TextView)getView().findViewById(R.id.my_profile_user_email);
        msisdnTextView = (TextView)getView().findViewById(R.id.my_profile_user_msisdn);
        providerBillingTextView = (TextView) getView().findViewById(R.id.my_profile_provider_billing);

        getView().findViewById(R.id.my_profile_user_overview).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onEditUserProfile(MyProfileFragment.this);
            }
        });

        getView().findViewById(R.id.my_profile_provider_billing_overview).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onConfigureProviderBilling(MyProfileFragment.this);
            }
        });

        getView().findViewById(R.id.my_profile_pending_payment_activation).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onPendingPaymentMethodActivation(MyProfileFragment.this);
            }
        });

        getView().findViewById(R.id.my_profile_password_change).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onChangePassword(MyProfileFragment.this);
            }
        });

        getView().findViewById(R.id.my_profile_logout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onLogout(MyProfileFragment.this);
            }
        });

        // Forwards only the transition to logged-out, and re-evaluates the pending-activation
        // frame whenever the payment configuration changes.
        userProfileListener = new UserProfile.UserProfileListener() {

            @Override
            public void onLoginStateChanged(boolean isLoggedIn) {
                if(isLoggedIn==false) {
                    mListener.onIsLoggedOut(MyProfileFragment.this);
                }
            }

            @Override
            public void onPaymentConfigurationChanged() {
                getView().findViewById(R.id.my_profile_pending_payment_activation_frame).setVisibility(getApp().getUserProfile().isPaymentActivationPending() ? View.VISIBLE : View.GONE);
            }
        };

        // Paired with removeListener in onDestroyView; without that removal the profile would keep
        // calling into a fragment whose view is gone.
        getApp().getUserProfile().addListener(userProfileListener);

        // Each new view triggers a fresh server refresh, while onStart first shows the locally
        // stored profile.
        updateUserProfile();
    }

    @Override
    public void onStart() {
        super.onStart();
        showProfile(getApp().getUserProfile());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A cancelled AsyncTask does not get onPostExecute, so onUpdateUserProfileFinished never
        // runs against a destroyed view.
        if(mServerTask!=null) {
            mServerTask.cancel(true);
        }

        getApp().getUserProfile().removeListener(userProfileListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_my_profile, menu);

    };

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The item may be absent from the menu, hence the null check before toggling it.
        final MenuItem refreshItem=menu.findItem(R.id.menu_refresh);
        if(refreshItem!=null) {
            refreshItem.setVisible(mShowRefresh);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean result=true;

        final int itemID=item.getItemId();

        if(itemID==R.id.menu_refresh) {

            // Hides the item at once; it returns only if this refresh fails and the menu is
            // invalidated again.
            item.setVisible(false);
            updateUserProfile();
        }
        else {
            result=super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public String getTitle() {
        return getString(R.string.id_2653);
    }

    @Override
    public String getPiwikTyp() {
        return "Profile";
    }

    protected void updateUserProfile() {

        // Only one refresh may be pending, so an earlier request is dropped before a new one
        // starts.
        if(mServerTask!=null) {
            //just in case - async task already running
            mServerTask.cancel(true);
        }

        // Reset so that a refresh in progress never shows the retry item.
        mShowRefresh=false;

        final UserProfile profile=getApp().getUserProfile();

        // Falls back to the email when the login name is null or empty, e.g. a profile with login
        // name "" logs in with its email address.
        String loginName=profile.getLoginName();

        if(loginName==null || loginName.isEmpty()) {
            loginName=profile.getEmail();
        }

        // serverRequest comes from LoginTask; onPostExecute runs on the UI thread, so the result
        // handler may touch views.
        mServerTask=new LoginTask(getActivity(), loginName, profile.getPassword()) {

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                onUpdateUserProfileFinished(serverRequest);
            }

        };

        mServerTask.execute();
    }

    protected void onUpdateUserProfileFinished(final ServerRequest request) {

        // On success the response is applied through profile.login, and only when that returns
        // true is the profile stored and redrawn; a false return leaves the screen unchanged.
        if(request.isSuccesfullRequest()) {

            final UserProfile profile=getApp().getUserProfile();

            if(profile.login(request.getResponse())) {

                profile.saveToPreferences();
                showProfile(profile);
            }

        }
        else {
            //TODO: handle other errors

            mListener.onUpdateProfileRestError(MyProfileFragment.this, request);
            // Enables the retry item and forces the menu to be rebuilt so onPrepareOptionsMenu
            // sees the new flag.
            mShowRefresh=true;
            getActionBarActivity().supportInvalidateOptionsMenu();
        }
    }

    public void showProfile(UserProfile userProfile) {
        final String userName=userProfile.getUserName();
        final String msisdn=userProfile.getMsisdn();
        final String email=userProfile.getEmail();

        // Each field's divider shows only if a later field is present. E.g. name "A", empty email,
        // MSISDN "123": the name divider shows, the email row and its divider hide, and the MSISDN
        // divider always hides.
        setOptionalText(userNameTextView, R.id.my_profile_user_name_divider, userName, !TextUtils.isEmpty(email) || !TextUtils.isEmpty(msisdn));
        setOptionalText(emailTextView, R.id.my_profile_user_email_divider, email, !TextUtils.isEmpty(msisdn));
        setOptionalText(msisdnTextView, R.id.my_profile_user_msisdn_divider, msisdn, false);

        // Reads payment methods from the app's current profile rather than the argument; null and
        // empty both count as having none.
        ArrayList<PaymentMethod> methods = getApp().getUserProfile().getUserPaymentMethods();
        boolean hasPaymentMethods = methods != null && !methods.isEmpty();
        providerBillingTextView.setText(hasPaymentMethods ? R.string.id_2832 : R.string.id_2952);

        // The label is chosen above, but the view itself is always set to gone here.
        providerBillingTextView.setVisibility(View.GONE);

        getView().findViewById(R.id.my_profile_pending_payment_activation_frame).setVisibility(userProfile.isPaymentActivationPending() ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides an empty text together with its divider; otherwise it shows the text and shows the
     * divider only when nextTextAvailable is true. The dividerColor argument is passed as a view
     * id to showView and hideView.
     */
    private void setOptionalText(TextView textView, int dividerColor, String text, Boolean nextTextAvailable) {

        if(TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
            hideView(dividerColor);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
            if(nextTextAvailable) {
                showView(dividerColor);
            } else {
                hideView(dividerColor);
            }
        }
    }
}
