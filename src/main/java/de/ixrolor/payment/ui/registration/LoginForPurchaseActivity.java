/*
 * Runs the login screen of LoginActivity as part of a purchase: the ticket template arrives as a
 * JSON string in the starting intent together with a retail channel, and after login a
 * PrepareTicketOrder is created and started for that template and channel. The order preparation
 * is cancelled whenever the activity stops. A profile that is already logged in makes the activity
 * finish as soon as it starts.
 */
package de.ixrolor.payment.ui.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.TicketTemplate;
import de.ixrolor.baselib.server.json.TicketTemplateJSONParser;
import de.ixrolor.payment.logic.PrepareTicketOrder;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@link LoginActivity} for the payment process. After the login it
 * prepares the order of the given ticket template.
 *
 */
public class LoginForPurchaseActivity extends LoginActivity {

    /**
     * Intent extra keys, read in onCreate and passed on unchanged to NewUserForPurchaseActivity.
     */
    public static final String PARAM_RETAIL_CHANNEL = "retailChannel";
    public static final String PARAM_TICKET_TEMPLATE = "ticketTemplate";

    private String            retailChannel;
    private TicketTemplate ticketTemplate;

    /**
     * Assigned only in onLogin, so it stays null until a login has finished.
     */
    private PrepareTicketOrder preapreTicketOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parse TicketTemplate. Could return null.
        ticketTemplate = null;
        retailChannel = null;
        try {
            // The retail channel is read only when the template JSON parses; after a JSONException
            // both fields stay null.
            JSONObject jsonTicketTemplate = new JSONObject(getIntent().getStringExtra(PARAM_TICKET_TEMPLATE));
            ticketTemplate = TicketTemplateJSONParser.getTicketTemplate(jsonTicketTemplate);
            retailChannel = getIntent().getStringExtra(PARAM_RETAIL_CHANNEL);
        } catch (JSONException e) {
            ticketTemplate = null;
        }

        // message for no valid template
        if (ticketTemplate == null) {
            ticketTemplate = null;
            String message = getString(R.string.message_unknown_error);
            // Without a usable template the unknown-error dialog is shown, built with
            // RESULT_CANCELED as its third argument.
            new CustomDialogBuilder(this, message, Activity.RESULT_CANCELED).showDialog();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart also runs on return from NewUserForPurchaseActivity, which is started without a
        // result, so a profile that got logged in meanwhile closes this screen on return.
        if (getApp().getUserProfile().isLoggedIn()) {
            // already logged, finish it
            finish();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a running order preparation; the field itself is not cleared.
        if (preapreTicketOrder != null) {
            preapreTicketOrder.cancel();
        }
    }

    /**
     * Replaces the parent's handling: no migration check and no setResult happen here, and order
     * preparation starts at once or, after a failed ticket update, once the notice is dismissed.
     */
    @Override
    public void onLogin(LoginFragment fragment, UserProfile userProfile, boolean ticketUpdate) {

        // if there was an error inform the user
        if (!ticketUpdate) {
            AlertDialog mDialog = new AlertDialog.Builder(this, R.style.LMPickerStyle).setTitle(R.string.id_3170)
                    .setMessage(R.string.id_2991).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    }).show();

            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    preapreTicketOrder = new PrepareTicketOrder(ticketTemplate, retailChannel, LoginForPurchaseActivity.this);
                    preapreTicketOrder.prepareOrder();
                }
            });
        } else {
            preapreTicketOrder = new PrepareTicketOrder(ticketTemplate, retailChannel, LoginForPurchaseActivity.this);
            preapreTicketOrder.prepareOrder();
        }
    }

    @Override
    public void onNewUser(LoginFragment fragment) {
        Intent intent = new Intent(this, getClassFor(NewUserForPurchaseActivity.class));
        // The template is handed over as its JSON description under the same key this activity
        // reads in onCreate.
        intent.putExtra(PARAM_TICKET_TEMPLATE, ticketTemplate.getJsonDescription());
        intent.putExtra(PARAM_RETAIL_CHANNEL, retailChannel);
        startActivity(intent);
    }
}
