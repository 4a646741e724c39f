/*
 * Reuses the inherited payment configuration activity with its own layout and adds a button that
 * closes the screen without activating anything.
 */
package de.ixrolor.payment.ui;

import android.os.Bundle;
import android.view.View;

import de.ixrolor.uilib.R;

public class PaymentConfigurationForNewUserActivity extends PaymentConfigurationEditActivity {

   @Override
   protected void onSetContentView() {
      setContentView(R.layout.payment_configuration_for_new_user_activity);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      findViewById(R.id.payment_configuration_later_button).setOnClickListener(
            new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // finish() leaves without sending a request or setting a result, so the user can
                  // skip payment setup.
                  finish();
               }
            });
   }
}
