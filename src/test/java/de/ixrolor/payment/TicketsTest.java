/*
 * Drives the ticket shop screens end to end under Robolectric. Each test starts the app from the
 * splash screen, may log in, opens a product group from the drawer and walks through template
 * lists, zone choice, payment selection, code verification, purchase, ticket details and the
 * my-tickets list, asserting texts and started screens. startApp, loggedIn, openGroup and
 * templates are static, package-visible helpers that chain into one another. A purchase is refused
 * until the test calls setPaid(true) on the backend endpoints, so a refused case must run before
 * that call.
 */
package de.ixrolor.payment;

import static de.ixrolor.payment.AccountsTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.TicketsAccountsEndpoints;
import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.logic.HomeEvent;
import de.ixrolor.payment.ui.DiscountActivity;
import de.ixrolor.payment.ui.PaymentConfigurationForPurchaseActivity;
import de.ixrolor.ui.JSONWebViewActivity;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.RadioGroup;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.home.HomeFragment;
import de.ixrolor.leipzigmobil.ui.fragment.LMMyTicketsFragment;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.payment.objects.Ticket;
import de.ixrolor.payment.ui.BarcodeActivity;
import de.ixrolor.payment.ui.PaymentConfigurationEditActivity;
import de.ixrolor.payment.ui.registration.MyProfileFragment;
import de.ixrolor.payment.ui.BuyActivity;
import de.ixrolor.payment.ui.ProductGroupsFragment;
import de.ixrolor.payment.ui.TicketDetailsActivity;
import de.ixrolor.payment.ui.ProductListActivity;
import de.ixrolor.payment.ui.TariffInfoActivity;
import de.ixrolor.payment.ui.TicketSelectPaymentActivity;
import de.ixrolor.payment.ui.VerifyActivationCodeActivity;
import de.ixrolor.payment.ui.ZonesSelectionActivity;
import de.ixrolor.ui.SplashScreen;
import de.ixrolor.uilib.R;

public class TicketsTest extends AppTestBase {

	/**
	 * Runs before every test: grants the phone-state permission through the application shadow and
	 * stores the preference flag that marks the intro as shown.
	 */
	@Before
	public void introSeen() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		app.getPrefUtility().writeBooleanToPreferences("is_intro_shown", true);
	}

	/**
	 * Follows the splash screen through two consecutive started screens; the second must be the
	 * main navigation activity.
	 */
	static LMMainNavigationActivity startApp() throws Exception {
		Activity splash = setup(Robolectric.buildActivity(SplashScreen.class));
		return next(next(splash));
	}

	/** Opens the ticket shop from the drawer and taps the product group at the position. */
	static ProductListActivity openGroup(LMMainNavigationActivity main, int position) throws Exception {
		// Each getNextStartedActivity call removes one intent from the shadow's queue, so this
		// empty loop discards every pending start, such as the first-start login. The next(main)
		// at the end then sees only the product list started by the item click.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the login offered at the first start is left aside
		}
		// The ticket shop shows three product groups. Waiting for exactly three rows ensures the
		// adapter has loaded before positions 0, 1 or 2 are tapped.
		openDrawerEntry(main, ProductGroupsFragment.class);
		ListView groups = (ListView) main.findViewById(R.id.lv_productgroups);
		waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3);
		shadowOf(groups).performItemClick(position);
		// The product list activity started for the tapped group.
		return next(main);
	}

	/**
	 * ProductListActivity reuses the id lv_productgroups for its template list; at least one row
	 * must load before the list is returned.
	 */
	private static ListView templates(Activity list) throws Exception {
		ListView templates = (ListView) list.findViewById(R.id.lv_productgroups);
		waitUntil(() -> templates.getAdapter() != null && templates.getAdapter().getCount() > 0);
		return templates;
	}

	/**
	 * Group 0 lists two templates. Choosing the junction ticket over zones shrinks the list to one
	 * row, whose tariff info is then checked, and group 2 has no templates and shows the empty
	 * text.
	 */
	@Test
	public void productGroupsTemplatesJunctionZonesAndTariff() throws Exception {
		LMMainNavigationActivity main = startApp();
		ProductListActivity list = openGroup(main, 0);
		ListView templates = templates(list);
		assertEquals(2, templates.getAdapter().getCount());
		TextView first = (TextView) templates.getAdapter().getView(0, null, templates).findViewById(R.id.list_item_title);
		assertEquals("Einzelfahrkarte Leipzig", first.getText().toString());

		// Robolectric does not launch started activities, so the zone screen is built from the
		// started intent and its result is handed back to the list with returnResult.
		list.findViewById(R.id.tv_junctionTicket).performClick();
		Intent zonesIntent = nextStarted(list);
		ZonesSelectionActivity zones = setup(Robolectric.buildActivity(ZonesSelectionActivity.class, zonesIntent));
		assertEquals(2, ((ListView) zones.findViewById(R.id.lv_zones)).getAdapter().getCount());
		zones.findViewById(R.id.btn_next).performClick();
		returnResult(list, zonesIntent, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
		// The first row's title gains the id_3221 suffix once the list has reloaded for the chosen
		// zones; waiting on it keeps the count below from coming from the old list.
		waitUntil(() -> ((TextView) templates.getAdapter().getView(0, null, templates).findViewById(R.id.list_item_title))
				.getText().toString().endsWith(list.getString(R.string.id_3221)));
		assertEquals(1, templates.getAdapter().getCount()); // zones 110 and 120: not the Kurzstrecke (110 only)

		// Without a login, tapping a template leads to the payment selection screen, not straight
		// to BuyActivity as in the logged-in tests.
		shadowOf(templates).performItemClick(0);
		TicketSelectPaymentActivity select = next(list);
		tapMenuItem(select, R.id.menu_show_tariff_info);
		TariffInfoActivity tariff = next(select);
		TextView description = (TextView) tariff.findViewById(R.id.tariff_info_description);
		waitUntil(() -> description.getText().toString().contains("60 Minuten in Zone 110"));

		// openGroup drains main's queue again, so screens started earlier in this test do not get
		// in the way.
		ProductListActivity empty = openGroup(main, 2);
		TextView noEntries = (TextView) empty.findViewById(R.id.no_entries);
		waitUntil(() -> empty.getString(R.string.no_ticket_templates).equals(noEntries.getText().toString()));
	}

	/** Starts the app and logs anna in on the login screen offered at the first start. */
	static LMMainNavigationActivity loggedIn() throws Exception {
		LMMainNavigationActivity main = startApp();
		// The first start opens the login screen from main, taken here as its next started
		// activity.
		Activity login = next(main);
		((EditText) login.findViewById(R.id.login_name)).setText("anna");
		((EditText) login.findViewById(R.id.login_password)).setText("geheim123");
		login.findViewById(R.id.login_existing_user).performClick();
		// The login screen finishing marks the end of the login; control then goes back to main,
		// where later drawer calls act.
		waitUntil(login::isFinishing);
		backTo(main);
		return main;
	}

	/**
	 * The first purchase is refused while the backend reports unpaid and starts no screen. After
	 * setPaid(true) the same button leads to details and a barcode, and the my-tickets list grows
	 * to six rows.
	 */
	@Test
	public void purchaseIsRefusedUnpaidAndGivesTheTicketWhenPaid() throws Exception {
		LMMainNavigationActivity main = loggedIn();
		ProductListActivity list = openGroup(main, 0);
		shadowOf(templates(list)).performItemClick(0);
		BuyActivity buy = next(list);
		// The buy screen shows the payment method stored for the logged-in account.
		assertEquals(buy.getString(R.string.lvb_lastschrift),
				((TextView) buy.findViewById(R.id.buy_payment_method)).getText().toString());
		((EditText) buy.findViewById(R.id.buy_password)).setText("geheim123");
		buy.findViewById(R.id.buy_purchase_button).performClick();
		waitUntil(() -> "Die Zahlung wurde nicht bestätigt. Es wurde keine Fahrkarte gekauft.".equals(dialogMessage()));
		// peekNextStartedActivity leaves the queue unchanged; null shows the refused purchase
		// opened no further screen.
		assertTrue(shadowOf(buy).peekNextStartedActivity() == null);

		// From here the backend confirms payments, so the next purchase goes through.
		TicketsAccountsEndpoints.of(backend).setPaid(true);
		((EditText) buy.findViewById(R.id.buy_password)).setText("geheim123");
		buy.findViewById(R.id.buy_purchase_button).performClick();
		// A confirmed purchase opens the bought ticket's details.
		TicketDetailsActivity details = next(buy);
		assertEquals("Einzelfahrkarte Leipzig", ((TextView) details.findViewById(R.id.tv_productName)).getText().toString());
		details.findViewById(R.id.btn_showBarcode).performClick();
		BarcodeActivity barcode = next(details);
		// The barcode screen must have rendered an image into its view.
		assertTrue(((ImageView) barcode.findViewById(R.id.iv_barcodeImage)).getDrawable() != null);

		// the device's control code finds the bought ticket, the customer's other tickets come once
		backTo(main);
		openDrawerEntry(main, LMMyTicketsFragment.class);
		waitUntil(() -> { // 4 tickets, the summary and the expired header
			ListView tickets = (ListView) main.findViewById(R.id.my_tickets_list);
			return tickets != null && tickets.getAdapter() != null && tickets.getAdapter().getCount() == 6;
		});
	}

	/**
	 * Without a profile, template 1 leads to code verification: an anonymous customer id is
	 * created, a wrong code is rejected and the pending one accepted. The buy screen then shows
	 * the identified number with provider billing as the anonymous method.
	 */
	@Test
	public void anonymousPurchaseActivatesProviderBillingWithTheTypedCode() throws Exception {
		LMMainNavigationActivity main = startApp();
		ProductListActivity list = openGroup(main, 0);
		shadowOf(templates(list)).performItemClick(1);
		TicketSelectPaymentActivity select = next(list);
		select.findViewById(R.id.ticket_select_payment_without_profile).performClick();

		Intent verifyIntent = nextStarted(select);
		VerifyActivationCodeActivity verify = setup(Robolectric.buildActivity(VerifyActivationCodeActivity.class, verifyIntent));
		// The anonymous customer id exists, with the prefix a-, before the verify screen runs.
		assertTrue(app.getUserProfile().getAnonymousCustomerID().startsWith("a-"));
		((EditText) verify.findViewById(R.id.ticket_verify_code_edit)).setText("000000x");
		// The wrong code's rejection message is asserted at once, without waiting.
		verify.findViewById(R.id.ticket_verify_code_button).performClick();
		assertEquals(verify.getString(R.string.id_2840), dialogMessage());

		// the code of the SMS the billing service sent to the identified number
		String code = app.getUserProfile().getPendingPaymentActivationCode();
		((EditText) verify.findViewById(R.id.ticket_verify_code_edit)).setText(code);
		verify.findViewById(R.id.ticket_verify_code_button).performClick();
		waitUntil(() -> verify.getString(R.string.id_2839).equals(dialogMessage()));
		// Confirming the success dialog finishes the verify screen; its result is handed back to
		// the selection screen, as Robolectric does not route it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(verify::isFinishing);
		returnResult(select, verifyIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());

		// With the activation returned, the selection screen opens BuyActivity.
		BuyActivity buy = next(select);
		assertEquals("491701112233", ((TextView) buy.findViewById(R.id.buy_msisdn)).getText().toString());
		assertEquals("PROVIDER_BILLING", app.getUserProfile().getAnonymousPaymentMethods().get(0).getMethodName());
		buy.findViewById(R.id.buy_purchase_button).performClick();
		// The backend still reports unpaid, so the anonymous purchase is refused with the same
		// message.
		waitUntil(() -> "Die Zahlung wurde nicht bestätigt. Es wurde keine Fahrkarte gekauft.".equals(dialogMessage()));

		// a Tageskarte without an account: the active provider billing goes straight to the purchase
		ProductListActivity days = openGroup(main, 1);
		shadowOf(templates(days)).performItemClick(0);
		TicketSelectPaymentActivity selectDay = next(days);
		// Provider billing is already active for the anonymous customer, so the button starts
		// BuyActivity with no verify step.
		selectDay.findViewById(R.id.ticket_select_payment_without_profile).performClick();
		BuyActivity buyDay = next(selectDay);
		assertEquals("Tageskarte Leipzig", ((TextView) buyDay.findViewById(R.id.tv_productName)).getText().toString());
	}

	/**
	 * The logged-in account configures provider billing from its profile. After verification the
	 * new method is the account's second payment method, and a reload of the profile keeps the
	 * billed number and provider id.
	 */
	@Test
	public void paymentConfigurationFromTheProfileActivatesProviderBilling() throws Exception {
		LMMainNavigationActivity main = loggedIn();
		openDrawerEntry(main, MyProfileFragment.class);
		waitUntil(() -> main.findViewById(R.id.my_profile_provider_billing_overview) != null);
		// A one-element array lets the listener set a flag that the waitUntil lambda can read,
		// since captured locals must be effectively final. The listener is added before the edit
		// screen opens, so the change fired by its load is not missed.
		final boolean[] methodsLoaded = new boolean[1];
		app.getUserProfile().addListener(new UserProfile.UserProfileListener() {
			public void onLoginStateChanged(boolean isLoggedIn) {
			}

			public void onPaymentConfigurationChanged() {
				methodsLoaded[0] = true;
			}
		});
		main.findViewById(R.id.my_profile_provider_billing_overview).performClick();
		PaymentConfigurationEditActivity config = next(main);
		waitUntil(() -> methodsLoaded[0]); // the screen then shows the loaded methods

		config.findViewById(R.id.payment_use_provider_billing).performClick();
		((EditText) config.findViewById(R.id.payment_provider_billing_msisdn)).setText("491765559911");
		config.findViewById(R.id.payment_provider_billing_provider).performClick();
		// Picks the first entry of the provider chooser dialog; the field then shows that
		// provider's name.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals("Telekom", ((TextView) config.findViewById(R.id.payment_provider_billing_provider)).getText().toString());
		config.findViewById(R.id.payment_configuration_save_button).performClick();

		// Saving the configuration opens code verification for the new method.
		VerifyActivationCodeActivity verify = next(config);
		((EditText) verify.findViewById(R.id.ticket_verify_code_edit)).setText(app.getUserProfile().getPendingPaymentActivationCode());
		verify.findViewById(R.id.ticket_verify_code_button).performClick();
		// Unlike the anonymous case, the success message is matched only by its prefix.
		waitUntil(() -> dialogMessage() != null && dialogMessage().startsWith(verify.getString(R.string.id_2839)));
		// Index 1: the new method comes after the one the account already had at index 0.
		PaymentMethod billing = app.getUserProfile().getUserPaymentMethods().get(1);
		assertEquals("PROVIDER_BILLING", billing.getMethodName());
		assertEquals("491765559911", billing.getParam("msisdn"));

		// the billed number is the account's: the profile opened again refreshes and keeps it
		backTo(main);
		// Changing the local user name means seeing the account's name again proves the profile
		// was reloaded from the backend.
		app.getUserProfile().setUserName("veraltet");
		// Switching to home and back opens the profile screen anew, which triggers the refresh.
		openDrawerEntry(main, HomeFragment.class);
		openDrawerEntry(main, MyProfileFragment.class);
		waitUntil(() -> "anna".equals(((TextView) main.findViewById(R.id.my_profile_user_name)).getText().toString()));
		assertEquals("491765559911", app.getUserProfile().getMsisdn());
		assertEquals("1", app.getUserProfile().getProviderId());
	}

	/**
	 * Logged in, the list has five rows: a summary at 0, the valid annual ticket at 1, the expired
	 * header at 2 and two expired tickets at 3 and 4. The test also checks the share dialog and
	 * buy-again.
	 */
	@Test
	public void myTicketsListValidTicketsBeforeTheExpiredOnes() throws Exception {
		LMMainNavigationActivity main = loggedIn();
		openDrawerEntry(main, LMMyTicketsFragment.class);
		ListView list = (ListView) main.findViewById(R.id.my_tickets_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		ListAdapter tickets = list.getAdapter();
		assertEquals("Jahreskarte Leipzig", ((Ticket) tickets.getItem(1)).getName());
		assertTrue(tickets.isEnabled(1));
		assertTrue(tickets.getItemViewType(2) != tickets.getItemViewType(1)); // the expired header
		assertTrue(((Ticket) tickets.getItem(3)).isExpired() && ((Ticket) tickets.getItem(4)).isExpired());
		TextView sales = (TextView) tickets.getView(0, null, list).findViewById(R.id.my_tickets_sales_user);
		// Row 0 is the summary; its sales field shows a zero amount with a comma as decimal
		// separator.
		assertEquals("0,00 €", sales.getText().toString());

		shadowOf(list).performItemClick(1);
		TicketDetailsActivity details = next(main);
		assertEquals("Jahreskarte Leipzig", ((TextView) details.findViewById(R.id.tv_productName)).getText().toString());
		tapMenuItem(details, R.id.action_share);
		// Idles the main looper so the share dialog posted by the menu action is shown before its
		// first option is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(details.getString(R.string.ticket_share_mail),
				ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString());

		// buy again: the ticket's template (its product, 111) opens for the purchase
		tapMenuItem(details, R.id.menu_buyagain);
		BuyActivity again = next(details);
		assertEquals("Tageskarte Leipzig", ((TextView) again.findViewById(R.id.tv_productName)).getText().toString());
	}

	/** The product groups shown in the main navigation. */
	private static void groupsShown(Activity main) throws Exception {
		// The list is looked up anew on each poll, as the fragment may not be attached yet;
		// isShown also requires every ancestor to be visible.
		waitUntil(() -> {
			ListView groups = (ListView) main.findViewById(R.id.lv_productgroups);
			return groups != null && groups.isShown() && groups.getAdapter() != null && groups.getAdapter().getCount() == 3;
		});
	}

	/**
	 * The ticket home event and a view intent with the tickets link both lead to the product
	 * groups.
	 */
	@Test
	public void productGroupsOpenFromTheHomeEventAndFromALink() throws Exception {
		LMMainNavigationActivity main = startApp();
		// the event a home tile would post; handed to this screen only, as the bus is shared with earlier tests' screens
		main.onEvent(new HomeEvent(HomeEvent.TYPE.TICKET));
		groupsShown(main);

		// A second main activity is built from the link, and its own product groups must appear.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("leipzigmobil://tickets"));
		groupsShown(setup(Robolectric.buildActivity(LMMainNavigationActivity.class, link)));
	}

	/**
	 * An anonymous activation left unverified is offered again on the next purchase. Entering the
	 * code reopens verification, and choosing a new method opens the purchase configuration,
	 * filled from the identification.
	 */
	@Test
	public void anUnfinishedActivationIsAskedForOnTheNextPurchase() throws Exception {
		ProductListActivity list = openGroup(startApp(), 0);
		shadowOf(templates(list)).performItemClick(1);
		TicketSelectPaymentActivity select = next(list);
		select.findViewById(R.id.ticket_select_payment_without_profile).performClick();
		// The verify screen is only started, not run, so the activation stays pending.
		assertEquals(VerifyActivationCodeActivity.class.getName(), nextStarted(select).getComponent().getClassName());
		// the code is not typed: the next purchase asks what to do with the pending activation
		int[] choices = { R.id.payment_activation_enter_code, R.id.payment_activation_new };
		Class<?>[] opened = { VerifyActivationCodeActivity.class, PaymentConfigurationForPurchaseActivity.class };
		Intent intent = null;
		// Each pass taps again and picks one radio option. Only the last pass's intent, for the
		// purchase configuration, is kept for the setup below.
		for (int i = 0; i < choices.length; i++) {
			// The dialog from before the tap is remembered so the wait ends on a new dialog, not
			// on the previous pass's.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			select.findViewById(R.id.ticket_select_payment_without_profile).performClick();
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(View.GONE, ask.findViewById(R.id.payment_activation_discard).getVisibility()); // no method yet
			((RadioGroup) ask.findViewById(R.id.payment_activation_radio_group)).check(choices[i]);
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// nextStarted consumes the intent, so the next pass sees only its own start.
			intent = nextStarted(select);
			assertEquals(opened[i].getName(), intent.getComponent().getClassName());
		}
		// a new method from the identification: its number and its operator's provider (kept by id)
		PaymentConfigurationForPurchaseActivity config = setup(Robolectric.buildActivity(PaymentConfigurationForPurchaseActivity.class, intent));
		TextView provider = (TextView) config.findViewById(R.id.payment_provider_billing_provider);
		waitUntil(() -> "Vodafone".equals(provider.getText().toString()));
		assertEquals("491701112233", ((TextView) config.findViewById(R.id.payment_provider_billing_msisdn)).getText().toString());
	}

	/**
	 * Logged in, template 1 goes straight to BuyActivity. The hint's terms and privacy links open
	 * pages with their text, and the paid purchase of this ticket opens details and then the
	 * discount screen with the amount.
	 */
	@Test
	public void buyScreenLinksTermsAndPrivacyAndADiscountedTicketOpensTheDiscountScreen() throws Exception {
		LMMainNavigationActivity main = loggedIn();
		ProductListActivity list = openGroup(main, 0);
		shadowOf(templates(list)).performItemClick(1);
		BuyActivity buy = next(list);
		WebView hint = (WebView) buy.findViewById(R.id.buy_hint_text);
		String[] links = { "http://www.shop.example/agb", "http://www.shop.example/privacy" };
		String[] texts = { "Beförderungsbedingungen", "Datenschutz" };
		for (int i = 0; i < links.length; i++) {
			// Calls the hint's WebViewClient as the WebView would on a tapped link; a
			// JSONWebViewActivity must start for it.
			shadowOf(hint).getWebViewClient().shouldOverrideUrlLoading(hint, links[i]);
			JSONWebViewActivity page = next(buy);
			WebView contents = (WebView) page.findViewById(R.id.webview_contents);
			// The page content is loaded through loadDataWithBaseURL after the screen starts; the
			// wait polls the shadow's last such call.
			waitUntil(() -> shadowOf(contents).getLastLoadDataWithBaseURL() != null);
			assertTrue(shadowOf(contents).getLastLoadDataWithBaseURL().data.contains(texts[i]));
		}

		TicketsAccountsEndpoints.of(backend).setPaid(true);
		((EditText) buy.findViewById(R.id.buy_password)).setText("geheim123");
		buy.findViewById(R.id.buy_purchase_button).performClick();
		TicketDetailsActivity details = next(buy);
		// The details screen starts the discount screen at once for this ticket.
		DiscountActivity discount = next(details);
		assertEquals(discount.getString(R.string.id_3067, "1,50 €"),
				((TextView) discount.findViewById(R.id.discount_info)).getText().toString());
	}

	/**
	 * A wrong stored password makes the ticket update fail after the login has already loaded the
	 * tickets.
	 */
	@Test
	public void myTicketsShowTheCachedListWhenTheUpdateFailsAndTheSharingAndTaxiPages() throws Exception {
		LMMainNavigationActivity main = loggedIn(); // the login loads and keeps the tickets
		app.getUserProfile().setPassword("veraltet");
		openDrawerEntry(main, LMMyTicketsFragment.class);
		ListView list = (ListView) main.findViewById(R.id.my_tickets_list);
		// The error dialog marks the failed update as done, so the five rows read next are the
		// kept list.
		waitUntil(() -> dialogMessage() != null);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Jahreskarte Leipzig", ((Ticket) list.getAdapter().getItem(1)).getName());

		ViewPager pages = (ViewPager) main.findViewById(R.id.tickets_pager);
		Class<?>[] shown = { de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoBookingsFragment.class,
				de.ixrolor.leipzigmobil.ui.nextbike.NextBikeBookingsFragment.class,
				de.ixrolor.leipzigmobil.taxi.search.TaxiHistoryFragment.class };
		// Page 0 is the tickets list; pages 1 to 3 are checked in order. Idling the main looper
		// after each page switch runs the pending fragment work, and the fragment returned by
		// getItem must then have a view.
		for (int i = 0; i < shown.length; i++) {
			pages.setCurrentItem(i + 1);
			shadowOf(Looper.getMainLooper()).idle();
			android.support.v4.app.Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(i + 1);
			assertTrue(shown[i].isInstance(page) && page.getView() != null);
		}
	}
}
