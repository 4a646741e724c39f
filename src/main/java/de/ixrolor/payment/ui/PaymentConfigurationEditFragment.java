/*
 * Lets the user save a payment configuration by activating the chosen payment method, with a
 * nested PaymentConfigurationFragment doing the server work. Tapping the save button starts an
 * ActivatePaymentTask. The task sends the activation request on a background thread, then updates
 * the user profile and reports one outcome to the attached listener: verification pending,
 * finished, REST error or internal error. Errors from the nested fragment's own requests are
 * forwarded to the same listener. The nested fragment is stored only when it reports its activity
 * creation, so saving and result forwarding need that callback first.
 */
package de.ixrolor.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.net.HttpURLConnection;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.payment.ui.registration.RegistrationUtils;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.AsyncUtil;
import de.tormetra.tafdroid.server.ServerRequest;

import server.ServerTask;

public class PaymentConfigurationEditFragment extends IxroLorBaseFragment implements
      PaymentConfigurationFragment.PaymentConfigurationListener {

   public interface PaymentConfigurationEditListener extends IxroLorBaseListener {

      void onRestError(PaymentConfigurationEditFragment fragment, ServerRequest serverRequest);

      void onInternalError(PaymentConfigurationEditFragment fragment);

      void onPaymentVerificationPending(PaymentConfigurationEditFragment fragment);

      void onPaymentActivationRestError(PaymentConfigurationEditFragment fragment,
            ServerRequest serverRequest);

      void onPaymentActivationFinished(PaymentConfigurationEditFragment fragment,
            PaymentMethod activatedPaymentMethod, boolean userProfileChanged);
   }

   protected PaymentConfigurationEditListener mListener;

   private PaymentConfigurationFragment paymentConfigurationFragment;

   private ServerTask mServerTask;

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      try {
         // The base class holds the host listener as a general type. Narrowing it here lets every
         // outcome go through the payment-specific interface, and a host that lacks it fails at
         // attach time with a message naming that host.
         mListener = (PaymentConfigurationEditListener) super.mListener;
      } catch (ClassCastException e) {
         throw new ClassCastException(super.mListener
               + " must implement PaymentConfigurationEditListener");
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflate the layout for this fragment
      return inflater
            .inflate(R.layout.payment_configuration_edit_fragment, container, false);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // The view is only available once onCreateView has returned, so the save button is wired
      // here rather than during inflation.
      getView().findViewById(R.id.payment_configuration_save_button).setOnClickListener(
            new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  onActivatePayment();
               }
            });
   }

   @Override
   public String getPiwikTyp() {
      return "Ticket";
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onStop() {
      super.onStop();
      // The task in flight is cancelled and dropped when the fragment stops, so a later save
      // always creates a new task.
      if (mServerTask != null) {
         mServerTask.cancel(true);
         mServerTask = null;
      }
   }

   @Override
   public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode,
         Intent data) {
      // all activity results are handled by underlying fragment
      return false;
   }

   @Override
   public void onActivityResultNotHandledByListener(int requestCode, int resultCode, Intent data) {
      // This depends on onFragmentActivityCreated having already stored the nested fragment.
      paymentConfigurationFragment.onActivityResultNotHandledByListener(requestCode, resultCode,
            data);
   }

   @Override
   public void userInput(BaseFragment fragment) {
      // don't care here
   }

   @Override
   public void onResume(BaseFragment fragment) {
      // don't care here
   }

   protected void onActivatePayment() {
      // A repeated tap cancels the earlier task before replacing it, so the field only ever holds
      // the newest activation.
      if (mServerTask != null) {
         mServerTask.cancel(true);
      }
      mServerTask = new ActivatePaymentTask(getActivity(), paymentConfigurationFragment,
            getApp().getUserProfile()) {
         // This override runs after ActivatePaymentTask.onPostExecute through super, so
         // userProfileChanged has already been computed when it is passed on.
         @Override
         protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A verification request held by the nested fragment takes precedence over the
            // activation request. For example, a successful activation whose verification request
            // failed is reported as an activation REST error.
            ServerRequest serverRequest = paymentConfigurationFragment
                  .getVerificationRequest();
            if (serverRequest == null) {
               serverRequest = getServerRequest();
            }
            onActivatePaymentTaskFinished(serverRequest,
                  paymentVerificationPending, userProfileChanged, paymentConfigurationFragment
                        .getActivatedPaymentMethod());
         }
      };
      AsyncUtil.execute(mServerTask);
   }

   /**
    * The checks run in this order: a failed request goes to onPaymentActivationRestError, whatever
    * the other arguments are. A successful request with verification pending reports pending even
    * with no payment method. A success with no activated method is an internal error. Only then is
    * the method passed on as finished, together with the profile-changed flag.
    */
   protected void onActivatePaymentTaskFinished(ServerRequest serverRequest,
         boolean paymentVerificationPending, boolean userProfileChanged,
         PaymentMethod paymentMethod) {
      if (serverRequest.isSuccesfullRequest()) {
         if (paymentVerificationPending) {
            mListener.onPaymentVerificationPending(this);
         } else if (paymentMethod == null) {
            // something is wrong
            mListener.onInternalError(this);
         } else {
            mListener.onPaymentActivationFinished(this, paymentMethod, userProfileChanged);
         }
      } else {
         mListener.onPaymentActivationRestError(this, serverRequest);
      }
   }

   /**
    * Static, so it keeps its own references to the nested fragment and the profile instead of to
    * the outer fragment. The two flags are left package-visible for the subclass created in
    * onActivatePayment.
    */
   static class ActivatePaymentTask extends ServerTask {

      boolean paymentVerificationPending = false;
      boolean userProfileChanged = false;
      private PaymentConfigurationFragment paymentConfigurationFragment;
      private UserProfile userProfile;

      ActivatePaymentTask(Activity baseActivity,
            PaymentConfigurationFragment paymentConfigurationFragment, UserProfile userProfile) {
         super(baseActivity);
         this.paymentConfigurationFragment = paymentConfigurationFragment;
         this.userProfile = userProfile;
      }

      @Override
      protected Void doInBackground(Void... params) {
         // The blocking request runs off the UI thread. Its result lands in the inherited
         // serverRequest field, which onTaskFinished checks later.
         this.serverRequest = paymentConfigurationFragment
               .sendPaymentActivationRequest(activity, userProfile);

         // The pending state is read right after the request, still on the background thread, so
         // the value belongs to this activation.
         paymentVerificationPending = paymentConfigurationFragment
               .isPaymentVerificationPending();

         return null;
      }

      @Override
      protected void onPostExecute(Void result) {
         super.onPostExecute(result);

         // When the nested fragment holds a user profile update response, the profile is updated
         // from it, and the utility's return value decides the flag. Otherwise the nested
         // fragment's own changed flag is used.
         ServerRequest respondToUpdateUserProfile = paymentConfigurationFragment
               .getUpdateUserProfileRequest();
         if (respondToUpdateUserProfile != null) {
            PaymentMethod paymentMethod = paymentConfigurationFragment
                  .getActivatedPaymentMethod();
            userProfileChanged = RegistrationUtils.updateUserProfileFromPaymentActivation(
                  userProfile, respondToUpdateUserProfile, paymentMethod);
         } else {
            userProfileChanged = paymentConfigurationFragment.isUserProfileChanged();
         }
      }

      @Override
      protected void onTaskFinished() {
         super.onTaskFinished();
         // Only an HTTP 202 Accepted response copies the pending flag into the profile. Any other
         // status, including 200, leaves the profile's activation-pending state as it was.
         if (serverRequest != null
               && serverRequest.getRequestStatus() == HttpURLConnection.HTTP_ACCEPTED) {
            userProfile.setPaymentActivationPending(paymentVerificationPending);
         }
      }
   }

   @Override
   public void onPaymentConfigurationModified(PaymentConfigurationFragment fragment) {
      // don't care here
   }

   @Override
   public void paymentMethodRegistrationFinished(PaymentConfigurationFragment fragment) {
      // don't care here
   }

   @Override
   public void onUpdatePaymentMethodsRestError(PaymentConfigurationFragment fragment,
         ServerRequest serverRequest) {
      // REST errors from the nested fragment's payment method, provider and verification requests
      // all collapse into one generic onRestError. Its internal errors likewise go to
      // onInternalError.
      mListener.onRestError(this, serverRequest);
   }

   @Override
   public void onUpdatePaymentMethodsInternalError(PaymentConfigurationFragment fragment) {
      mListener.onInternalError(this);
   }

   @Override
   public void onGetSupportedProviderRestError(PaymentConfigurationFragment fragment,
         ServerRequest serverRequest) {
      mListener.onRestError(this, serverRequest);
   }

   @Override
   public void onGetSupportedProviderInternalError(PaymentConfigurationFragment fragment) {
      mListener.onInternalError(this);
   }

   @Override
   public void onVerificationRestError(PaymentConfigurationFragment fragment,
         ServerRequest serverRequest) {
      mListener.onRestError(this, serverRequest);
   }

   @Override
   public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
      // This is the only place the nested fragment field is set. Notifications from any other
      // child fragment are ignored.
      if (fragment instanceof PaymentConfigurationFragment) {
         this.paymentConfigurationFragment = (PaymentConfigurationFragment) fragment;
      }
   }

   @Override
   public void onDestroyView(BaseFragment baseFragment) {
      // don't care here
   }
}
