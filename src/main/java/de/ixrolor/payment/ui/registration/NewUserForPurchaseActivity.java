/*
 * Registration variant for a purchase: after sign-up it opens the purchase payment configuration
 * instead, passing on the ticket template and retail channel extras from its own starting intent.
 */
package de.ixrolor.payment.ui.registration;

import android.content.Intent;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.payment.ui.PaymentConfigurationForPurchaseActivity;

public class NewUserForPurchaseActivity extends NewUserActivity {


    public static final String PARAM_TICKET_TEMPLATE = "ticketTemplate";

    public static final String PARAM_RETAIL_CHANNEL = "retailChannel";


        @Override
        public void onRegistrationFinished(NewUserFragment newUserFragment, UserProfile profile) {
            Intent intent = new Intent(this, getClassFor(PaymentConfigurationForPurchaseActivity.class));

            // Copies both extras under the same keys; an extra missing from the incoming intent is
            // passed on as null.
            intent.putExtra(PARAM_TICKET_TEMPLATE, getIntent().getStringExtra(PARAM_TICKET_TEMPLATE));
            intent.putExtra(PARAM_RETAIL_CHANNEL, getIntent().getStringExtra(PARAM_RETAIL_CHANNEL));
            startActivityForResult(intent, 0);
            // Finishes right after the launch with request code 0, so neither this class nor the
            // base onActivityResult handles what the payment screen returns.
            finish();
        }

    }
