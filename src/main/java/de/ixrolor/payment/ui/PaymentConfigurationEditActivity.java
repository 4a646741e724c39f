package de.ixrolor.payment.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

/**
 * Edit screen for a payment configuration: it nests a plain PaymentConfigurationFragment in its
 * layout and answers the edit fragment's callbacks with dialogs. When a payment is pending
 * verification it opens the verification screen. The verification screen's result code is passed
 * on as this activity's own result, and the activity then closes.
 */
public class PaymentConfigurationEditActivity extends PaymentConfigurationBaseActivity implements PaymentConfigurationEditFragment.PaymentConfigurationEditListener {

    private static final int REQUEST_CODE_VERIFICATION = 0x01;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.payment_configuration_edit_activity);
    }

    @Override
    protected Fragment onCreatePaymentConfigurationFragment() {
        // A plain PaymentConfigurationFragment has exactly the class name that the base class's
        // getListener matches.
        return new PaymentConfigurationFragment();
    }

    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        boolean result = true;
        // Only the verification request is handled here: its result code becomes this activity's
        // result before finishing. Other codes go to the base class, which returns false.
        if (requestCode == REQUEST_CODE_VERIFICATION) {
            setResult(resultCode);
            finish();
        } else {
            result = super.onActivityResult(fragment, requestCode, resultCode, data);
        }
        return result;
    }

    @Override
    public void onPaymentVerificationPending(PaymentConfigurationEditFragment fragment) {
        Intent intent = new Intent(this, getClassFor(VerifyActivationCodeActivity.class));
        // Started through the fragment, so the result comes back along the fragment route into
        // onActivityResult above.
        fragment.startActivityForResult(intent, REQUEST_CODE_VERIFICATION);
    }

    @Override
    public void onPaymentActivationFinished(PaymentConfigurationEditFragment fragment, PaymentMethod paymentMethod, boolean userProfileChanged) {
        String message = getString(R.string.id_2839);
        if (userProfileChanged) {
            // A changed user profile adds a second line to the success message.
            message += "\n" + getString(R.string.id_2910);
        }
        new CustomDialogBuilder(this, message, -1).showDialog();
    }

    @Override
    public void onPaymentActivationRestError(PaymentConfigurationEditFragment fragment, ServerRequest request) {
        // The error text comes from rest() for the failed request; onRestError does the same but
        // passes 0 as the dialog's third argument.
        String message = rest().getErrorMessage(this, request);
        new CustomDialogBuilder(this, message).showDialog();
    }

    @Override
    public void onRestError(PaymentConfigurationEditFragment fragment, ServerRequest request) {
        String message = rest().getErrorMessage(this, request);
        new CustomDialogBuilder(this, message, 0).showDialog();
    }

    @Override
    public void onInternalError(PaymentConfigurationEditFragment fragment) {
        String message = getString(R.string.message_unknown_error);
        new CustomDialogBuilder(this, message, 0).showDialog();
    }

}
