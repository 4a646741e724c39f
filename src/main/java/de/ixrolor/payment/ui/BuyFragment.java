package de.ixrolor.payment.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.ixrolor.logic.FavoriteMenuHelper;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

/**
 * Purchase screen with an optional password section. The hint, password section and button stay
 * invisible until both web views have finished loading.
 */
public class BuyFragment extends BuyBaseFragment {

    private static final String LOG_TAG = "BuyFragment";
    private EditText passwordEditText;
    private View purchaseButton;
    protected CheckBox storePasswordCheckBox;
    private View storePasswordCheckBoxFrame;
    /**
     * The two load flags read by onWebViewPageFinished. Both must be true before the content is
     * shown.
     */
    protected boolean resetPasswordWebViewLoaded = false;
    protected boolean buyHintWebViewLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.buy_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupUI();
    }

    @Override
    public String getPiwikTyp() {
        return "Ticket";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_buyfragment, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem favoriteMenuItem = menu.findItem(R.id.menu_favourite);

        if(favoriteMenuItem != null){
            FavoriteMenuHelper.onPrepareOptionsMenu(this.getApp(), favoriteMenuItem, this.mTicketTemplate);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean successful = false;

        if(item.getItemId() == R.id.menu_favourite){
            FavoriteMenuHelper.onOptionsItemSelected(getApp(), item, this.mTicketTemplate);
            successful = true;
        }
        else {
            successful = super.onOptionsItemSelected(item);
        }

        return successful;
    }

    /**
     * Sets up the password section, the web views and the purchase button.
     * Override this for a different setup.
     */
    @SuppressWarnings("deprecation")
    protected void setupUI() {
        // hide the password line on the layout,
        // so that the user do not see it, when it is the
        // first time at this activity
        // and hide the all password section if the user is
        // not logged in.
        // also hide the other views.
        // the content will be moved in below method after
        // reset-password webview has been loaded.
        getView().findViewById(R.id.buy_payment_password_section).setVisibility(View.INVISIBLE);
        // Made visible again in onWebViewPageFinished.
        getView().findViewById(R.id.buy_hint_text).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.buy_purchase_button).setVisibility(View.INVISIBLE);

        // set up password logic
        passwordEditText = (EditText) getView().findViewById(R.id.buy_password);
        storePasswordCheckBoxFrame = getView().findViewById(R.id.buy_store_password_frame);
        storePasswordCheckBox = (CheckBox) getView().findViewById(R.id.buy_store_password);

        if (userProfile.isLoggedIn()) {
            // Prefills the stored purchase password. startBuy recognises it by equality and sends
            // it unchanged.
            passwordEditText.setText(userProfile.getPurchasePassword());
            storePasswordCheckBox.setChecked(userProfile.isStorePurchasePassword());
            // Clicks on the surrounding frame also toggle the checkbox.
            storePasswordCheckBoxFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    storePasswordCheckBox.toggle();
                }
            });

            // This id is also the reset-password WebView. Its link handler calls performClick,
            // which lands here.
            getView().findViewById(R.id.buy_reset_password).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same guards as startBuy. No password reset while a purchase task exists or
                    // after a purchase has completed.
                    if (null != mServerTask) {
                        // either it was a very fast click or a failure occurred

                        // so, do nothing
                        Log.e(LOG_TAG, "startBuy: ignored because serverTask already exists");
                    } else if (purchaseFinished) {
                        Log.w(LOG_TAG, "startBuy: ignored because purchase has already been done");
                    } else {
                        mListener.onResetPassword(BuyFragment.this);
                    }
                }
            });

        } else {
            // hide the password section
            // if not logged in
            getView().findViewById(R.id.buy_payment_password_section).setVisibility(View.GONE);

            // continue without hiding purchase button and web views.
            resetPasswordWebViewLoaded = true;
        }

        purchaseButton = getView().findViewById(R.id.buy_purchase_button);
        purchaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Always reads the field and checkbox, even when the section is hidden for users
                // who are not logged in.
                onPurchaseClicked( passwordEditText.getText().toString() , storePasswordCheckBox.isChecked());
            }
        });

        // set up reset password web view
        final String resetPasswordHint = getString(R.string.id_3064);
        final WebView resetPasswordView = (WebView) getView().findViewById(R.id.buy_reset_password);
        resetPasswordView.loadDataWithBaseURL(null, getString(R.string.password_reset_webview_link,resetPasswordHint,"http://www.shop.example/resetPassword"), "text/html", "utf-8", null);
        resetPasswordView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        resetPasswordView.setWebViewClient(new WebViewClient() {//prevent webview from restarting activites
            @Override
            @Deprecated
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.equals("http://www.shop.example/resetPassword")) {
                    resetPasswordView.performClick();
                }
                // Returning true for every URL keeps the WebView from navigating. Only the reset
                // link has an effect.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                resetPasswordWebViewLoaded = true;
                onWebViewPageFinished();
            }
        });

        purchaseButton.setVisibility(View.INVISIBLE);

        // set up buy hint web view and main purchase button
        final WebView buyHintView = (WebView) getView().findViewById(R.id.buy_hint_text);
        buyHintView.loadDataWithBaseURL(null, getString(R.string.id_2918,"http://www.shop.example/agb","http://www.shop.example/privacy"), "text/html", "utf-8", null);
        buyHintView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        buyHintView.setWebViewClient(new WebViewClient() {//prevent webview from restarting acitivites

            @Override
            @Deprecated
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The terms and privacy links are handed to the host. All other links are
                // swallowed by the return below.
                if (url.equals("http://www.shop.example/agb")) {
                    mListener.onShowAGB(BuyFragment.this);
                } else if (url.equals("http://www.shop.example/privacy")) {
                    mListener.onShowPrivacy(BuyFragment.this);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                buyHintWebViewLoaded = true;
                onWebViewPageFinished();
            }
        });

        showPaymentMethod();
    }

    /**
     * Override this if you want another beavior when the fragment is ready to
     * use.
     */
    protected void onWebViewPageFinished() {
        // Page callbacks can arrive after the fragment has been detached. The isAdded check avoids
        // touching a view that is gone.
        if (resetPasswordWebViewLoaded && buyHintWebViewLoaded && isAdded()) {

            if (userProfile.isLoggedIn()) {//show the password section if logged in
                getView().findViewById(R.id.buy_payment_password_section).setVisibility(View.VISIBLE);
            }
            getView().findViewById(R.id.buy_hint_text).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.buy_purchase_button).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Override this if you want another behavior when the payment method shall
     * be shown.
     */
    protected void showPaymentMethod() {
        // show payment method
        if (userProfile.isLoggedIn()) {
            // if logged in, show the payment account
            ((TextView) getView().findViewById(R.id.buy_payment_method)).setText(R.string.lvb_lastschrift);
            // remove the msisdn text field as we do not know the number
            ((TextView) getView().findViewById(R.id.buy_msisdn)).setVisibility(View.GONE);
        } else {
            String paymentMethodString = mPaymentMethod.getMethodName();
            // Without a login only provider billing is supported. It shows the msisdn parameter of
            // the payment method.
            if ("PROVIDER_BILLING".equals(paymentMethodString)) {
                ((TextView) getView().findViewById(R.id.buy_payment_method)).setText(R.string.id_2832);
                ((TextView) getView().findViewById(R.id.buy_msisdn)).setText(mPaymentMethod.getParam("msisdn"));
            } else {
                // this code areal should not be reached
                mListener.onInternalError(this);
            }
        }
    }

    /**
     * Is alled if the user did not enter the password
     */
    @Override
    protected void onMissingPassword() {
        CustomDialogBuilder dialog = new CustomDialogBuilder(getActivity(), getString(R.string.id_3130));
        dialog.showDialog();
    }

    /**
     * Called if the password input field should be cleared.
     */
    @Override
    protected void onClearPasswordInputField() {
        // Called by startBuy when the profile does not keep the purchase password.
        passwordEditText.setText("");
    }


}
