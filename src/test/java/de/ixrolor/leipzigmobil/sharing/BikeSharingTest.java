package de.ixrolor.leipzigmobil.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeBookFragment;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeBookingsActivity;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeSettingsActivity;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeSurroundingFragment;

public class BikeSharingTest extends SharingTestBase {

	/** The rentals screen the booking opens, once it lists this many rentals. */
	static ListView rentals(Activity main, int count) throws Exception {
		// next builds whatever class the started intent names; the assignment's cast throws
		// ClassCastException if the booking opened another screen.
		NextBikeBookingsActivity rentals = next(main);
		ListView rows = (ListView) rentals.findViewById(R.id.listView);
		// The count must match exactly, so a list with more rows keeps waiting until the 15-second
		// timeout.
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
		return rows;
	}

	@Test
	public void aBikeIsRentedByNumberAfterSigningInAndByScan() throws Exception {
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		LMMainNavigationActivity main = mainNavigation();
		NextBikeBookFragment book = openFromDrawer(main, R.string.id_002, NextBikeBookFragment.class);
		EditText number = (EditText) book.getView().findViewById(R.id.lm_nextbike_book_id);

		// A typed number, signed out: the login screen first, then the bike is rented.
		number.setText("10001");
		click(book.getView(), R.id.lm_nextbike_book_action);
		Activity login = next(main);
		((EditText) login.findViewById(R.id.login_name)).setText("anna");
		((EditText) login.findViewById(R.id.login_password)).setText("geheim123");
		click(login.findViewById(android.R.id.content), R.id.login_existing_user);
		waitUntil(login::isFinishing);
		// The login's own intent stands for the request. returnResult pauses the login, restarts
		// the main screen, delivers the code and destroys the login, after which the booking goes
		// on without another tap.
		returnResult(main, login.getIntent(), shadowOf(login).getResultCode(), null);
		waitForToast(main.getString(R.string.id_129));
		String shown = CarSharingTest.listText(rentals(main, 1));
		assertTrue(shown, shown.contains("10001") && shown.contains("1,00 €"));
		// The field is emptied after the rental, which is why the next tap finds no number.
		assertEquals("", number.getText().toString());

		// No number: the code's own message.
		click(book.getView(), R.id.lm_nextbike_book_action);
		waitForToast(main.getString(R.string.id_133));

		// The device's scanner answers with the code on the bike.
		click(book.getView(), R.id.lm_nextbike_qr);
		// nextStarted drops started intents without a component, so the scan request returned here
		// names one explicitly.
		Intent scan = nextStarted(main);
		returnResult(main, scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "https://nxtb.it/10003").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		// Of the scanned URL, only the number after its last slash is asserted to reach the field.
		assertEquals("10003", number.getText().toString());
		click(book.getView(), R.id.lm_nextbike_book_action);
		assertTrue(CarSharingTest.listText(rentals(main, 2)).contains("10003"));
	}

	/** The station list inside the booking screen, once it shows this many stations. */
	static ListView nearby(NextBikeBookFragment book, int stations) throws Exception {
		String tag = NextBikeSurroundingFragment.class.getName();
		// The child fragment is found by its class name used as tag; its view exists only once the
		// fragment has been created, hence the first wait.
		waitUntil(() -> book.getChildFragmentManager().findFragmentByTag(tag) != null
				&& book.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
		ListView list = (ListView) book.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == stations);
		return list;
	}

	@Test
	public void nearbyStationsWithBikesAreListedAndABikeIsPickedFromThem() throws Exception {
		placeDeviceAt(51.3450, 12.3800); // by the main station
		LMMainNavigationActivity main = mainNavigation();
		NextBikeBookFragment book = openFromDrawer(main, R.string.id_002, NextBikeBookFragment.class);
		ListView list = nearby(book, 2);
		String shown = CarSharingTest.listText(list);
		// rowText ends each text with '|', so "Hauptbahnhof Westseite|2|" is the first row's name
		// followed by its count text.
		assertTrue(shown, shown.startsWith("Hauptbahnhof Westseite|2|") && shown.contains("Thomaskirche|1|"));
		assertTrue(shown, !shown.contains("Clara-Zetkin-Park")); // 2.2 km away

		// getView with no convert view builds a fresh row for the second station, which is passed
		// as the clicked view.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		CarSharingTest.pickInDialog(R.id.listView, "10003");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		EditText number = (EditText) book.getView().findViewById(R.id.lm_nextbike_book_id);
		waitUntil(() -> "10003".equals(number.getText().toString()));
	}

	@Test
	public void theSettingsRadiusIsStoredAndWidensTheNearbyStations() throws Exception {
		placeDeviceAt(51.3450, 12.3800);
		LMMainNavigationActivity main = mainNavigation();
		NextBikeBookFragment book = openFromDrawer(main, R.string.id_002, NextBikeBookFragment.class);
		nearby(book, 2);
		tapMenuItem(main, R.id.menu_nextbike_settings);
		NextBikeSettingsActivity settings = next(main);
		EditText radius = (EditText) settings.findViewById(R.id.lm_nextbike_radius);
		// 2000 is the radius the settings show before any save. The park at 2.2 km lies outside it
		// but inside 3000, so the list grows from two stations to three.
		assertEquals("2000", radius.getText().toString());
		radius.setText("3000");
		click(settings.findViewById(android.R.id.content), R.id.lm_nextbike_save);
		assertTrue(settings.isFinishing());
		// getInt's default of 0 makes the check fail if the save stored nothing under that key.
		assertEquals(3000, app.getSharedPreferences("leipzig_mobil", 0).getInt("bikesharing_radius", 0));

		returnResult(main, settings.getIntent(), shadowOf(settings).getResultCode(), null);
		assertTrue(CarSharingTest.listText(nearby(book, 3)).contains("Clara-Zetkin-Park"));
	}

	/** The rental's row as the list shows it now. */
	static View row(ListView rows) {
		// Each call builds a new row from the adapter's current data, so the waits below see
		// button states that an earlier row view would not show.
		return rows.getAdapter().getView(0, null, rows);
	}

	String account() throws Exception {
		return app.rest().individualTransport().nextBikeGetCurrentRentals().getResponse();
	}

	@Test
	public void aRentalTakesABreakOpensItsLockAndIsReturnedAtAStation() throws Exception {
		login("anna", "geheim123");
		placeDeviceAt(51.3450, 12.3800);
		LMMainNavigationActivity main = mainNavigation();
		app.rest().individualTransport().nextBikeBookWithBike("10001");
		NextBikeBookFragment book = openFromDrawer(main, R.string.id_002, NextBikeBookFragment.class);
		click(book.getView(), R.id.lm_nextbike_rentals);
		NextBikeBookingsActivity rentals = next(main);
		ListView rows = (ListView) rentals.findViewById(R.id.listView);
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		assertTrue(CarSharingTest.listText(rows).contains("10001"));

		click(row(rows), R.id.list_item_nextbike_start_break);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> row(rows).findViewById(R.id.list_item_nextbike_stop_break).getVisibility() == View.VISIBLE);
		click(row(rows), R.id.list_item_nextbike_stop_break);
		waitUntil(() -> row(rows).findViewById(R.id.list_item_nextbike_start_break).getVisibility() == View.VISIBLE);
		click(row(rows), R.id.list_item_nextbike_button_open);
		waitUntil(() -> account().contains("\"lockOpen\":true"));

		// Return: a station near by, a text, then the rental is over and the bike stands there.
		click(row(rows), R.id.list_item_nextbike_return);
		CarSharingTest.pickInDialog(R.id.listView, "Thomaskirche");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The return takes two dialogs: first the station list, then one without it whose positive
		// button ends the rental. This wait makes sure the second one is the latest dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listView) == null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(rentals.getString(R.string.id_127, "10001"));
		waitUntil(() -> rows.getVisibility() == View.GONE);
		assertEquals(rentals.getString(R.string.id_128), ((TextView) rentals.findViewById(R.id.no_entries)).getText().toString());
		assertEquals("{\"bookings\":[]}", account());
		String thomaskirche = app.rest().search().searchPlaces("Thomas", new ArrayList<>(Arrays.asList("NEXTBIKE"))).getResponse();
		// Both orders of the station's bike numbers are accepted.
		assertTrue(thomaskirche, thomaskirche.contains("\"bikeIds\":[\"10001\",\"10003\"]") || thomaskirche.contains("\"bikeIds\":[\"10003\",\"10001\"]"));
	}

	@Test
	public void aBreakAnsweredAfterTheRentalsScreenWasLeftIsDropped() throws Exception {
		login("anna", "geheim123");
		LMMainNavigationActivity main = mainNavigation();
		app.rest().individualTransport().nextBikeBookWithBike("10001");
		NextBikeBookFragment book = openFromDrawer(main, R.string.id_002, NextBikeBookFragment.class);
		click(book.getView(), R.id.lm_nextbike_rentals);
		// Built outside setup, so the helpers keep no controller for it and the test drives its
		// lifecycle itself.
		ActivityController<NextBikeBookingsActivity> screen = Robolectric.buildActivity(NextBikeBookingsActivity.class,
				nextStarted(main)).setup();
		ListView rows = (ListView) screen.get().findViewById(R.id.listView);
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);

		click(row(rows), R.id.list_item_nextbike_start_break);
		List<Runnable> asked = new ArrayList<Runnable>();
		try {
			// The executor only collects the tasks, so the break's request is held until the
			// screen is gone; finally restores the default even if the click throws.
			ShadowPausedAsyncTask.overrideExecutor(asked::add); // the break's answer is still to come
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		screen.get().onBackPressed(); // left before the answer
		screen.pause().stop().destroy();
		asked.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		// backTo's answerRunningRequests waits for the held tasks to end and for their results to
		// pass the main looper. The rentals screen is not among the resumed ones, so only the main
		// screen is restarted.
		backTo(main); // the answers come, the booking screen shows again
		assertEquals(book, shown(main, NextBikeBookFragment.class));
	}
}
