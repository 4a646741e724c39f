/*
 * Hosts the profile editing layout and answers the EditUserProfileListener callbacks of its
 * fragment. Error callbacks become dialogs with the server's message or a generic unknown-error
 * text. After a successful update it shows a success message. When provider billing was
 * invalidated and the profile still has an MSISDN, it then asks whether to set up payment
 * configuration; otherwise it finishes. The other listener callbacks do nothing here.
 */
package de.ixrolor.payment.ui.registration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.payment.ui.PaymentConfigurationEditActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

public class EditUserProfileActivity extends IxroLorActionBarActivity implements EditUserProfileFragment.EditUserProfileListener {

  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_user_profile_activity);
    }
       
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // Reports every fragment result as not handled by the activity.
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
    public void onGetSupportedProviderRestError(EditUserProfileFragment fragment, ServerRequest serverRequest) {
        // Provider-list errors use the three-argument dialog, while save errors below use the
        // two-argument one.
        String errorMessage = rest().getErrorMessage(this, serverRequest);
        CustomDialogBuilder sendRequestDialog=new CustomDialogBuilder(this, errorMessage,0);
        sendRequestDialog.showDialog();
    }

    @Override
    public void onGetSupportedProviderInternalError(EditUserProfileFragment fragment) {
        String unknownErrorMessage= getString(R.string.message_unknown_error);
        CustomDialogBuilder unknownErrorDialog =new CustomDialogBuilder(this,unknownErrorMessage,0);
        unknownErrorDialog.showDialog();
    }

    @Override
    public void onRestError(EditUserProfileFragment fragment, ServerRequest serverRequest) {
        String errorMessage = rest().getErrorMessage(this, serverRequest);
        CustomDialogBuilder errorDialog=new CustomDialogBuilder(this, errorMessage);
        errorDialog.showDialog();
    }

    @Override
    public void onInternalError(EditUserProfileFragment editUserProfileFragment) {
        String unknownErrorMessage= getString(R.string.message_unknown_error);
        CustomDialogBuilder unknownErrorDialog =new CustomDialogBuilder(this,unknownErrorMessage,0);
        unknownErrorDialog.showDialog();
    }

    @Override
    public void onUpdateUserProfileFinished(EditUserProfileFragment fragment, boolean providerBillingInvalidated) {
        // Both must hold: a changed provider with an emptied MSISDN gives false, and the screen
        // just finishes after the message.
        boolean askForProviderBilling = providerBillingInvalidated && !TextUtils.isEmpty(getApp().getUserProfile().getMsisdn());
        showSuccessMessage(askForProviderBilling);
        
    }
    
    private void showSuccessMessage(final boolean askForProviderBilling) {
        AlertDialog alert =new AlertDialog.Builder(this,R.style.LMPickerStyle).setTitle(R.string.id_3170)
              .setMessage(R.string.id_2949)
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                // The OK handler is empty; the dismiss listener below does the work.
                public void onClick(DialogInterface dialog, int whichButton) {
                }
              }).show();
        // The next step hangs on dismissal rather than the OK button, so closing the message in
        // any way leads either to the billing question or to finish.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (askForProviderBilling) {
                    askForProviderBillingConfiguration();
                } else {
                    finish();
                }
                
            }
        });
     }
    
    private void askForProviderBillingConfiguration() {
        // Either button leaves the screen; closing this dialog without a button leaves the
        // activity open.
        AlertDialog alert =new AlertDialog.Builder(this,R.style.LMPickerStyle).setTitle(getString(R.string.id_3170))
               .setMessage(R.string.id_2909)
               .setPositiveButton(R.string.id_2851,new DialogInterface.OnClickListener(){
             public void onClick(DialogInterface dialog,int whichButton) {
                 onShowPaymentConfiguration();
             }
               })
               .setNegativeButton(R.string.id_2852,new DialogInterface.OnClickListener(){
             @Override
             public void onClick(DialogInterface dialog,int whichButton) {
                finish();
             }
                   
               })
               .show(); 
    }
    
    protected void onShowPaymentConfiguration() {
        Intent intent = new Intent(this, getClassFor(PaymentConfigurationEditActivity.class));
        startActivity(intent);
        // Finishing after starting the configuration screen means going back from it does not
        // return here.
        finish();
    }
}
