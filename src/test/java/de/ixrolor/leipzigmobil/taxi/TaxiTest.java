/*
 * Exercises the taxi feature against the dispatch's fixed answers: partners containing
 * "Genossenschaft", price "ca. 11,40 €", order 4701 with service id LE-4701. Most tests start the
 * app through splash and region setup, which stores the main navigation in a field. They may then
 * log in and open the taxi search with an intent shaped like a connection's taxi request. From
 * there the helpers chain into a price search, which must come before booking, and a booking whose
 * started intent feeds the order-tracking, history and my-tickets checks. The remaining tests
 * cover the drawer entry, the login path for the bookings button, the taxi-stand bubble on the map
 * and a recreated search screen.
 */
package de.ixrolor.leipzigmobil.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.taxi.search.TaxiBookMapActivity;
import de.ixrolor.leipzigmobil.taxi.search.TaxiHistoryActivity;
import de.ixrolor.leipzigmobil.taxi.search.TaxiSearchFragment;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.LMSetupRegionActivity;
import de.ixrolor.leipzigmobil.ui.fragment.LMMyTicketsFragment;
import de.ixrolor.leipzigmobil.ui.taxi.TaxiSearchActivity;
import de.ixrolor.ui.SplashScreen;
import de.ixrolor.ui.fragments.SearchMapFragment;
import de.tormetra.tafdroid.MD5;
import server.LoginTask;

/** Taxi: search and price, booking, order tracking, history, taxi stands (issue 14). */
public class TaxiTest extends AppTestBase {

	/**
	 * Set only by startApp; logIn and searchFromConnection use it as their context, so startApp or
	 * openTaxiFromDrawer must run first.
	 */
	private LMMainNavigationActivity main;

	private void startApp() throws Exception {
		Activity splash = setup(Robolectric.buildActivity(SplashScreen.class));
		LMSetupRegionActivity setup = next(splash);
		main = next(setup);
		// This consumes the intro's start so that later next calls see the activity opened after
		// it.
		nextStarted(main); // the app intro of the first start
	}

	/** Logs the user in through the backend's user profiles, as LoginFragment does (the password's MD5). */
	private void logIn(String loginName) throws Exception {
		// The password is hashed with MD5.getNoHash, which is the form the profile stores and the
		// backend checks.
		String password = MD5.getNoHash("geheim123");
		new LoginTask(main, loginName, password) {
			@Override
			protected void onPostExecute(Void result) {
				// The task's own post-execute runs first; only then does the profile take over the
				// response and the hashed password.
				super.onPostExecute(result);
				app.getUserProfile().login(serverRequest.getResponse());
				app.getUserProfile().setPassword(password);
			}
		}.execute();
		// The task runs asynchronously, so the test polls until the profile reports a login.
		waitUntil(() -> app.getUserProfile().isLoggedIn());
	}

	private static SearchPoi poi(String name, double lat, double lon) {
		SearchPoi poi = new SearchPoi();
		poi.setName(name);
		poi.setLatitude(lat);
		poi.setLongitude(lon);
		// Every place built here is an address; the taxi-stand test changes the type afterwards.
		poi.setPoiType("ADDRESS");
		return poi;
	}

	/** The taxi search as a connection's "book a taxi" opens it: route, time and price preset. */
	private TaxiSearchActivity searchFromConnection() throws Exception {
		Intent intent = new Intent(main, TaxiSearchActivity.class);
		intent.putExtra("start", poi("Hauptbahnhof", 51.3455, 12.3820));
		intent.putExtra("target", poi("Connewitz Kreuz", 51.3120, 12.3880));
		// The trip starts one hour ahead: 3600000 ms.
		intent.putExtra("startDate", System.currentTimeMillis() + 3600000L);
		ConnectionObject connection = new ConnectionObject();
		// This preset is shown as "Preis: 12,00 €" until a price search replaces it.
		connection.setTicketPrice("12,00 €");
		intent.putExtra("price", connection);
		TaxiSearchActivity search = setup(Robolectric.buildActivity(TaxiSearchActivity.class, intent));
		// The partner text appears only once the dispatch has answered, so this wait also means
		// the screen is ready.
		waitUntil(() -> text(search, R.id.partnerText).contains("Genossenschaft"));
		return search;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String lastMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert dialog has been shown yet.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Searches with name and phone and waits for the dispatch's price. */
	private void searchPrice(TaxiSearchActivity search) throws Exception {
		type(search, R.id.lm_user_name, "Erika Mustermann");
		type(search, R.id.lm_user_phone, "0341 1234567");
		search.findViewById(R.id.search_action).performClick();
		// The preset price has no "ca."; it shows up only after the dispatch sends its estimate.
		waitUntil(() -> text(search, R.id.price).contains("ca."));
	}

	/** Books the searched trip with a note and returns the order screen's intent. */
	private Intent book(TaxiSearchActivity search, String note) throws Exception {
		// Booking first opens a note dialog. Its view is the note field, and its positive button
		// sends the order and starts the order screen.
		search.findViewById(R.id.lm_book_action).performClick();
		AlertDialog noteDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(noteDialog).getView()).setText(note);
		noteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return nextStarted(search);
	}

	/** The drawer's taxi entry: the taxi search with the dispatch's partners. */
	private void openTaxiFromDrawer() throws Exception {
		startApp();
		openDrawerEntry(main, TaxiSearchFragment.class);
		// Both conditions are needed: the fragment in the content frame and its partner list,
		// which loads later.
		waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TaxiSearchFragment
				&& text(main, R.id.partnerText).contains("Taxi-Genossenschaft Leipzig eG, Funktaxi Leipzig-Süd"));
	}

	@Test
	public void searchShowsTheDispatchsPriceAndPickupTime() throws Exception {
		openTaxiFromDrawer();

		TaxiSearchActivity search = searchFromConnection();
		assertEquals("Preis: 12,00 €", text(search, R.id.price));
		// The equipment frame opens a chooser dialog, which appears only after the main looper is
		// idled.
		search.findViewById(R.id.lm_taxi_equipment_frame).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog equipment = ShadowAlertDialog.getLatestAlertDialog();
		ListView features = (ListView) equipment.findViewById(R.id.listView);
		// The chooser offers four features, and index 1 is the large taxi checked below.
		assertEquals(4, features.getAdapter().getCount());
		shadowOf(features).performItemClick(1); // Großraumtaxi
		equipment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Großraumtaxi (bis 8 Personen)", text(search, R.id.lm_taxi_equipment));

		searchPrice(search);
		// 3,77 km from the main station to Connewitz: 3,90 € + 2,00 € per km
		assertEquals("Preis: ca. 11,40 €", text(search, R.id.price));
		// The pickup time must follow the day.month.year hour:minute pattern.
		assertTrue(text(search, R.id.pickUpTime).matches("Abholzeit: \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
	}

	@Test
	public void bookingSendsTheOrderAndOpensItsMap() throws Exception {
		startApp();
		logIn("anna");
		TaxiSearchActivity search = searchFromConnection();
		// Once logged in, the search takes the phone number from the profile, so no number is
		// typed here.
		assertEquals("491701234567", text(search, R.id.lm_user_phone));
		searchPrice(search);

		Intent order = book(search, "Bitte am Westeingang");
		assertEquals(TaxiBookMapActivity.class.getName(), order.getComponent().getClassName());
		// The order screen gets both ids, the message id and the price text straight from the
		// booking.
		assertEquals("4701", order.getStringExtra("orderId"));
		assertEquals("LE-4701", order.getStringExtra("serviceOrderId"));
		assertEquals(2, order.getIntExtra("messageId", 0));
		assertEquals("ca. 11,40 €", order.getStringExtra("priceText"));
	}

	@Test
	public void aDispatchCustomerSignsInOnTheLoginScreenAndOthersCannotBook() throws Exception {
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		openTaxiFromDrawer();
		// Pressed while logged out, the bookings button opens the login screen first.
		main.findViewById(R.id.lm_taxi_bookings).performClick();
		Activity login = next(main);
		type(login, R.id.login_name, "anna");
		type(login, R.id.login_password, "geheim123");
		login.findViewById(R.id.login_existing_user).performClick();
		// The login screen finishes itself after a successful login; its result is then passed
		// back to main by hand, as it would be when the screen finishes.
		waitUntil(login::isFinishing);
		returnResult(main, login.getIntent(), shadowOf(login).getResultCode(), null);
		TaxiHistoryActivity history = next(main);
		// The new customer has no orders yet, so the history shows its empty toast.
		waitUntil(() -> history.getString(R.string.noHistory).equals(ShadowToast.getTextOfLatestToast()));

		// The dispatch takes the signed-in customer's order ...
		TaxiSearchActivity search = searchFromConnection();
		searchPrice(search);
		assertEquals("4701", book(search, "").getStringExtra("orderId"));

		// ... but not one of an account it does not serve.
		logIn("bernd");
		TaxiSearchActivity other = searchFromConnection();
		searchPrice(other);
		other.findViewById(R.id.lm_book_action).performClick();
		// This confirms the note dialog with an empty note.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> other.getString(R.string.id_051).equals(ShadowToast.getTextOfLatestToast()));
		// A rejected booking shows the toast and starts no order screen.
		assertEquals(null, shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void trackingShowsTheOrderStateTaxiAndAllowsMessageAndCancel() throws Exception {
		startApp();
		logIn("anna");
		TaxiSearchActivity search = searchFromConnection();
		searchPrice(search);
		// The tracking screen is built from the exact intent that the booking started.
		TaxiBookMapActivity map = setup(Robolectric.buildActivity(TaxiBookMapActivity.class, book(search, "")));

		// the order screen polls at once (twice); the dispatch moves the order on with each poll
		waitUntil(() -> text(map, R.id.taxiStatusValue).matches("Auftrag angenommen|Taxi vermittelt")
				&& map.findViewById(R.id.cancelTaxi).isEnabled());
		assertFalse(map.findViewById(R.id.sendMessage).isEnabled());
		assertEquals("LE-4701", text(map, R.id.taxiIdValue));
		assertEquals("Connewitz Kreuz", text(map, R.id.taxiTargetValue));
		assertEquals("ca. 11,40 €", text(map, R.id.taxiPriceValue));

		// Advancing the main looper by five seconds lets the next status poll run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitUntil(() -> text(map, R.id.taxiStatusValue).matches("Taxi auf der Anfahrt|Taxi ist vor Ort")
				&& map.findViewById(R.id.sendMessage).isEnabled());
		assertEquals("L-TX 301", text(map, R.id.taxiNumberValue));
		// The arrival text is either minutes or a note that the taxi is waiting, depending on the
		// state the poll reached.
		assertTrue(text(map, R.id.taxiArrivalValue).matches("ca\\. \\d+ Min\\.|Das Taxi wartet\\."));

		map.findViewById(R.id.sendMessage).performClick();
		AlertDialog messageDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(messageDialog).getView()).setText("Ich warte am Taxistand.");
		messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> map.findViewById(R.id.cancelTaxi).isEnabled()); // the message task has ended
		// No toast at all may have appeared for the message to count as sent.
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		map.findViewById(R.id.cancelTaxi).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the cancel leads to the history screen, and the cancel toast follows.
		assertEquals(TaxiHistoryActivity.class.getName(), nextStarted(map).getComponent().getClassName());
		waitUntil(() -> map.getString(R.string.id_057).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void historyListsTheUsersOrdersAndOpensTheirTracking() throws Exception {
		startApp();
		logIn("anna");
		TaxiSearchActivity search = searchFromConnection();
		searchPrice(search);
		book(search, "");
		// This consumes the order screen's start so that next(search) below returns the history.
		shadowOf(search).getNextStartedActivity();

		search.findViewById(R.id.lm_taxi_bookings).performClick();
		TaxiHistoryActivity history = next(search);
		ListView list = (ListView) history.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The main looper is idled so that the list lays out its first row before getChildAt reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		String row = ((TextView) list.getChildAt(0).findViewById(R.id.itemHistory)).getText().toString();
		assertTrue(row, row.contains("ca. 11,40 €") && row.contains("LE-4701") && row.contains("Auftrag angenommen"));

		// Clicking the row must open tracking for the same order.
		shadowOf(list).performItemClick(0);
		TaxiBookMapActivity map = next(history);
		assertEquals("4701", map.getIntent().getStringExtra("orderId"));
		waitUntil(() -> text(map, R.id.taxiStatusValue).matches("Auftrag angenommen|Taxi vermittelt"));
		assertEquals("LE-4701", text(map, R.id.taxiIdValue));
	}

	@Test
	public void myTicketsTaxiTabShowsTheBookingsOnceTheUserHasLoggedIn() throws Exception {
		startApp();
		openDrawerEntry(main, LMMyTicketsFragment.class);
		ViewPager pages = (ViewPager) main.findViewById(R.id.tickets_pager);
		pages.setCurrentItem(3); // the taxi bookings
		shadowOf(Looper.getMainLooper()).idle();
		// The tab's view is reached through the pager adapter's fragment at the same index.
		View tab = ((FragmentPagerAdapter) pages.getAdapter()).getItem(3).getView();
		ListView list = (ListView) tab.findViewById(R.id.listView);
		TextView prompt = (TextView) tab.findViewById(R.id.no_entries);
		assertEquals(View.GONE, list.getVisibility()); // logged out: the prompt to log in instead
		assertEquals(main.getString(R.string.my_book_taxi), prompt.getText().toString());

		// logged in, the user books a taxi and comes back to the tab
		logIn("anna");
		TaxiSearchActivity search = searchFromConnection();
		searchPrice(search);
		book(search, "");
		// Coming back to main is what lets the tab reload and show the new booking.
		backTo(main);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("the bookings list shows", View.VISIBLE, list.getVisibility());
		assertEquals("the log-in prompt is gone", View.GONE, prompt.getVisibility());
		// The row is built through the adapter rather than read from a laid-out child.
		String row = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.itemHistory)).getText().toString();
		assertTrue(row, row.contains("LE-4701") && row.contains("Auftrag angenommen"));
	}

	@Test
	public void bookingAsksForNameAndPhoneLoginAndAFreshSearch() throws Exception {
		startApp();
		TaxiSearchActivity search = searchFromConnection(); // price and time preset, not logged in

		search.findViewById(R.id.search_action).performClick();
		// Searching without a name or phone is refused with a message dialog.
		assertEquals(search.getString(R.string.taxi_search_no_username_selected), lastMessage());
		search.findViewById(R.id.lm_book_action).performClick();
		// Booking on the preset price alone, with no search done, is refused as well.
		assertEquals(search.getString(R.string.id_10185), lastMessage());

		// a changed customer voids the preset price: nothing is booked before a new search
		type(search, R.id.lm_user_name, "Erika Mustermann");
		type(search, R.id.lm_user_phone, "0341 1234567");
		assertEquals("Preis: -", text(search, R.id.price));
		search.findViewById(R.id.lm_book_action).performClick();
		assertEquals(search.getString(R.string.id_10185), lastMessage());

		searchPrice(search);
		search.findViewById(R.id.lm_book_action).performClick();
		// After a fresh search the user is still logged out, which brings a different refusal.
		assertEquals(search.getString(R.string.id_10193), lastMessage());
	}

	@Test
	public void taxiStandShowsTaxisNearbyAndStartsTheSearchThere() throws Exception {
		openTaxiFromDrawer();
		// The map menu item starts a separate map activity, which holds the search map fragment.
		tapMenuItem(main, R.id.menu_show_map);
		Activity mapActivity = next(main);
		SearchMapFragment map = null;
		for (Fragment fragment : ((FragmentActivity) mapActivity).getSupportFragmentManager().getFragments()) {
			// The loop keeps the last search map fragment it finds; map stays null if there is
			// none.
			map = fragment instanceof SearchMapFragment ? (SearchMapFragment) fragment : map;
		}
		// the taxi stand as the search module lists it, marked as the map marks POIs
		SearchPoi stand = poi("Taxistand Hauptbahnhof", 51.3455, 12.3820);
		stand.setPoiType("TAXI");
		// createMarker is fetched by reflection and made accessible so that a marker can be built
		// for the stand exactly as the map builds one.
		Method createMarker = SearchMapFragment.class.getDeclaredMethod("createMarker", ISearchResult.class);
		createMarker.setAccessible(true);
		Marker marker = (Marker) createMarker.invoke(map, stand);
		marker.setIcon(main.getResources().getDrawable(R.drawable.pin_start)); // POI images are not loaded here
		marker.showInfoWindow();
		View bubble = marker.getInfoWindow().getView();
		// the main station's stand and Augustusplatz lie within 1 km: 6 + 3 taxis
		waitUntil(() -> ((TextView) bubble.findViewById(R.id.bubble_info)).getText().toString().equals("Taxis in der Nähe: 9"));

		// The stand's second bubble button opens the taxi search with the stand as the start.
		bubble.findViewById(R.id.bubble_button2).performClick();
		TaxiSearchActivity search = next(mapActivity);
		waitUntil(() -> text(search, R.id.partnerText).contains("Genossenschaft"));
		assertEquals("Taxistand Hauptbahnhof", text(search, R.id.lm_taxi_start));
		// without a destination the dispatch names no price
		type(search, R.id.lm_user_name, "Erika Mustermann");
		type(search, R.id.lm_user_phone, "0341 1234567");
		search.findViewById(R.id.search_action).performClick();
		// With no destination, the price line falls back to the taximeter text.
		waitUntil(() -> text(search, R.id.price).equals("Preis: Preis nach Taxameter"));

		// a place picked in that map instead comes back to the taxi search as a station
		Intent picked = new Intent().putExtra("station", new ConnectionPoint("Markt", 51.3404, 12.3747));
		// The map's result is handed to main with a place as a station, and main must keep showing
		// the taxi search.
		returnResult(main, mapActivity.getIntent(), Activity.RESULT_OK, picked);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TaxiSearchFragment);
	}

	@Test
	public void turningTheDeviceKeepsTheTaxiSearchOpen() throws Exception {
		startApp();
		// This builds the search screen directly, with no extras, so the rotation is checked
		// without a preset route.
		ActivityController<TaxiSearchActivity> controller = Robolectric.buildActivity(TaxiSearchActivity.class,
				new Intent(main, TaxiSearchActivity.class));
		setup(controller);
		waitUntil(() -> text(controller.get(), R.id.partnerText).contains("Genossenschaft"));

		// Recreating the controller's activity stands in for turning the device, and the looper is
		// idled so the new instance can finish setting up.
		controller.recreate(); // the device is turned
		shadowOf(Looper.getMainLooper()).idle();
		TaxiSearchActivity search = controller.get();
		// After recreation, the search fragment must be back in its slot, its partners reloaded
		// and the search button visible.
		assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.taxi_search_fragment) instanceof TaxiSearchFragment);
		waitUntil(() -> text(search, R.id.partnerText).contains("Genossenschaft"));
		assertTrue(search.findViewById(R.id.search_action).isShown());
	}
}
