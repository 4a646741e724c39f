/*
 * Hosts the ticket purchase screen: it reads a ticket template as JSON, a payment method and a
 * retail channel from the launching intent and gives them to the template and buy fragments as
 * each reports onFragmentActivityCreated. While the buy fragment reports an order in progress,
 * back and up navigation are blocked with a toast. Outcomes reported through BuyBaseListener open
 * ticket details, error dialogs, web pages for terms and privacy, or a password reset. A reset
 * that ends logged out restarts payment selection with the same template.
 */
package de.ixrolor.payment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.baselib.payment.TicketTemplate;
import de.ixrolor.baselib.server.json.TicketTemplateJSONParser;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.payment.objects.Ticket;
import de.ixrolor.payment.ui.registration.PasswordResetGetSecurityQuestionActivity;
import de.ixrolor.ui.JSONWebViewActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends IxroLorActionBarActivity implements BuyBaseFragment.BuyBaseListener {

	public static final String PARAM_TICKET_TEMPLATE = "ticketTemplate";
	public static final String PARAM_PAYMENT_METHOD = "paymentMethod";
	public static final String PARAM_RETAIL_CHANNEL = "retailChannel";
	protected static final int REQUEST_RESET_PASSWORD = 0;
	/**
	 * Set when the buy fragment reports creation and cleared in onDestroyView; the back and up
	 * handlers check it for null.
	 */
	private BuyBaseFragment buyFragment;
	private TicketTemplate mTicketTemplate;
	private String mRetailChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_activity);

		try {
			// Malformed template JSON is caught below and handled like a missing template.
			JSONObject jsonObject = new JSONObject(getIntent().getStringExtra(PARAM_TICKET_TEMPLATE));
			mTicketTemplate = TicketTemplateJSONParser.getTicketTemplate(jsonObject);
			// The retail channel is read only when the template JSON parses.
			mRetailChannel = getIntent().getStringExtra(PARAM_RETAIL_CHANNEL);

		} catch (JSONException e) {
			mTicketTemplate = null;
		}

		// Without a template the activity stays open behind a generic error dialog, and the
		// fragments later receive a null template.
		if (mTicketTemplate == null) {
			mTicketTemplate = null;
			String message = getString(R.string.message_unknown_error);
			new CustomDialogBuilder(this, message, 0).showDialog();
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ticket_select_payment, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok;

		if(item.getItemId() == R.id.menu_show_tariff_info) {
			showTariffInfo();
			ok = true;

		} else  
			ok = super.onOptionsItemSelected(item);

		return ok;
	}
	
	@Override
	public void onBackPressed() {
		// Back is allowed unless a buy fragment exists and is ordering; in that case a centred
		// toast is shown instead.
		if(buyFragment == null || !buyFragment.isOrdering())
			super.onBackPressed();
		else {
			Toast toast = Toast.makeText(this, getString(R.string.id_3059), Toast.LENGTH_SHORT);
			toast.setGravity(android.view.Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * act if user hits "up"
	 */
	protected boolean onHomeItemSelected() {
		boolean ok;
		
		// Mirrors onBackPressed so the up button cannot leave during an order either.
		if(buyFragment != null && buyFragment.isOrdering()) {
			Toast toast = Toast.makeText(this, getString(R.string.id_3059), Toast.LENGTH_SHORT);
			toast.setGravity(android.view.Gravity.CENTER, 0, 0);
			toast.show();
			ok = true;
		}else
			ok = super.onHomeItemSelected();

		return ok;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request started by onResetPassword is handled; the result code is ignored and
		// the login state decides.
		if(requestCode == REQUEST_RESET_PASSWORD) {
			if(!getApp().getUserProfile().isLoggedIn()) {
				// Payment selection is reopened with the same template JSON and channel, and this
				// activity finishes so it does not stay in the back stack.
				Intent intent = new Intent(this, getClassFor(TicketSelectPaymentActivity.class));
				intent.putExtra(PARAM_TICKET_TEMPLATE, mTicketTemplate.getJsonDescription());
				intent.putExtra(PARAM_RETAIL_CHANNEL, mRetailChannel);
				startActivity(intent);
				finish();	
			}
		}
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
		// Both fragment kinds get the same payment method extra.
		PaymentMethod paymentMethod = getIntent().getParcelableExtra(PARAM_PAYMENT_METHOD);
		if (fragment instanceof TicketTemplateFragment) {
			TicketTemplateFragment ticketTemplateFragment = ((TicketTemplateFragment) fragment);
			ticketTemplateFragment.setTicketTemplate(mTicketTemplate);
			ticketTemplateFragment.setPaymentMethod(paymentMethod);

		} else if (fragment instanceof BuyBaseFragment) {
			// Keeping the buy fragment lets the back and up handlers ask whether an order is
			// running.
			buyFragment = (BuyBaseFragment) fragment;
			buyFragment.setPaymentMethod(paymentMethod);
			buyFragment.setTicketTemplate(mTicketTemplate, mRetailChannel);
		}
	}

	@Override
	public void onDestroyView(BaseFragment f) {
		if(f instanceof BuyFragment)
			buyFragment = null;
	}

	@Override
	public void userInput(BaseFragment f) {
	
	}
	
	@Override
	public void onResume(BaseFragment f) {

	}

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		return false;
	}

	protected void showTariffInfo() {
		// Without a parsed template there is no product ID, so the menu item does nothing.
		if (mTicketTemplate == null)
			return;
		Intent intent = new Intent(this, getClassFor(TariffInfoActivity.class));
		intent.putExtra("productID", mTicketTemplate.getProductId());
		startActivity(intent);
	}

	@Override
	public void orderFinished(BuyBaseFragment f, Ticket ticket) {
		//show ticket detail
		Intent intent = new Intent(this, getClassFor(TicketDetailsActivity.class));
		// The ticket is passed as its JSON text, and this activity finishes so going back from the
		// details screen skips the purchase screen.
		intent.putExtra("Ticket", ticket.getJsonDescription());
		intent.putExtra("showDiscount", true);
		startActivity(intent); 
		finish();
		Toast.makeText(this, R.string.id_2865, Toast.LENGTH_LONG).show();

	}

	@Override
	public void onResetPassword(BuyBaseFragment buyFragment) {
		Intent intent = new Intent(this, getClassFor(PasswordResetGetSecurityQuestionActivity.class));
		startActivityForResult(intent, REQUEST_RESET_PASSWORD);
	}

	@Override
	public void orderNotConfirmed(BuyBaseFragment fragment) {
		String errMsg = this.getString(R.string.id_2866);
		Intent intent = new Intent(this, getClassFor(MyTicketsActivity.class));
		// The dialog receives an intent for the my-tickets screen along with the message.
		CustomDialogBuilder dialog = new CustomDialogBuilder(this, errMsg, intent);
		dialog.showDialog();
	}

	@Override
	public void onRestError(BuyBaseFragment fragment, ServerRequest request) {
		// The message is derived from the failed request by the shared REST helper.
		String message = rest().getErrorMessage(this, request);
		new CustomDialogBuilder(this, message).showDialog();

	}

	@Override
	public void orderFailed(BuyBaseFragment fragment) {
		String errMsg = getResources().getString(R.string.msg_paymenterror_buy_unknown);
		CustomDialogBuilder dialog = new CustomDialogBuilder(this, errMsg);
		dialog.showDialog();
	}

	@Override
	public void onInternalError(BuyBaseFragment fragment) {
		String message = getString(R.string.message_unknown_error);
		new CustomDialogBuilder(this, message).showDialog();
	}

	@Override
	public void onShowAGB(BuyBaseFragment fragment) {
		// The terms URL depends on the fragment's region short name, while the privacy URL below
		// takes no region.
		startWebViewActivity(R.string.id_2981, rest().base().getUrlTermsAndConditions(fragment.getRegion().getShortName()));
	}

	@Override
	public void onShowPrivacy(BuyBaseFragment fragment) {
		startWebViewActivity(R.string.id_2982,rest().base().getUrlPrivacy());
	}


	protected void startWebViewActivity(int titleResId, String url) {
		// The target class is resolved through the app, and the title is looked up here so the web
		// view receives plain text.
		Intent intent = new Intent(this, getApp().getClassFor(JSONWebViewActivity.class));
		intent.putExtra("title",  getString(titleResId));
		intent.putExtra("url", url);
		intent.putExtra("piwikTyp", "Ticket");
		startActivity(intent);
	}
}
