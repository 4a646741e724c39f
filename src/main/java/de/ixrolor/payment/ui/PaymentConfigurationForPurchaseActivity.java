/*
 * Handles payment configuration in the middle of a purchase. When activation finishes it shows a
 * confirmation dialog. Once that dialog is dismissed, it opens the buy screen with the activated
 * method and the ticket template and retail channel extras it was started with, then closes
 * itself.
 */
package de.ixrolor.payment.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.uilib.R;

public class PaymentConfigurationForPurchaseActivity extends PaymentConfigurationEditActivity {

   public static final String PARAM_RETAIL_CHANNEL = "retailChannel";
   public static final String PARAM_TICKET_TEMPLATE = "ticketTemplate";

   @Override
   public void onPaymentActivationFinished(PaymentConfigurationEditFragment fragment,
         final PaymentMethod activatedPaymentMethod, boolean userProfileChanged) {

      String message = getString(R.string.id_2839);
      if (userProfileChanged) {
         // A second line is appended only when activation also changed the user profile.
         message += "\n" + getString(R.string.id_2910);
      }

      AlertDialog alert = new AlertDialog.Builder(this, R.style.LMPickerStyle)
            .setTitle(getString(R.string.id_3170)).setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

               @Override
               public void onClick(DialogInterface dialog, int which) {
               }

            }).show();

      // Continuing on dismissal rather than in the empty OK handler means that pressing OK, like
      // any other way of dismissing the dialog, leads on to the purchase. The listener is attached
      // after show() but before any dismissal can happen.
      alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialog) {
            continueWithPurchase(activatedPaymentMethod);
         }
      });

   }

   protected void continueWithPurchase(PaymentMethod activatedPaymentMethod) {
      Intent intent = new Intent(this, getClassFor(BuyActivity.class));
      intent.putExtra(PARAM_TICKET_TEMPLATE,
            getIntent().getStringExtra(PARAM_TICKET_TEMPLATE));
      intent.putExtra(PARAM_RETAIL_CHANNEL, getIntent().getStringExtra(PARAM_RETAIL_CHANNEL));
      intent.putExtra("paymentMethod", activatedPaymentMethod);
      startActivity(intent);
      // Finishing here removes this screen from the back stack, so backing out of the buy screen
      // does not return to payment configuration.
      finish();
   }
}
