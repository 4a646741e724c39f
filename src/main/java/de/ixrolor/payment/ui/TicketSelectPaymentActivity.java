/*
 * Hosts the payment choice for one ticket template, which arrives as JSON in the intent together
 * with an optional retail channel. onCreate parses the template and shows an error dialog when
 * that fails; the template is then handed to the template fragment and the payment-selection
 * fragment as each reports its creation. Anonymous purchase starts a PrepareTicketOrder directly.
 * A profile purchase first sends a user who is not logged in to LoginForPurchaseActivity and,
 * after a successful return, resumes the same purchase. Result codes other than the login request
 * go to the running order, and onStop cancels the server task and the order.
 */
package de.ixrolor.payment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.TicketTemplate;
import de.ixrolor.baselib.server.json.TicketTemplateJSONParser;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.payment.logic.PrepareTicketOrder;
import de.ixrolor.payment.ui.registration.LoginForPurchaseActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import server.ServerTask;

public class TicketSelectPaymentActivity extends IxroLorActionBarActivity
        implements TicketSelectPaymentFragment.TicketSelectPaymentListener {

    protected final static String LOG_TAG = "TicketSelectPayment";

    /**
     * Request code for the login activity; onActivityResult hands any other request code to the
     * PrepareTicketOrder.
     */
    private final static int REQUEST_LOGIN = 1;

    /**
     * Intent key for the template's JSON text; the same key is used when forwarding the template
     * to the login activity.
     */
    public final static String PARAM_TICKET_TEMPLATE = "ticketTemplate";

    /** Parameter from Intent - a retail channel (may be null) */
    public final static String PARAM_RETAIL_CHANNEL = "retailChannel";

    private TicketTemplate mTicketTemplate = null;

    /**
     * Read from the intent only after the template JSON has parsed, then passed to every
     * PrepareTicketOrder and to the login activity.
     */
    private String retailChannel = null;

    private ServerTask mServerTask;

    private UserProfile userProfile;

    private PrepareTicketOrder prepareTicketOrder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ticket_select_payment_activity);

        userProfile = getApp().getUserProfile();

        try {
            // Malformed JSON throws JSONException, which leaves the template null and the retail
            // channel unread.
            JSONObject jsonObject = new JSONObject(getIntent()
                    .getStringExtra(PARAM_TICKET_TEMPLATE));
            mTicketTemplate = TicketTemplateJSONParser
                    .getTicketTemplate(jsonObject);

            retailChannel = getIntent().getStringExtra(PARAM_RETAIL_CHANNEL);
        } catch (JSONException e1) {
            mTicketTemplate = null;
        }

        // Covers both a parse failure and a parser that returned null.
        if (mTicketTemplate == null) {
            mTicketTemplate = null;
            final String message = getString(R.string.message_unknown_error);
            new CustomDialogBuilder(this, message, Menu.NONE).showDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mServerTask != null) {
            // true allows the running task to be interrupted; clearing the field keeps it from
            // being cancelled twice.
            mServerTask.cancel(true);
            mServerTask = null;
        }
        if (prepareTicketOrder != null) {
            prepareTicketOrder.cancel();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ticket_select_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        if (item.getItemId() == R.id.menu_show_tariff_info) {
            showTariffInfo();
        } else {
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult, requestCode=" + requestCode + ", RESULT_OK=" + (resultCode == RESULT_OK));
        if (requestCode == REQUEST_LOGIN) {
            // A login result is acted on only when the profile is now logged in; otherwise nothing
            // happens.
            if (userProfile.isLoggedIn()) {
                if (resultCode == RESULT_OK) {
                    // Re-enters the profile purchase, which now goes straight to prepareOrder
                    // because the user is logged in. That method does not use its fragment
                    // argument, so null is passed.
                    buyWithUserProfile(null);
                } else {
                    // The user is logged in but the login screen did not return OK, so the whole
                    // payment screen closes.
                    finish();
                }
            }
        } else if (prepareTicketOrder != null) {
            // Results of activities launched by the current order are passed back to that order.
            prepareTicketOrder.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
        // Both fragments receive the same template, which may be null after a parse failure.
        if (fragment instanceof TicketTemplateFragment) {
            ((TicketTemplateFragment) fragment).setTicketTemplate(mTicketTemplate);
        } else if (fragment instanceof TicketSelectPaymentFragment) {
            ((TicketSelectPaymentFragment) fragment).setTicketTemplate(mTicketTemplate);
        }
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
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void showTariffInfo(TicketSelectPaymentFragment fragment) {
        showTariffInfo();
    }

    @Override
    public void buyWithoutUserProfile(TicketSelectPaymentFragment fragment) {
        // A new order replaces any earlier one in the field, so onStop and onActivityResult act on
        // the latest order.
        prepareTicketOrder = new PrepareTicketOrder(mTicketTemplate, retailChannel, this);
        prepareTicketOrder.prepareAnonymousOrder();
    }

    @Override
    public void buyWithUserProfile(TicketSelectPaymentFragment fragment) {
        // Logged-in users order at once. Otherwise a missing template is reported as an internal
        // error before the login screen opens, because the login intent needs the template's JSON
        // description.
        if (userProfile.isLoggedIn()) {
            prepareTicketOrder = new PrepareTicketOrder(mTicketTemplate, retailChannel, this);
            prepareTicketOrder.prepareOrder();
        } else if (mTicketTemplate == null) {
            onInternalError();
        } else {
            // log in first
            final Intent intent = new Intent(this, getClassFor(LoginForPurchaseActivity.class));
            intent.putExtra(PARAM_TICKET_TEMPLATE, mTicketTemplate.getJsonDescription());
            intent.putExtra(PARAM_RETAIL_CHANNEL, retailChannel);
            // The REQUEST_LOGIN result is handled in onActivityResult.
            startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    /**
     * Shows the error message of a failed rest request
     */
    protected void onRestError(ServerRequest serverRequest) {
        final String message = rest().getErrorMessage(this, serverRequest);
        new CustomDialogBuilder(this, message).showDialog();
    }

    /**
     * Shows a generic error message for an internal error
     */
    protected void onInternalError() {
        final String message = getString(R.string.message_unknown_error);
        new CustomDialogBuilder(this, message).showDialog();
    }

    protected void showTariffInfo() {
        // Without a template there is no product id to show tariff info for.
        if (mTicketTemplate == null) {
            onInternalError();
            return;
        }
        final Intent webIntent = new Intent(this, getClassFor(TariffInfoActivity.class));
        webIntent.putExtra("productID", mTicketTemplate.getProductId());
        startActivity(webIntent);
    }
}
