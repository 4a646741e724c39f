/*
 * Shows a server-hosted ticket purchase page in a WebView for users who have a valid
 * provider-billing payment method, and turns a completed purchase into a stored ticket.
 * onActivityCreated checks the payment methods, then the phone-state permission is requested, and
 * then initWebView loads the page with the user's credentials as request headers. The
 * WebViewClient watches each navigation: two server pages open in a separate activity, and a URL
 * containing the success keyword has its json parameter parsed into an ordered ticket.
 * ConfirmOrderTask then posts the control code to the ticket's receipt link, and only a successful
 * request stores the ticket and notifies the listener. The controlCode field ties the page load to
 * that later confirmation, and any failure replaces the web view with an error message.
 */
package de.ixrolor.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.PermissionHelper;
import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.IxroLorPermissionHelper;
import de.ixrolor.logic.TicketJSONParser;
import de.ixrolor.payment.logic.TicketTimes;
import de.ixrolor.payment.objects.OrderedTicketContainer;
import de.ixrolor.payment.objects.Ticket;
import de.ixrolor.payment.objects.TicketContainer;
import de.ixrolor.payment.ui.registration.RegistrationUtils;
import de.ixrolor.ui.WebViewActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.LogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

import server.ServerTask;

public class ChargeTimeFragment extends IxroLorBaseFragment {
   /**
    * A url containing this keyword carries the ordered ticket as json parameter
    */
   private static final String SUCCESS_KEYWORD = "performBuy";
   /**
    * Name of the query parameter on the success URL whose value is the ordered ticket as JSON; it
    * is matched case-insensitively.
    */
   private static final String KEY_JSON = "json";
   /**
    * If a loaded page's title contains this text, the page counts as a server error and the error
    * message is shown.
    */
   private static final String KEY_ERROR = "error";
   private WebView mWebView;
   /**
    * Set in initWebView when the page is loaded, and reused as the body of the order confirmation,
    * so both requests carry the same value.
    */
   private String controlCode;

   private static final String HEADER_LOGIN = "login";
   private static final String HEADER_PWD = "pwd";
   private static final String HEADER_CONTROL_CODE = "controlCode";
   private static final String HEADER_REGION_ID = "regid";
   private static final String HEADER_CLIENT_ID = "clientid";

   /**
    * Holds at most one running confirmation; a new ticket JSON cancels the previous task, and
    * onDestroyView cancels it as well.
    */
   private ConfirmOrderTask confirmOrderTask;
   private PermissionHelper permissionHelper;
   private static final int REQUEST_PHONE_STATE_PERMISSION = 1;

   /**
    * Typed copy of the base fragment's listener, assigned in onAttach.
    */
   ChargeTimeFragmentListener mListener;
   public interface ChargeTimeFragmentListener extends IxroLorBaseListener {
      public void orderFinished(ChargeTimeFragment fragment, Ticket orderedTicket);
      public void onLogout(ChargeTimeFragment fragment);
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
      return inflater.inflate(R.layout.webview_fragment, container, false);
   }
   
   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // This makes sure that the container activity has implemented
      // the callback interface. If not, it throws an exception
      try {
         // The base class's listener must also implement this fragment's callbacks; otherwise
         // attaching fails with a ClassCastException that names the listener.
         mListener = (ChargeTimeFragmentListener ) super.mListener;
      } catch (ClassCastException e) {
         throw new ClassCastException(super.mListener
               + " must implement ChargeTimeFragmentListener");
      }
   }
   
   /**
    * Created in onActivityCreated and registered only between onStart and onStop, so logouts are
    * seen only while the fragment is started.
    */
   UserProfile.UserProfileListener userProfileListener;

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      
      userProfileListener = new UserProfile.UserProfileListener() {
         
         @Override
         public void onPaymentConfigurationChanged(){
            // not relevant
         }
         
         @Override
         public void onLoginStateChanged(boolean isLoggedIn){
            // listener to react, if user logs out of account while account activity is shown
            if (!isLoggedIn) {
               // A logout while this screen is started hands control back to the container through
               // onLogout.
               mListener.onLogout(ChargeTimeFragment.this);
            }
         }
      };

      // The rationale for any permission this helper checks is shown with the phone-state dialog,
      // and the helper and request code are passed along so the dialog can retry the request.
      permissionHelper = new PermissionHelper(this, createPermissionsListener()) {
         @Override
         protected void showRationale(String permission, String reason, View parent, int requestCode) {
            IxroLorPermissionHelper.askForPhoneStatePermission(ChargeTimeFragment.this.getActivity(), reason, 
		  ChargeTimeFragment.this.permissionHelper, requestCode);
         }
      };

      // The page is shown only if at least one payment method is named PROVIDER_BILLING
      // (case-insensitive) and is not expired; a null or empty list shows the same error as having
      // no such method.
      UserProfile up = BaseApp.getInstance().getUserProfile();
      if (up.getPaymentMethods() != null && up.getPaymentMethods().size() > 0) {
	 boolean validProviderPayment = false;
	 for (int i = 0; i < up.getPaymentMethods().size(); i++) {
	    PaymentMethod tmpMethod = up.getPaymentMethods().get(i);
	    if (tmpMethod.getMethodName().equalsIgnoreCase("PROVIDER_BILLING") && !tmpMethod.isExpired()) {
	       validProviderPayment = true;
	       break;
	    }
	 }

	 if (validProviderPayment) {
	    checkReadPhoneStatePermissionAndInitWebView();
	 } else {
	    onError(getString(R.string.id_3128));
	 }
      } else {
	 onError(getString(R.string.id_3128));
      }

   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Forwarded so the helper can report the outcome to the listener built in
      // createPermissionsListener.
      permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   /**
    * A granted phone-state permission loads the page; a denial shows an error in place of the web
    * view and refreshes the options menu. Other request codes are ignored.
    */
   protected PermissionHelper.OnPermissionsListener createPermissionsListener() {
      return new PermissionHelper.OnPermissionsListener() {
         @Override
         public void onRequestPermissionsResult(int requestCode, boolean granted) {
            switch (requestCode) {
               case REQUEST_PHONE_STATE_PERMISSION:
                  if (granted) {
                     initWebView();
                  } else {
                     onError(getString(R.string.id_3752));
                     getActionBarActivity().supportInvalidateOptionsMenu();
                  }
                  break;
            }
         }
      };
   }
   
   @Override
   public void onStart(){
      super.onStart();
      getApp().getUserProfile().addListener(userProfileListener);
   }
   
   @Override
   public void onStop(){
      super.onStop();
      getApp().getUserProfile().removeListener(userProfileListener);
   }

   /**
    * Public entry point that repeats the permission check and, if the permission is held, reloads
    * the page.
    */
   public void showInitialWebView() {
      checkReadPhoneStatePermissionAndInitWebView();
   }

   /**
    * If the permission is already held, the page loads at once; otherwise a rationale dialog asks
    * for it, and the result arrives through onRequestPermissionsResult.
    */
   private void checkReadPhoneStatePermissionAndInitWebView() {
      if (!permissionHelper.checkPermission(Manifest.permission.READ_PHONE_STATE, REQUEST_PHONE_STATE_PERMISSION)) {
	 IxroLorPermissionHelper.askForPhoneStatePermission(getActivity(), getString(R.string.id_3749), permissionHelper, REQUEST_PHONE_STATE_PERMISSION);
      } else {
	 initWebView();
      }
   }

   @SuppressWarnings("deprecation")
   private void initWebView() {
      // the credentials of the user are sent as request headers
      mWebView = (WebView) getView().findViewById(R.id.webview_contents);
      // Form data, history and, below, all cookies are cleared so the page starts without state
      // left from an earlier load.
      mWebView.clearFormData();
      mWebView.clearCache(false);
      mWebView.clearHistory();
      
      // cleanup cookies:
      CookieSyncManager.createInstance(getActivity());
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.removeAllCookie();
      
      HashMap<String, String> authHeader = new HashMap<String, String>();
      // The login header is the login name when it is non-empty, and otherwise the MSISDN from the
      // profile.
      authHeader.put(HEADER_LOGIN, !TextUtils.isEmpty(getApp().getUserProfile().getLoginName()) ? getApp().getUserProfile().getLoginName() : getApp().getUserProfile().getMsisdn());
      authHeader.put(HEADER_PWD, getApp().getUserProfile().getPassword());
      controlCode = RegistrationUtils.getControlCode(getActionBarActivity());
      authHeader.put(HEADER_CONTROL_CODE, controlCode);
      authHeader.put(HEADER_REGION_ID, String.valueOf(BaseApp.getInstance().getRegion().getId()));
      authHeader.put(HEADER_CLIENT_ID , BaseApp.getInstance().getClientID());
      // The page language is taken from a string resource, so it follows the app's localisation.
      authHeader.put("Accept-Language", getString(R.string.id_1000));
      
      ServerModulesUtils moduleUtils = new ServerModulesUtils(BaseApp.getInstance().getRegion().getModules());
      // The page address comes from the current region's web payment configuration.
      String urlString = moduleUtils.getWebPaymentConfiguration().getWebViewUrl();
      
      mWebView.getSettings().setUserAgentString(BaseApp.getInstance().getUserAgent());
      // The headers are passed only with this first request, so later navigations inside the page
      // do not carry them.
      mWebView.loadUrl(urlString, authHeader);
      mWebView.setWebViewClient(new WebViewClient() {
         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            getActionBarActivity().setSupportProgressBarIndeterminateVisibility(true);
         }
   
         @Override
         public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The fragment may have been detached before the page finished, and the activity calls
            // below need it to be attached.
            if (isAdded()) { // might have been detached
               getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
               String pageTitle = view.getTitle();
               if (!TextUtils.isEmpty(pageTitle) && (pageTitle.contains(KEY_ERROR))) {
         	  onError(getString(R.string.id_3107));
               }
            }
         }
   
         @Override
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error replaces the page with the error message.
            onError(getString(R.string.id_3107)); 
         }
         
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("URL", url);
            boolean result;
   
            try {
               // Query parameters are decoded as UTF-8; a malformed URL throws, and the catch
               // below falls back to the default handling.
               List<NameValuePair> parameters = URLEncodedUtils.parse(new URI(url), "UTF-8");
               // These two server pages open in a separate WebViewActivity with their own titles;
               // returning true keeps the payment page where it is.
               if (url.contains("/power/jsp/agb/indexRegion.jsp")) {
                  openUrl(url, getString(R.string.id_2981));
                  result = true;
               }
               else if (url.contains("/power/jsp/datenschutz/indexRegion.jsp")) {
                  openUrl(url, getString(R.string.id_2982));
                  result = true;
               }
               else if (url.contains(SUCCESS_KEYWORD)) {
         	  for (NameValuePair parameter : parameters) {
         	     if (parameter.getName().equalsIgnoreCase(KEY_JSON)) {
         		onTicketJSONReceived(parameter.getValue());
         	     }
         	  }
         	  result = false;
               }
               else {
         	  result = super.shouldOverrideUrlLoading(view, url);
               }
            } catch (Exception e) {
               result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
         }
      });
      mWebView.requestFocus(View.FOCUS_DOWN);
   }

   @Override
   public String getTitle() {
      return getString(R.string.id_3112);
   }

   @Override
   public String getPiwikTyp() {
      return "Ticket";
   }

   /**
    * shows the error message instead of the web view
    */
   private void onError(String message) {
      // The error text is shown through the base fragment, and the web view is hidden.
      showNoEntries(message);
      getView().findViewById(R.id.webview_contents).setVisibility(View.GONE);
   }
   
   @Override
   public void onPause(){
      super.onPause();
      // Any open permission request is dropped when the fragment pauses, and page loading stops.
      permissionHelper.cancel(REQUEST_PHONE_STATE_PERMISSION);
      if (mWebView != null) {
  	 mWebView.stopLoading();
       }
}
   @Override
   public void onDestroyView(){
      super.onDestroyView();
      if (mWebView != null) {
	 mWebView.stopLoading();
      }
      // Cancelling the confirmation here keeps its result from touching a view that no longer
      // exists.
      if (confirmOrderTask != null) {
	 confirmOrderTask.cancel(true);
	 confirmOrderTask = null;
      }
   }

   /**
    * parses the ordered ticket and confirms the order at the server
    * 
    * @param json
    */
   private void onTicketJSONReceived(String json) {
      try {
         // Invalid JSON is caught below and shows the error message, and no confirmation is sent.
         final OrderedTicketContainer orderContainer = TicketJSONParser.createOrderedTicketContainer(new JSONObject(json));
         if (confirmOrderTask != null) {
    	    confirmOrderTask.cancel(true);
    	    confirmOrderTask = null;
         }
         
         UserProfile userProfile = getApp().getUserProfile();
         
         // The confirmation body has the form {"controlCode": value}; if the value cannot be
         // added, the failure is only logged and the body is sent as built.
         JSONObject jsonObject = new JSONObject();
         try {
            jsonObject.put("controlCode", controlCode);
         } catch (JSONException e) {
            LogUtil.log(getActionBarActivity(), "JSONException", "");
         }
         String requestBody = jsonObject.toString();
   
         // The receipt link comes from the parsed order and is requested with the customer ID and
         // password; the result is handled in onPostExecute.
         confirmOrderTask = new ConfirmOrderTask(getActionBarActivity(), userProfile.getCustomerID(), userProfile.getPassword(), orderContainer.getReceiptLink(), requestBody) {
   
            @Override
            protected void onPostExecute(Void result) {
               super.onPostExecute(result);
               // Only a successful server request stores the ticket; any other outcome shows the
               // error message.
               if (orderConfirmed) {
         	  ChargeTimeFragment.this.onConfirmTicketTaskFinished(orderContainer);
               }
               else {
         	  ChargeTimeFragment.this.onError(ChargeTimeFragment.this.getString(R.string.id_3107));
               }
            }
   
         };
         confirmOrderTask.execute();
      } catch (JSONException e) {
         e.printStackTrace();
         onError(getString(R.string.id_3107));
      }
   }

   private void openUrl(String url, String title) {
      Intent i = new Intent(getActivity(), WebViewActivity.class);
      i.putExtra("url", url);
      i.putExtra("title", title);
      i.putExtra("noLogin", true);
      i.putExtra("piwikTyp", "Service");
      startActivity(i);
   }

   /**
    * stores the ticket and notifies the listener
    * 
    * @param orderedTicketContainer
    */
   private void onConfirmTicketTaskFinished(OrderedTicketContainer orderedTicketContainer) {
      // Updates the ticket times for the ticket ID and saves the ticket in preferences before the
      // listener is notified, then increments a usage counter.
      Ticket ticket = orderedTicketContainer.getTicket();
      TicketTimes ticketTimes = new TicketTimes(getActivity());
      ticketTimes.updateTicketTimes(ticket.getId());
      // FIXME: Do we still need this method of saving a ticket in the preferences?
      TicketContainer.addTicketToPreferences(getApp(), ticket);
      mListener.orderFinished(this, ticket);
      getApp().getClientStatistics().countPrefs("ticketCounter");
   }

   /**
    * asynchronously sends the receipt to server
    */
   private class ConfirmOrderTask extends ServerTask {
      /**
       * Stays false unless the server request reports success; onPostExecute reads it.
       */
      protected Boolean orderConfirmed = false;
      private String receiptLink = null;
      private String requestBody = null;
      private String customerId = null;
      private String password = null;
      
      /**
       * Both timeouts are passed unchanged to sendReceiptLink.
       */
      private static final int SOCKET_TIMEOUT = 25000;
      private static final int CONNECTION_TIMEOUT = 60000;

      public ConfirmOrderTask(Activity activity, String customerId, String password, String receiptLink, String requestBody) {
         super(activity);
         this.receiptLink = receiptLink;
         this.requestBody = requestBody;
         this.password = password;
         this.customerId = customerId;
      }

      @Override
      protected Void doInBackground(Void... params) {
         // Stores the result in the inherited serverRequest field, which is then checked for
         // success.
         serverRequest = BaseApp.getInstance().rest().payment().sendReceiptLink(receiptLink, requestBody, customerId, password, CONNECTION_TIMEOUT, SOCKET_TIMEOUT);

         if (serverRequest.isSuccesfullRequest()) {
            orderConfirmed = true;
         }

         return null;
      }
   }
}
