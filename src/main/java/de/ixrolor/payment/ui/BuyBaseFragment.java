package de.ixrolor.payment.ui;

import android.app.Activity;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import de.ixrolor.baselib.logic.PermissionHelper;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.baselib.payment.TicketTemplate;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.IxroLorPermissionHelper;
import de.ixrolor.logic.HistoryDBHelper;
import de.ixrolor.logic.objects.shortcut.ShortCut;
import de.ixrolor.payment.logic.TicketTimes;
import de.ixrolor.payment.objects.OrderContainer;
import de.ixrolor.payment.objects.OrderedTicketContainer;
import de.ixrolor.payment.objects.Ticket;
import de.ixrolor.payment.objects.TicketContainer;
import de.ixrolor.payment.ui.registration.RegistrationUtils;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.MD5;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;
import de.tormetra.tafdroid.ui.DisplayUtils;

import server.BuyTicketTask;
import server.ServerTask;

/**
 * contains purchase logic for ixrolor
 */
public abstract class BuyBaseFragment extends IxroLorBaseFragment {

    private static final String LOG_TAG = "BuyBaseFragment";
    private static final int REQUEST_PHONE_STATE_PERMISSION = 1;
    protected TicketTemplate mTicketTemplate;
    protected PaymentMethod mPaymentMethod;
    /**
     * Non-null from the start of a purchase until its result has been handled or the view is
     * destroyed. While it is set, further purchase and reset-password clicks are ignored.
     */
    public ServerTask mServerTask;
    protected BuyBaseListener mListener;
    private static final int DEFAULT_BARCODE_SIZE = 261;

    protected String mRetailChannel;
    protected UserProfile userProfile;
    private PermissionHelper permissionHelper;

    /**
     * Set to true when the task delivers its result. It is reset to false only for failures where
     * no order reached the server, so a confirmed or merely sent order blocks a second purchase.
     */
    protected boolean purchaseFinished = false;
	/**
	 * Kept in fields because the purchase starts later, from the permission callback, not from the
	 * click itself.
	 */
	private String orderPassword;
	private boolean storePasswordOnSuccessfulOrder;

    public interface BuyBaseListener extends IxroLorBaseListener {
        /** called when there was an error in the communiction with the server */
        void onRestError(BuyBaseFragment fragment, ServerRequest serverRequest);

        /** called if something in our doesn't work well */
        void onInternalError(BuyBaseFragment fragment);

        /** called if the purchase could not be confirmed by the server */
        void orderNotConfirmed(BuyBaseFragment fragment);

        /** called if purchase finished */
        void orderFinished(BuyBaseFragment fragment,Ticket ticket);

        /** called if purchase failed */
        void orderFailed(BuyBaseFragment fragment);

        /**
         * called when user was wrong with the user/password, so that he can
         * modify it
         */
        void onResetPassword(BuyBaseFragment fragment);

        /**
         * called when the user clicked on the AGB hyperlink, so that the activity
         * can show the AGB webpage
         */
        void onShowAGB(BuyBaseFragment fragment);

        /**
         * called when the user clicked on the privacy hyperlink, so that the
         * activity can show the privacy webpage
         */
        void onShowPrivacy(BuyBaseFragment fragment);

    }

    public void setTicketTemplate(TicketTemplate ticketTemplate, String retailChannel) {
        mTicketTemplate = ticketTemplate;
        mRetailChannel = retailChannel;
    }

    /**
     * Set the payment method of the purchase.
     *
     * @param paymentMethod
     */
    public void setPaymentMethod(PaymentMethod paymentMethod) {
        mPaymentMethod = paymentMethod;
    }

    public boolean isOrdering() {
        // False before execute(), and false once the task has finished and been cleared.
        return mServerTask != null && mServerTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // super.onAttach must run first, because it sets super.mListener.
            mListener = (BuyBaseListener) super.mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(super.mListener
                    + " must implement BuyListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userProfile = getApp().getUserProfile();
        permissionHelper = new PermissionHelper(this, createPermissionsListener()) {

            @Override
            protected void showRationale(final String permission, final String rationale, final View layoutForAction,
                                         final int requestCode) {
                // Ignores the rationale and layout passed in and always shows the phone-state
                // dialog. It uses the same request code, so the answer comes back through this
                // helper.
                IxroLorPermissionHelper.askForPhoneStatePermission(getActivity(), getString(R.string.id_3749),
                        permissionHelper, REQUEST_PHONE_STATE_PERMISSION);
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != mServerTask) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute. So neither
            // purchaseFinished nor the result handling runs for it.
            mServerTask.cancel(true);
            mServerTask = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        permissionHelper.cancel(REQUEST_PHONE_STATE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is required so the helper can call the listener from
        // createPermissionsListener.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected PermissionHelper.OnPermissionsListener createPermissionsListener() {
        return new PermissionHelper.OnPermissionsListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, boolean wasGranted) {
                if (requestCode == REQUEST_PHONE_STATE_PERMISSION) {
                    if (wasGranted) {
                        // The only path to startBuy. A denied permission shows a dialog and places
                        // no order.
                        startBuy(orderPassword, storePasswordOnSuccessfulOrder);
                    } else {
                        CustomDialogBuilder dialog = new CustomDialogBuilder(getActivity(),
                                getString(R.string.id_3752));
                        dialog.showDialog();
                    }
                }
            }
        };
    }

	private void checkPermissionForBuy(String password, boolean storePassword) {
		orderPassword = password;
		storePasswordOnSuccessfulOrder = storePassword;
		// The purchase continues only from the listener once the permission is granted.
		permissionHelper.requestPermission("android.permission.READ_PHONE_STATE",
                getString(R.string.id_3749), null,
                REQUEST_PHONE_STATE_PERMISSION);
	}

    /**
     * called when the user clicks on the purchase button
     *
     * @param storePassword
     */
    protected void onPurchaseClicked(final String password,
                                     final boolean storePassword) {

        // Only logged-in users need a password. For anonymous purchases an empty or null password
        // passes.
        if (userProfile.isLoggedIn() && TextUtils.isEmpty(password)) {
            // the user is logged in and the password is empty
            // this would end up as a pending ticket, so we shall not continue
            onMissingPassword();
        } else if (mTicketTemplate != null) {
            // no internal errors, start the purchase
            checkPermissionForBuy(password, storePassword);
        } else {
            mListener.onInternalError(this);
        }

    }

    /**
     * called when the user is logged in but entered no password, so that an
     * appropriate message can be shown to the user
     */
    protected abstract void onMissingPassword();

    /** clear the password input field */
    protected abstract void onClearPasswordInputField();

    /**
     * starts the buy task, unless a purchase is already running or done.
     *
     * @param password
     * @param storePassword
     */
    private void startBuy(String password, boolean storePassword) {
        // Built before the guards, so it reads the template, payment method and display even when
        // the click is ignored.
        OrderContainer orderContainer = createOrderContainer();

        if (null != mServerTask) {
            // either it was a very fast click or a failure occurred

            // so, do nothing
            Log.e(LOG_TAG, "startBuy: ignored because serverTask already exists");
        } else if (purchaseFinished) {
            Log.w(LOG_TAG, "startBuy: ignored because purchase has already been done");
        } else {

            if (userProfile.isLoggedIn()) {
                // A value equal to the stored purchase password is sent unchanged. Anything typed
                // in is first passed through MD5.getNoHash. The password is non-null here because
                // onPurchaseClicked rejects an empty one for logged-in users.
                if (!password.equals(userProfile.getPurchasePassword())) {
                    // password was inserted, so md5 it
                    password = MD5.getNoHash(password);
                }
                if (!userProfile.isStorePurchasePassword()) {
                    // the password shall not be kept, so clear the input field
                    onClearPasswordInputField();
                }
                // This changes the profile object that is handed to the task below.
                if (!storePassword) {
                    // if the password shall not be stored, set
                    // storePurchasePassword to false for the mServerTask
                    userProfile.setStorePurchasePassword(false);
                }
            }

            Log.i(LOG_TAG, "startBuy: start the purchase task");
            String orderJSON = orderContainer.getOrderContainerAsJsonObject().toString();
            mServerTask = new BuyTicketTask(getActivity(), userProfile, password,
                    storePassword, orderJSON) {
                @Override
                protected void onPostExecute(Void result) {
                    // Set before the result is processed, so onBuyTicketTaskFinished can take it
                    // back on failure.
                    purchaseFinished = true;
                    super.onPostExecute(result);
                    onBuyTicketTaskFinished(this, orderContainer);
                }
            };
            mServerTask.execute();
        }

    }

    /**
     * called when buying a ticket has been finished to process the result of
     * buying a ticket.
     *
     * @param ticketTask
     * @param orderContainer
     */
    protected void onBuyTicketTaskFinished(final BuyTicketTask ticketTask, final OrderContainer orderContainer) {
        // Outcomes: confirmed, then finishBuy; sent but unconfirmed, where the order stays
        // blocked; request failed, or the server refused, where a retry is allowed. mServerTask is
        // cleared in every case.
        boolean unrecoveredFailure = false;

        if (ticketTask.isOrderConfirmed()) {
            finishBuy(ticketTask.getTicketContainer(), orderContainer.getRetailChannel());
        } else if (ticketTask.isOrderSent()) {
            // send the error message to the user,
            // and do not reset purchaseFinished state as
            // the ticket was processed by server
            mListener.orderNotConfirmed(this);
        } else if (!ticketTask.getServerRequest().isSuccesfullRequest()) {
            mListener.onRestError(this, ticketTask.getServerRequest());
            unrecoveredFailure = true;
        } else {
            mListener.orderFailed(this);
            unrecoveredFailure = true;
        }

        // mark ticket buying as failed in purchaseFinished
        if (unrecoveredFailure) purchaseFinished = false;

        mServerTask = null;
    }

    /**
     * called when purchase has finished, so purchase statistics can be updated
     * and so
     *
     * @param ticketContainer
     */
    public void finishBuy(OrderedTicketContainer ticketContainer, String retailChannel) {
        TicketTimes ticketTimes = new TicketTimes(getActivity());
        // Records the purchase time of this ticket id. After this, the listener is told, the
        // ticket is stored locally, the history is updated and the counters go up.
        ticketTimes.updateTicketTimes(ticketContainer.getTicket().getId());
        mListener.orderFinished(this, ticketContainer.getTicket());

        // save the new ticket in the local preferences
        TicketContainer.addTicketToPreferences(getApp(), ticketContainer.getTicket());

        //Refresh History
        refreshHistory(ticketContainer.getTicket());

        // counter statistics:
        // total # of purchases and
        // the # of purchases done for each retailchannel
        getApp().getClientStatistics().countPrefs("ticketCounter");
        // The channel comes from the order container, so it is the one that was current when the
        // order was built.
        getApp().getClientStatistics().countPrefs(retailChannel);
    }

    private void refreshHistory(Ticket ticket) {
        String name = ticket.getName();
        String description = ticket.getDescription();
        String rebuyLink = ticket.getRebuyLink();
        String templateId = ticket.getTemplateId();
        String productId = ticket.getProductID();
        // The timestamp is the time the purchase finished, not the time it was ordered.
        ShortCut shortCut = new ShortCut(name, description, rebuyLink, productId, templateId, System.currentTimeMillis());
        HistoryDBHelper history = new HistoryDBHelper(getApp().getApplicationContext());
        history.addEntryToHistory(shortCut);

    }

    /**
     * Expects setTicketTemplate and setPaymentMethod to have been called. Both are dereferenced
     * without a check.
     */
    private OrderContainer createOrderContainer() {

        // generate control code
        final String controlSequence = RegistrationUtils.getControlCode(getActivity());

        // get the window service
        final WindowManager wManager = getActivity().getWindowManager();
        final Display display = wManager.getDefaultDisplay();

        // get available screen size.
        final Point screenSize = new Point();
        DisplayUtils.getSize(display, screenSize);

        final int barcodeSizeFromTemplate;
        if (mTicketTemplate.getBarcodeSize() != null) {
            barcodeSizeFromTemplate = mTicketTemplate.getBarcodeSize();
        } else {
            barcodeSizeFromTemplate = DEFAULT_BARCODE_SIZE;
        }

        final int barcodeSize;
        if (screenSize.x > 0 && screenSize.y > 0) {
            // Rounds the shorter screen side down to a whole multiple of the template size.
            // Example: a 1080×1920 screen with a size of 261 gives (1080 / 261) × 261 = 4 × 261 =
            // 1044.
            barcodeSize = (Math.min(screenSize.x, screenSize.y) / barcodeSizeFromTemplate) * barcodeSizeFromTemplate;
        } else {
            // Used when the display reports a non-positive width or height.
            barcodeSize = DEFAULT_BARCODE_SIZE; //standard barcodesize for unknown screens
        }

        return new OrderContainer(controlSequence, mRetailChannel, barcodeSize,
                mPaymentMethod.getMethodName(),
                mTicketTemplate.getParameters());
    }
}
