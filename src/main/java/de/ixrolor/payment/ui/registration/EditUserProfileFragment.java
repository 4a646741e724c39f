/*
 * Profile form that shows the user name, MSISDN, e-mail and provider of the app's user profile and
 * saves edits through a SaveProfileTask. The supported providers come from the app cache or, if
 * absent, from a GetSupportedProviderTask. That task is started in onStart and cancelled in onStop
 * and onSaveInstanceState, and a successful non-empty result is cached in the app. After a save
 * whose response logs the profile in again, a changed MSISDN or provider triggers a
 * GetPaymentMethodsTask before the host is told the update finished. Every outcome reaches the
 * host activity through EditUserProfileListener.
 */
package de.ixrolor.payment.ui.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.baselib.payment.Provider;
import de.ixrolor.baselib.payment.SupportedProviders;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.payment.logic.GetPaymentMethodsTask;
import de.ixrolor.payment.logic.GetSupportedProviderTask;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.ArrayList;

import server.SaveProfileTask;
import server.ServerTask;

public class EditUserProfileFragment extends IxroLorBaseFragment {

    /**
     * A RESULT_OK result under this request code carries the chosen provider in the "providerID"
     * extra.
     */
    private static final int REQUEST_PROVIDER = 1001;
    public static final String LOG_TAG = "NewUserFragment";
    /**
     * The base listener, narrowed to this fragment's interface in onAttach.
     */
    protected EditUserProfileListener mListener;
    /**
     * Holds the save task and then the payment methods task; it is kept apart from serverTask,
     * which only loads providers.
     */
    private ServerTask mServerTask;

    private TextView userNameTextView;
    private TextView emailTextView;
    private TextView msisdnTextView;
    private TextView providerTextView;
    
    /**
     * Null until the provider list is loaded; while null, the provider menu does nothing and the
     * provider text is not filled.
     */
    private SupportedProviders supportedProviders;
    /**
     * Provider currently chosen in the form; null is saved as an empty provider id.
     */
    private Provider provider;
    
    private Button saveButton;

    private GetSupportedProviderTask serverTask;
    
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (EditUserProfileListener) super.mListener;
        } catch (ClassCastException e) {
            // Rethrown with the host named, so a host that does not implement the interface fails
            // at attach time.
            throw new ClassCastException(super.mListener.toString() + " must implement EditUserProfileListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_user_profile_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        userNameTextView = (TextView) getView().findViewById(R.id.my_profile_user_name);
        emailTextView = (TextView) getView().findViewById(R.id.my_profile_user_email);
        msisdnTextView = (TextView) getView().findViewById(R.id.my_profile_user_msisdn);
        providerTextView = (TextView) getView().findViewById(R.id.my_profile_provider);
        saveButton = (Button) getView().findViewById(R.id.my_profile_save_button);
        
        providerTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showSupportedProviderMenu();
            }
        });
        
        saveButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
        // Fills the provider text only if the list is already loaded; otherwise onStart does it.
        showProfile(getApp().getUserProfile());
        
    }

    @Override
    public String getPiwikTyp() {
        return "Profile";
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // A list kept from an earlier start is not requested again.
        if (supportedProviders == null) {
            getSupportedProvider();
            
        }
        
    }
    
    @Override
    public void onStop() {
        super.onStop();
        if (serverTask != null) {
            // Dropping a running task leaves supportedProviders null, so the next onStart requests
            // the list again.
            serverTask.cancel(true);
            serverTask = null;
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (serverTask != null) {
            serverTask.cancel(true);
            serverTask = null;
        }
    }

    @Override
    public void onActivityResultNotHandledByListener(int requestCode, int resultCode, Intent data) {
        if ((requestCode == REQUEST_PROVIDER) && (resultCode == Activity.RESULT_OK)) {
            String providerId = data.getStringExtra("providerID");
            // Needs supportedProviders to be loaded, since it is read here without a null check.
            setProvider(supportedProviders.findProviderById(providerId));

        }
    }
    
    protected void showProfile(UserProfile userProfile) {
        userNameTextView.setText(userProfile.getUserName());
        msisdnTextView.setText(userProfile.getMsisdn());
        emailTextView.setText(userProfile.getEmail());
        if (supportedProviders != null) {
            setProvider(supportedProviders.findProviderById(userProfile.getProviderId()));
        }
    }
    
    private void getSupportedProvider() {
        // The app-level cache is tried first, so a list cached by an earlier load avoids a
        // request.
        supportedProviders = getApp().getSupportedProviderList();
        if (supportedProviders != null) {
            setProvider(supportedProviders.findProviderById(getApp().getUserProfile().getProviderId()));
        } else {
            if (serverTask != null) {
                // A task still running is cancelled before it is replaced.
                serverTask.cancel(true);
            }
            serverTask = new GetSupportedProviderTask(getActivity()){

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    onGetProviderTaskFinished(serverRequest, supportedProviders);
                }
                
            };
            serverTask.execute();
        }
        
    }
    
    protected void onGetProviderTaskFinished(ServerRequest serverRequest, SupportedProviders supportedProviders2) {
        // Statuses are grouped by hundreds, so 404 gives 4 and reports a REST error. A 2xx with a
        // null or empty list reports an internal error, and only a non-empty list is kept and
        // cached in the app.
        if (serverRequest.getRequestStatus() / 100 != 2) {
            mListener.onGetSupportedProviderRestError(this, serverRequest);
        } else if (supportedProviders2 == null) {
            mListener.onGetSupportedProviderInternalError(this);
        } else {
            if (supportedProviders2.getProviderList().size() == 0) {
                mListener.onGetSupportedProviderInternalError(this);
            }else{
                this.supportedProviders = supportedProviders2;
                getApp().setSupportedProviderList(supportedProviders2);
                setProvider(supportedProviders2.findProviderById(getApp().getUserProfile().getProviderId()));
            }
        }
        
    }
    
    protected void showSupportedProviderMenu() {
        if (supportedProviders == null) {
            return;
        }
        final ArrayList<Provider> providerList = supportedProviders.getProviderList();
        // Names are built in list order, so the index the dialog reports maps straight back into
        // providerList.
        CharSequence[] items = new CharSequence[providerList.size()];
        for (int i = 0; i < providerList.size(); i++) {
            items[i] = (providerList.get(i)).getName();
        }

        final AlertDialog selectProviderDialog = new AlertDialog.Builder(getActivity(),R.style.LMPickerStyle)
            .setTitle(R.string.provider_prompt)
            .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    Provider provider = providerList.get(item);
                    setProvider(provider);
                    dialog.dismiss();
                }
            }).show();
            
    }

    protected void setProvider(Provider provider) {
        this.provider = provider;
        // A null provider shows empty text.
        providerTextView.setText((provider == null) ? "" : provider.getName());
    }
    
    protected void saveProfile() {
        if (mServerTask != null) {
            // A save or payment methods task still running is cancelled, since mServerTask is
            // reused for both.
            mServerTask.cancel(true);
        }
        
        String userName = userNameTextView.getEditableText().toString();
        String msisdn = msisdnTextView.getEditableText().toString();
        String eMail = emailTextView.getEditableText().toString();
        
        final UserProfile userProfile = getApp().getUserProfile();
        // The new profile keeps the current user id and password and takes the name, MSISDN,
        // e-mail and provider from the form.
        final UserProfile newUserProfile = new UserProfile(); 
        newUserProfile.setUserID(userProfile.getUserID());
        newUserProfile.setPassword(userProfile.getPassword());
        newUserProfile.setUserName(userName);
        newUserProfile.setMsisdn(msisdn);
        newUserProfile.setProviderId(provider != null? provider.getId() : "");
        newUserProfile.setEmail(eMail);
        
        mServerTask = new SaveProfileTask(getActivity(), userProfile, newUserProfile) {

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // True when either value differs, for example the same MSISDN but provider "a"
                // changed to "b". Choosing no provider turns the id into "" and counts as a change
                // if an id was stored.
                boolean providerBillingInvalidated = 
                        !(newUserProfile.getMsisdn().equals(userProfile.getMsisdn()))
                        || !(newUserProfile.getProviderId().equals(userProfile.getProviderId()));
                onSaveProfileTaskFinished(serverRequest, providerBillingInvalidated);
            }
        };
        mServerTask.execute();
        
    }
    
    protected void onSaveProfileTaskFinished(ServerRequest serverRequest, boolean providerBillingInvalidated) {
        UserProfile userProfile = getApp().getUserProfile();
        // A null request sends no callback, but the form is still refreshed below.
        if (serverRequest != null) {
            if (serverRequest.isSuccesfullRequest()) {
                // The server response is applied through login; a false result is reported as an
                // internal error.
                if (userProfile.login(serverRequest.getResponse())) {
                    if (providerBillingInvalidated) {
                        // Payment methods are reloaded only when the MSISDN or provider changed,
                        // and the host hears of the update after that load.
                        getPaymentMethods(userProfile);
                    } else {
                        mListener.onUpdateUserProfileFinished(this, providerBillingInvalidated);
                    }
                } else {
                    mListener.onInternalError(this);
                }
            } else {
                mListener.onRestError(this, serverRequest);
            }
        }
        // Runs for every outcome and refills the form from the stored profile, so after a failed
        // save the typed values are replaced.
        showProfile(userProfile);        
    }
    
    protected void getPaymentMethods(final UserProfile userProfile) {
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
        // Only a failed load touches the list: the first PROVIDER_BILLING entry is removed from
        // the profile's payment methods.
        if (!serverRequest.isSuccesfullRequest()) {
            final ArrayList<PaymentMethod> paymentMethods = userProfile.getPaymentMethods();
            if (paymentMethods != null) {
                for (PaymentMethod paymentMethod : paymentMethods) {
                    if ("PROVIDER_BILLING".equals(paymentMethod.getMethodName())) {
                        paymentMethods.remove(paymentMethod);
                        // Stopping right after the removal avoids continuing a for-each over a
                        // list that has just been changed, which would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
        }
        // Reports true whatever the load returned, so the host may ask about provider billing
        // setup.
        mListener.onUpdateUserProfileFinished(this, true);
    }

    
   
    
    /**
     * Callbacks the host activity must implement; onAttach fails otherwise.
     */
    public interface EditUserProfileListener extends IxroLorBaseFragment.IxroLorBaseListener {
        
        void onGetSupportedProviderInternalError(EditUserProfileFragment fragment);

        void onGetSupportedProviderRestError(EditUserProfileFragment fragment, ServerRequest serverRequest);

        void onRestError(EditUserProfileFragment fragment, ServerRequest serverRequest);

        void onInternalError(EditUserProfileFragment editUserProfileFragment);

        void onUpdateUserProfileFinished(EditUserProfileFragment editUserProfileFragment,
                boolean providerBillingInvalidated);
    }

   
}
