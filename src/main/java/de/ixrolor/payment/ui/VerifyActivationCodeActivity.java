/*
 * Screen where the user enters the activation code of a pending payment. The code stored in the
 * user profile is read once in onCreate into activationCode. The button handler first checks the
 * typed text against it locally with verify, and only on a match runs a VerificationTask with the
 * profile and that code. On a 2xx status the returned payment method is added to the profile and
 * showSuccessDialog returns it to the caller with RESULT_OK. On other statuses the server's error
 * message is shown, and a 410 also clears the pending code.
 */
package de.ixrolor.payment.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import server.VerificationTask;

/**
 * 
 * This class check if the activation is valid
 * 
 *
 */
public class VerifyActivationCodeActivity extends IxroLorActionBarActivity {
	
    public static final String PARAM_PAYMENT_METHOD = "paymentMethod";
    
    /**
     * Pending code from the user profile; it stays null when none is pending, and then verify
     * rejects every input.
     */
    private String activationCode = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_verify_code);
		// Read only here, so a code changed in the profile later is not seen until the activity is
		// created again.
		activationCode =getApp().getUserProfile().getPendingPaymentActivationCode();
		
		if("PROVIDER_BILLING".equalsIgnoreCase("PROVIDER_BILLING")){
            CustomDialogBuilder activationCodeDialog=new CustomDialogBuilder(this,getString(R.string.id_2838));
            activationCodeDialog.showDialog();
        }
		final EditText code =(EditText) findViewById(R.id.ticket_verify_code_edit);
        Button button =(Button) findViewById(R.id.ticket_verify_code_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server request is sent only after a local match; on a mismatch verify has
                // already shown its own dialog.
                if(verify(code.getEditableText().toString())){
                    UserProfile userProfile = getApp().getUserProfile();
                    // The task gets the stored code, which after verify is equal to the typed
                    // text.
                    VerificationTask paymentLoopTask = new VerificationTask(VerifyActivationCodeActivity.this, userProfile,activationCode){
                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            // Integer division groups statuses by hundreds: 200 or 204 give 2 and
                            // count as success, while 302 or 404 do not.
                            if (serverRequest.getRequestStatus() / 100 == 2) { // success
                                // A success status without a payment method is shown as an unknown
                                // error, and nothing is stored.
                                if (paymentMethod == null) {
                                    String unknownErrorMessage= getString(R.string.message_unknown_error);
                                    CustomDialogBuilder unknownErrorDialog =new CustomDialogBuilder(activity,unknownErrorMessage);
                                    unknownErrorDialog.showDialog();
                                } else {
                                    // Stored before the dialog opens, so the profile keeps the
                                    // method even if the dialog is never confirmed.
                                    getApp().getUserProfile().addPaymentMethod(paymentMethod);
                                    showSuccessDialog(paymentMethod, userProfileChanged);
                                }
                            } else { // error
                                String activationCodeMessage = rest().getErrorMessage(activity, serverRequest);                              
                              //The given activation code has expired. Please restart the payment process with providing mobile phone number.
                                if (serverRequest.getRequestStatus() == 410) {
                                    // Once this is cleared, a later onCreate reads no code, so
                                    // every entry fails the local check until a new code is
                                    // pending.
                                    getApp().getUserProfile().clearPendingPaymentActivationCode();
                                    CustomDialogBuilder expiredCodeDialog=new CustomDialogBuilder(activity, activationCodeMessage,0);
                                    expiredCodeDialog.showDialog();
                                } else {
                                    CustomDialogBuilder expiredCodeDialog=new CustomDialogBuilder(activity, activationCodeMessage);
                                    expiredCodeDialog.showDialog();
                                }
                            }
                            
                            
                        }
                       
                    };
                    paymentLoopTask.execute();
                }
                
            }
        });
	}
	
	/*
	 * Checks the entered code against the pending activation code of the user profile
	 */
	private Boolean verify(String userActivationCode) {
	    Boolean verified =false;
	    String activationCodeNotValid=getString(R.string.id_2840);
	    // Empty input gets the same message as a wrong code.
	    if(userActivationCode.length() > 0) {
            // Exact, case-sensitive comparison: typing "ab12" against a stored "AB12" fails.
            if ((activationCode != null) && (userActivationCode.equals(activationCode))) {
                verified = true;
            } else {
                CustomDialogBuilder activationCodeDialog=new CustomDialogBuilder(this, activationCodeNotValid);
                activationCodeDialog.showDialog();
                verified = false;
            }
        } else {
            CustomDialogBuilder activationCodeDialog=new CustomDialogBuilder(this, activationCodeNotValid);
            activationCodeDialog.showDialog();
            verified =false;
        }
        
        return verified;
    }
	
	private void showSuccessDialog(final PaymentMethod paymentMethod, final boolean userProfileChanged) {
        String message = getString(R.string.id_2839);
        // The second line is added only when the task reports the profile as changed.
        if (userProfileChanged) {
            message += "\n";
            message += getString(R.string.id_2910);
        }
        AlertDialog alert =new AlertDialog.Builder(this,R.style.LMPickerStyle).setTitle(getString(R.string.id_3170))
              .setMessage(message)
              .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                   Intent intent = new Intent();
                   // Callers read the payment method under PARAM_PAYMENT_METHOD; putExtra with
                   // this type compiles only if PaymentMethod is Parcelable or Serializable.
                   intent.putExtra(VerifyActivationCodeActivity.PARAM_PAYMENT_METHOD,paymentMethod);
                   setResult(Activity.RESULT_OK, intent);
                   // The screen finishes only from the OK button, so it stays open if the dialog
                   // is closed another way.
                   finish();           
            }
            
        }).show();
        
	    
     }
}
