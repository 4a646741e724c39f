package de.ixrolor.leipzigmobil.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.teilauto.search.TeilAutoSearchFragment;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.LMSearchMapActivity;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoAvailableCarsActivity;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoBookActivity;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoBookingsActivity;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoSettingsActivity;
import de.ixrolor.ui.SplashScreen;
import de.ixrolor.ui.departure.PlaceMapTest;

public class CarSharingTest extends SharingTestBase {

	/** Picks the list entry whose text holds the name, in the latest dialog's list. */
	static void pickInDialog(int listId, String name) throws Exception {
		// Polls for up to 15 seconds. While no dialog shows, or its list has no adapter, the loop
		// does not run and the poll returns false.
		try {
			waitUntil(() -> { // the list may be filled after the dialog shows
				Dialog dialog = ShadowDialog.getLatestDialog();
				ListView list = dialog != null && dialog.isShowing() ? (ListView) dialog.findViewById(listId) : null;
				ListAdapter adapter = list != null ? list.getAdapter() : null;
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					android.view.View row = adapter.getView(i, null, list);
					// The match uses contains, not equals: the first row whose flattened text
					// holds the name is clicked, so a short station name also matches a longer
					// one.
					if (rowText(row).contains(name)) {
						list.performItemClick(row, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			});
		} catch (AssertionError timedOut) {
			// The timeout's generic message is replaced by one that names the entry that was not
			// found.
			throw new AssertionError(name + " not offered");
		}
	}

	/**
	 * Flattens a view tree depth-first. Each TextView, buttons included, adds its text and a '|';
	 * each group adds its children in order; any other view adds nothing. A row with the texts A
	 * and 2 gives "A|2|".
	 */
	static String rowText(android.view.View row) {
		StringBuilder sb = new StringBuilder();
		if (row instanceof TextView) {
			sb.append(((TextView) row).getText()).append('|');
		} else if (row instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) {
				sb.append(rowText(((android.view.ViewGroup) row).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The search as the user runs it from the drawer (city, station), up to the list of free cars. */
	TeilAutoAvailableCarsActivity searchCars(LMMainNavigationActivity main, String stationName) throws Exception {
		return search(main, searchForm(main), stationName);
	}

	TeilAutoSearchFragment searchForm(LMMainNavigationActivity main) throws Exception {
		TeilAutoSearchFragment search = openFromDrawer(main, R.string.id_001, TeilAutoSearchFragment.class);
		TextView classes = (TextView) search.getView().findViewById(R.id.lm_teilauto_category);
		// Waits until the category field has been filled, so the form is not used before that text
		// arrives.
		waitUntil(() -> classes.getText().toString().contains("Transporter"));
		return search;
	}

	TeilAutoAvailableCarsActivity search(LMMainNavigationActivity main, TeilAutoSearchFragment search, String stationName) throws Exception {
		// No place chosen yet: the code's own message.
		click(search.getView(), R.id.lm_search_action);
		// Expects the no-place message, so the form passed in must have no place chosen yet.
		waitForToast(main.getString(R.string.id_044));

		click(search.getView(), R.id.lm_teilauto_city_frame);
		pickInDialog(R.id.teilauto_city_dialog_city_list, "Leipzig");
		click(search.getView(), R.id.lm_teilauto_station_frame);
		pickInDialog(R.id.teilauto_station_dialog_station_list, stationName);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView station = (TextView) search.getView().findViewById(R.id.lm_teilauto_station);
		// pickInDialog matches by part of the name, but here the station field must equal the
		// given name exactly.
		waitUntil(() -> stationName.equals(station.getText().toString()));

		click(search.getView(), R.id.lm_search_action);
		// The free-cars screen is started by the main screen that hosts the form, so next follows
		// main.
		return next(main);
	}

	static String listText(ListView list) {
		String shown = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built afresh with getView and joined in list order with no separator
			// between rows, so each row's last '|' divides them.
			shown += rowText(list.getAdapter().getView(i, null, list));
		}
		return shown;
	}

	@Test
	public void searchFromTheDrawerListsTheFreeCarsOfTheChosenStation() throws Exception {
		TeilAutoAvailableCarsActivity cars = searchCars(mainNavigation(), "Hauptbahnhof Ostseite");

		String shown = listText((ListView) cars.findViewById(R.id.listView));
		assertTrue(shown, shown.contains("Hauptbahnhof Ostseite") && shown.contains("VW up!") && shown.contains("Skoda Octavia Combi"));
		// That car stands at another station, so it must not appear here.
		assertTrue(shown, !shown.contains("Renault Zoe"));
		assertTrue(shown, shown.contains("5,00 €")); // VW up! for the default two hours
	}

	@Test
	public void aCarSharingPlacePickedOnTheMapIsTheSearchedStation() throws Exception {
		LMMainNavigationActivity main = mainNavigation();
		TeilAutoSearchFragment search = searchForm(main);
		tapMenuItem(main, R.id.menu_show_map);
		LMSearchMapActivity mapScreen = next(main);
		MapView map = PlaceMapTest.mapView(mapScreen);
		map.getController().setCenter(new GeoPoint(51.3400, 12.3800));
		PlaceMapTest.zoomTo(map, 15);
		// The centre and zoom put the place in view; its name shows only after some looper time,
		// hence the wait.
		waitUntil(() -> PlaceMapTest.names(map).contains("teilAuto Augustusplatz"));
		// Tapping the marker gives its bubble, whose second button picks the place and finishes
		// the map screen at once.
		PlaceMapTest.tap(map, "teilAuto Augustusplatz").findViewById(R.id.bubble_button2).performClick();
		assertTrue(mapScreen.isFinishing());

		// The result intent carries the picked place back to the form, which then shows it as the
		// station.
		returnResult(main, mapScreen.getIntent(), shadowOf(mapScreen).getResultCode(), shadowOf(mapScreen).getResultIntent());
		TextView station = (TextView) search.getView().findViewById(R.id.lm_teilauto_station);
		assertEquals("teilAuto Augustusplatz", station.getText().toString());
		click(search.getView(), R.id.lm_search_action);
		TeilAutoAvailableCarsActivity cars = next(main);
		String shown = listText((ListView) cars.findViewById(R.id.listView));
		assertTrue(shown, shown.contains("Augustusplatz") && shown.contains("Renault Zoe") && !shown.contains("VW up!"));
	}

	@Test
	public void aChosenCarIsBookedAndTheBookingsOpen() throws Exception {
		login("anna", "geheim123");
		LMMainNavigationActivity main = mainNavigation();
		TeilAutoAvailableCarsActivity cars = searchCars(main, "Augustusplatz");
		ListView list = (ListView) cars.findViewById(R.id.listView);
		int zoe = 1; // station row, then its car
		list.performItemClick(list.getAdapter().getView(zoe, null, list), zoe, 0);
		// The booking screen is started by the free-cars screen, not by main, so next follows
		// cars.
		TeilAutoBookActivity book = next(cars);
		assertEquals("L-TA 103", ((TextView) book.findViewById(R.id.lm_teilauto_licenseplate)).getText().toString());

		click(book.findViewById(android.R.id.content), R.id.lm_teilauto_book);
		waitForToast(main.getString(R.string.id_086));
		// A successful booking finishes the screen with RESULT_OK.
		assertTrue(book.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());

		// The result goes up the chain, and the bookings open with the new booking.
		returnResult(cars, book.getIntent(), Activity.RESULT_OK, null);
		// The free-cars screen finishes on receiving OK, so its result is handed on to main in
		// turn.
		assertTrue(cars.isFinishing());
		returnResult(main, cars.getIntent(), shadowOf(cars).getResultCode(), null);
		TeilAutoBookingsActivity bookings = next(main);
		ListView rows = (ListView) bookings.findViewById(R.id.listView);
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		String shown = listText(rows);
		// 6,00 € is the price shown for that car over the default two hours.
		assertTrue(shown, shown.contains("Renault Zoe") && shown.contains("L-TA 103") && shown.contains("6,00 €"));
	}

	@Test
	public void aBookingWithoutLoginOpensTheLoginAndGoesOnAfterIt() throws Exception {
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		LMMainNavigationActivity main = mainNavigation();
		TeilAutoAvailableCarsActivity cars = searchCars(main, "Augustusplatz");
		ListView list = (ListView) cars.findViewById(R.id.listView);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		TeilAutoBookActivity book = next(cars);
		click(book.findViewById(android.R.id.content), R.id.lm_teilauto_book);

		// While signed out, the booking screen itself starts the login. setup builds the login
		// from that intent and registers it, and returnResult hands the result to the booking
		// screen, which then books without another tap.
		Intent loginIntent = nextStarted(book);
		Activity login = setup(org.robolectric.Robolectric.buildActivity(de.ixrolor.leipzigmobil.ui.LMLoginActivity.class, loginIntent));
		((EditText) login.findViewById(R.id.login_name)).setText("anna");
		((EditText) login.findViewById(R.id.login_password)).setText("geheim123");
		click(login.findViewById(android.R.id.content), R.id.login_existing_user);
		waitUntil(login::isFinishing);
		returnResult(book, loginIntent, shadowOf(login).getResultCode(), null);
		waitForToast(main.getString(R.string.id_086));
		assertTrue(book.isFinishing());
	}

	/** Anna has booked a car for tomorrow from 10:00 to 12:00 and opens her bookings from the search form. */
	TeilAutoBookingsActivity myBookingsWithTomorrowsBooking(LocalDate tomorrow) throws Exception {
		login("anna", "geheim123");
		LMMainNavigationActivity main = mainNavigation();
		// The booking is made through the REST client before the screen opens, with begin and end
		// given as the date's ISO form followed by the time, so the list shows it as its single
		// row.
		app.rest().individualTransport().teilAutoBook(new JSONObject("{\"begin\":\"" + tomorrow + "+10:00\",\"end\":\"" + tomorrow
				+ "+12:00\",\"carTransfer\":{\"vehicleUID\":2}}"));
		TeilAutoSearchFragment search = openFromDrawer(main, R.string.id_001, TeilAutoSearchFragment.class);
		click(search.getView(), R.id.lm_teilauto_bookings);
		TeilAutoBookingsActivity bookings = next(main);
		ListView rows = (ListView) bookings.findViewById(R.id.listView);
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		return bookings;
	}

	@Test
	public void aBookingIsChangedAndCancelledInMyBookings() throws Exception {
		TeilAutoBookingsActivity bookings = myBookingsWithTomorrowsBooking(LocalDate.now().plusDays(1));
		ListView rows = (ListView) bookings.findViewById(R.id.listView);
		// 7,00 € for the two hours from 10:00 to 12:00 gives 3,50 € an hour. Moving the end to
		// 14:00 below makes four hours, that is 14,00 €.
		assertTrue(listText(rows), listText(rows).contains("Skoda Octavia Combi") && listText(rows).contains("7,00 €"));

		// Change: the end moves to 14:00.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		android.support.v7.app.AlertDialog detail = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		detail.findViewById(R.id.dialog_booking_detail_time_end).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(14, 0);
		// The picker's positive button only takes the time into the detail dialog; the detail's
		// positive button is what sends the change.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		detail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(bookings.getString(R.string.id_082));
		waitUntil(() -> listText(rows).contains("14,00 €")); // four hours now

		// Cancel: the booking is gone.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// In the detail dialog the negative button cancels the booking itself, and this message
		// confirms it.
		waitForToast(bookings.getString(R.string.id_057));
		waitUntil(() -> rows.getVisibility() == View.GONE);
		assertEquals(0, ((JSONArray) new JSONArray(app.rest().individualTransport().teilAutoBookings().getResponse())).length());
	}

	@Test
	public void aChangeOfMyBookingIsCheckedAndOnlySavedOnConfirm() throws Exception {
		// One day after now keeps the booking in the future on whatever day the test runs;
		// LocalDate.now uses the default time zone.
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		TeilAutoBookingsActivity bookings = myBookingsWithTomorrowsBooking(tomorrow);
		ListView rows = (ListView) bookings.findViewById(R.id.listView);

		// The begin moves a day on, then the end to 14:00: the begin date keeps its picked day.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		android.support.v7.app.AlertDialog detail = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		TextView dateBegin = (TextView) detail.findViewById(R.id.dialog_booking_detail_date_start);
		TextView timeEnd = (TextView) detail.findViewById(R.id.dialog_booking_detail_time_end);
		String shownBegin = dateBegin.getText().toString();
		String shownEnd = timeEnd.getText().toString();
		dateBegin.performClick();
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate later = tomorrow.plusDays(1);
		// DatePickerDialog counts months from 0 and LocalDate from 1, hence the minus one.
		datePicker.updateDate(later.getYear(), later.getMonthValue() - 1, later.getDayOfMonth());
		datePicker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The picker's value reaches the detail's text only after the main looper has run.
		shadowOf(Looper.getMainLooper()).idle(); // the picker hands its value on
		String pickedBegin = dateBegin.getText().toString();
		timeEnd.performClick();
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		timePicker.updateTime(14, 0);
		timePicker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Picking the end time must not reset the begin date that was just picked.
		assertEquals(pickedBegin, dateBegin.getText().toString());

		// Cancelled: the dialog opens again with the booked times.
		detail.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the neutral button dropped the edits, reopening the row builds the dialog again
		// from the booked times.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		detail = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(shownBegin, ((TextView) detail.findViewById(R.id.dialog_booking_detail_date_start)).getText().toString());
		assertEquals(shownEnd, ((TextView) detail.findViewById(R.id.dialog_booking_detail_time_end)).getText().toString());

		// A begin moved to yesterday is refused, and nothing is sent.
		detail.findViewById(R.id.dialog_booking_detail_date_start).performClick();
		datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate yesterday = LocalDate.now().minusDays(1);
		datePicker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
		datePicker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		detail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(bookings.getString(R.string.id_045));
		assertTrue(ShadowDialog.getLatestDialog() != detail && ShadowDialog.getLatestDialog().isShowing());
		JSONObject booked = new JSONArray(app.rest().individualTransport().teilAutoBookings().getResponse()).getJSONObject(0);
		assertEquals(tomorrow + "+10:00", booked.getString("begin"));
		assertEquals(tomorrow + "+12:00", booked.getString("end"));
	}

	@Test
	public void theSettingsPeriodIsStoredAndSetsTheSearchedPeriod() throws Exception {
		LMMainNavigationActivity main = mainNavigation();
		TeilAutoSearchFragment search = searchForm(main);
		tapMenuItem(main, R.id.menu_teilauto_settings);
		TeilAutoSettingsActivity settings = next(main);
		EditText period = (EditText) settings.findViewById(R.id.lm_teilauto_period);
		EditText radius = (EditText) settings.findViewById(R.id.lm_teilauto_radius);
		// 2 hours is the period shown before any save, which matches the two hours behind the 5,00
		// € price.
		assertEquals("2", period.getText().toString());
		radius.setText("50");
		click(settings.findViewById(android.R.id.content), R.id.lm_teilauto_save);
		assertEquals(settings.getString(R.string.id_069), ShadowToast.getTextOfLatestToast());
		// A radius of 50 is refused with that message and the screen stays open; 1500 is accepted
		// below.
		assertTrue(!settings.isFinishing());

		period.setText("5");
		radius.setText("1500");
		click(settings.findViewById(android.R.id.content), R.id.lm_teilauto_save);
		assertTrue(settings.isFinishing());
		SharedPreferences prefs = app.getSharedPreferences("leipzig_mobil", 0);
		assertEquals(5, prefs.getInt("carsharing_period", 0));
		assertEquals(1500, prefs.getInt("carsharing_radius", 0));

		// The OK result lets the form take the new period. 5,00 € for two hours is 2,50 € an hour,
		// so five hours give 12,50 €.
		returnResult(main, settings.getIntent(), Activity.RESULT_OK, null);
		String shown = listText((ListView) search(main, search, "Hauptbahnhof Ostseite").findViewById(R.id.listView));
		assertTrue(shown, shown.contains("12,50 €")); // VW up! for five hours
	}

	@Test
	public void bookingNeedsAnActiveContractAndACarStillFree() throws Exception {
		login("bernd", "geheim123"); // no car-sharing contract
		LMMainNavigationActivity main = mainNavigation();
		TeilAutoAvailableCarsActivity cars = searchCars(main, "Augustusplatz");
		ListView list = (ListView) cars.findViewById(R.id.listView);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		TeilAutoBookActivity book = next(cars);
		click(book.findViewById(android.R.id.content), R.id.lm_teilauto_book);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// rowText over the dialog's decor view collects all of its texts, so the check does not
		// depend on the dialog's layout.
		assertTrue(rowText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(book.getString(R.string.lm_no_carsharing_contract)));
		assertTrue(!book.isFinishing());

		// With a contract, but someone else has taken the car meanwhile: the provider's message.
		login("anna", "geheim123");
		// The car is first booked through the REST client from the JSON in the booking screen's
		// car extra, so the app's own attempt meets a car that is already taken.
		app.rest().individualTransport().teilAutoBook(new JSONObject(book.getIntent().getStringExtra("car")));
		click(book.findViewById(android.R.id.content), R.id.lm_teilauto_book);
		waitForToast("Das Fahrzeug ist in diesem Zeitraum bereits gebucht");
		assertTrue(!book.isFinishing());
	}

	@Test
	public void theCurrentPositionIsSearchedAndWithoutAFixTheSearchEndsWithAMessage() throws Exception {
		LMMainNavigationActivity main = mainNavigation();
		TeilAutoSearchFragment search = searchForm(main);
		click(search.getView(), R.id.teilauto_search_fragment_button_current_position);
		TextView station = (TextView) search.getView().findViewById(R.id.lm_teilauto_station);
		// The position button fills the station field with a label instead of a station.
		waitUntil(() -> main.getString(R.string.id_077).equals(station.getText().toString()));

		// No fix within the time the code waits: its message, then the provider's answer.
		click(search.getView(), R.id.lm_search_action);
		// No location was simulated, so the wait can end only by time; 31 seconds of looper clock
		// are run at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		waitForToast("Kein Suchort angegeben");

		placeDeviceAt(51.3395, 12.3790); // by Augustusplatz
		click(search.getView(), R.id.lm_search_action);
		// With a fix, the same tap leads straight to the free-cars screen.
		TeilAutoAvailableCarsActivity cars = next(main);
		String shown = listText((ListView) cars.findViewById(R.id.listView));
		// The station next to the fix comes first in the list text.
		assertTrue(shown, shown.indexOf("Augustusplatz") < shown.indexOf("Hauptbahnhof Ostseite"));
		assertTrue(shown, !shown.contains("Südplatz")); // 1.6 km away, beyond the radius of 1000 m
	}

	@Test
	public void turningTheDeviceWithTheEquipmentDialogOpenKeepsTheSearch() throws Exception {
		// Unlike startToMainNavigation, this does not set is_intro_shown, so the main screen
		// starts the intro as on a first start.
		Activity setup = next(setup(Robolectric.buildActivity(SplashScreen.class)));
		// Built here so that its controller is kept for the recreate below.
		ActivityController<LMMainNavigationActivity> controller = Robolectric.buildActivity(LMMainNavigationActivity.class, nextStarted(setup));
		setup(controller);
		nextStarted(controller.get()); // the intro of the first start
		TeilAutoSearchFragment search = searchForm(controller.get());
		click(search.getView(), R.id.lm_teilauto_equipment_frame);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		controller.recreate(); // the device is turned
		// Runs what the rebuilt screen posts while it restores its fragments and dialogs.
		shadowOf(Looper.getMainLooper()).idle();
		// the dialog comes back (maybe empty) over the search form
		Dialog restored = ShadowDialog.getLatestDialog();
		// The restored dialog must show and hold a list view, whatever that list contains.
		assertTrue(restored.isShowing() && restored.findViewById(R.id.listView) != null);
		assertTrue(shown(controller.get(), TeilAutoSearchFragment.class) != null);
	}
}
