/*
 * Checks the station board (departure monitor), opened by intent with a station, a source and a
 * time, the way other screens open it. openBoard first runs the app's start far enough to set up a
 * region, then builds the board and waits for its first load. The helpers list, rows, text and
 * loaded read the rows and wait for reloads, and the other test classes in this package use them
 * too. The tests cover paging, filtering by a tapped line, the empty result, the time style kept
 * in the user profile, the settings and arrival mode, and the automatic refresh. Most tests use
 * NOON_TOMORROW, so the board shows a fixed window of the backend's timetable.
 */
package de.ixrolor.ui.departure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.ui.SplashScreen;
import de.ixrolor.ui.fragments.StationMonitorFragment;

/** The board of a station at a given time, opened as the journey, map and home screens open it. */
public class BoardRulesTest extends AppTestBase {

	/**
	 * Computed once from the clock when the class loads: tomorrow at 12:00:00.000 in the default
	 * time zone, in epoch milliseconds. Asking for a time a day ahead keeps the board's window in
	 * the future whenever the tests run.
	 */
	static final long NOON_TOMORROW = new DateTime().plusDays(1).withTime(12, 0, 0, 0).getMillis();

	/** Sets up the region through the app's start, then opens the board of the station. */
	static StationMonitorActivity openBoard(String name, String id, long date) throws Exception {
		Activity splash = setup(Robolectric.buildActivity(SplashScreen.class));
		// Two steps, from splash to setup and from setup to main navigation, complete the region
		// setup that the board needs. The main activity they return is not used.
		next(next(splash));
		Intent intent = new Intent().putExtra(StationMonitorActivity.PARAM_STATION, new ConnectionPoint(name, id))
				.putExtra(StationMonitorActivity.PARAM_SOURCE, "UNKNOWN").putExtra(StationMonitorActivity.PARAM_DATE, date);
		// The component is set explicitly from the splash context, because the intent is built by
		// hand and is not resolved by the system.
		intent.setClass(splash, StationMonitorActivity.class);
		StationMonitorActivity activity = setup(Robolectric.buildActivity(StationMonitorActivity.class, intent));
		// The loop ends when either the list has an adapter or the later button is enabled. A
		// station without departures never gets an adapter, but its later button is enabled, as
		// the Schmiede test expects.
		waitUntil(() -> list(activity).getAdapter() != null || activity.findViewById(R.id.station_monitor_later).isEnabled());
		return activity;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.station_monitor_listview);
	}

	/** Waits until the board's list shows a new adapter. */
	static void loaded(final Activity activity) throws Exception {
		// The adapter is captured when this is called. It must therefore run before the reload
		// replaces the adapter, or the wait lasts until another change or the no-result message
		// appears.
		loaded(activity, list(activity).getAdapter());
	}

	/** Waits until the board's list shows another adapter than the one it showed before. */
	static void loaded(final Activity activity, final ListAdapter before) throws Exception {
		// The wait compares references, not contents. A reload counts as done when a different
		// adapter object is set, or when the no-result view shows because no adapter comes at all.
		waitUntil(() -> list(activity).getAdapter() != before
				|| activity.findViewById(R.id.station_monitor_noresult).getVisibility() == View.VISIBLE);
	}

	/** "line time label" of each row as shown. */
	static List<String> rows(Activity activity) {
		ListView list = list(activity);
		List<String> rows = new ArrayList<String>();
		// Each row is rendered fresh with getView and a null convertView. All adapter items are
		// read this way, not just the rows that fit on the screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row becomes "line time label", for example "S1 12:00 Völkerschlachtdenkmal".
			// The assertions compare against strings in this form.
			rows.add(text(row, R.id.station_monitor_list_line) + " " + text(row, R.id.station_monitor_list_departure_time)
					+ " " + text(row, R.id.station_monitor_list_label));
		}
		return rows;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void aBoardShowsTheComputedPageAndPagesOnAndBack() throws Exception {
		StationMonitorActivity activity = openBoard("Hauptbahnhof", "13000", NOON_TOMORROW);

		List<String> rows = rows(activity);
		// At noon tomorrow the first page holds ten departures, from 12:00 up to 12:24.
		assertEquals(10, rows.size());
		assertEquals("10 12:00 Connewitz, Kreuz", rows.get(0));
		assertEquals("S1 12:00 Völkerschlachtdenkmal", rows.get(1));
		assertEquals("89 12:24 Augustusplatz", rows.get(9));

		activity.findViewById(R.id.station_monitor_later).performClick();
		loaded(activity);
		// The later page starts after the last shown time. The heading reads 12:25, one minute
		// after 12:24, and the first row has a 12:2x time.
		assertTrue(rows(activity).get(0).contains(" 12:2"));
		assertTrue(((TextView) activity.findViewById(R.id.station_monitor_time)).getText().toString().contains("12:25"));

		activity.findViewById(R.id.station_monitor_earlier).performClick();
		loaded(activity);
		// Earlier moves back one hour from the current 12:25, to 11:25, rather than returning to
		// the original 12:00.
		assertTrue(((TextView) activity.findViewById(R.id.station_monitor_time)).getText().toString().contains("11:25"));
	}

	@Test
	public void tappingALineShowsOnlyItAndTappingAgainShowsAll() throws Exception {
		StationMonitorActivity activity = openBoard("Hauptbahnhof", "13000", NOON_TOMORROW);
		ListView list = list(activity);

		// Row 1 is the S1 at 12:00. Tapping its line label filters the board down to S1, which
		// leaves the two S1 departures in the window.
		list.getAdapter().getView(1, null, list).findViewById(R.id.station_monitor_list_line).performClick();
		loaded(activity);
		assertEquals("[S1 12:00 Völkerschlachtdenkmal, S1 12:30 Völkerschlachtdenkmal]", rows(activity).toString());

		// Row 0 is now an S1 row, and tapping the line that is already filtered clears the filter,
		// so all ten rows come back.
		list.getAdapter().getView(0, null, list).findViewById(R.id.station_monitor_list_line).performClick();
		loaded(activity);
		assertEquals(10, rows(activity).size());
	}

	@Test
	public void aStationWithoutDeparturesInThePeriodShowsTheNoResultMessage() throws Exception {
		StationMonitorActivity activity = openBoard("Schmiede", "12987", NOON_TOMORROW);

		assertTrue(activity.findViewById(R.id.station_monitor_later).isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.station_monitor_noresult).getVisibility());
		// With no departures, the list view is gone and the message takes its place, while paging
		// later stays possible.
		assertEquals(View.GONE, list(activity).getVisibility());
	}

	@Test
	public void theTimeStyleChosenOnTheBoardComesBackWithTheNextBoard() throws Exception {
		// A date of 0 opens the board at the current time instead of at a fixed time.
		StationMonitorActivity activity = openBoard("Hauptbahnhof", "13000", 0);
		ListView list = list(activity);
		// A tap on the time frame of a row switches the time style. The new style is stored in the
		// user profile, which the next assertion reads.
		list.getAdapter().getView(0, null, list).findViewById(R.id.station_monitor_list_time_frame).performClick();
		assertEquals("HAVAG", app.getUserProfile().getTimeStyleForStationMonitor());

		// A second board is built from the same intent, so any change in how its rows look can
		// only come from the stored style.
		StationMonitorActivity again = setup(Robolectric.buildActivity(StationMonitorActivity.class, activity.getIntent()));
		waitUntil(() -> list(again).getAdapter() != null);
		View row = list(again).getAdapter().getView(0, null, list(again));
		// the HAVAG style shows the projected time with its icon instead of the delay
		assertEquals(View.VISIBLE, row.findViewById(R.id.station_monitor_list_projected_time_icon).getVisibility());
	}

	@Test
	public void theTransportFilterAndTheArrivalModeChosenAreAskedFor() throws Exception {
		StationMonitorActivity board = openBoard("Hauptbahnhof", "13000", NOON_TOMORROW);
		board.findViewById(R.id.station_monitor_settings).performClick();
		Intent settings = DepartureBoardTest.started(board, de.ixrolor.ui.connection.ConnectionSettings.class);
		ListAdapter shown = list(board).getAdapter();
		// The settings screen is answered directly with the transport type string. The board
		// reloads with that filter in place, which the next wait detects by the adapter changing.
		returnResult(board, settings, Activity.RESULT_OK, new Intent().putExtra("transportType", "00010"));
		loaded(board, shown);
		// trams only: lines 10 and 15
		assertEquals("[10 12:00 Connewitz, Kreuz, 15 12:03 Völkerschlachtdenkmal, 10 12:10 Connewitz, Kreuz, "
				+ "15 12:11 Goerdelerring, 15 12:18 Völkerschlachtdenkmal, 10 12:20 Connewitz, Kreuz, "
				+ "15 12:26 Goerdelerring, 10 12:30 Connewitz, Kreuz, 15 12:33 Völkerschlachtdenkmal, "
				+ "10 12:40 Connewitz, Kreuz]", rows(board).toString());

		board.findViewById(R.id.station_monitor_date_time_frame).performClick();
		// Idling the main looper lets the click's dialog show before it is looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The radio button is found by its label text, because the dialog's views are searched by
		// walking the tree rather than by id.
		radio(dialog.getWindow().getDecorView(), board.getString(R.string.id_2704)).performClick();
		dialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
		loaded(board);
		// The heading starting with "Ankünfte" confirms that the board switched from departures to
		// arrivals.
		assertTrue(text(board.getWindow().getDecorView(), R.id.station_monitor_time).startsWith("Ankünfte"));
		// line 10 arrives from Connewitz 14 minutes after leaving there on the full ten minutes
		for (String row : rows(board)) {
			// The pattern requires the minute to end in 4. For example, a departure at 12:00 from
			// Connewitz arrives at 12:14.
			assertTrue(row, !row.startsWith("10 ") || row.matches("10 \\d\\d:\\d4 Connewitz, Kreuz"));
		}
	}

	@Test
	public void theBoardOfNowRefreshesItselfEachMinute() throws Exception {
		StationMonitorActivity board = openBoard("Hauptbahnhof", "13000", 0);
		// the server asks for a refresh every minute (refreshTime 1); auto-refresh is on by default
		ListAdapter before = list(board).getAdapter();
		// The wait is capped at 75 seconds: the one-minute refresh plus 15 seconds of slack, so a
		// refresh that never comes fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 75000;
		while (list(board).getAdapter() == before && System.currentTimeMillis() < end) {
			// Posted work runs only when the looper is idled, so the refresh is given a chance to
			// run every 100 ms.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(list(board).getAdapter() != before);
	}

	/**
	 * Searches depth-first from the given view for a RadioButton whose text equals text exactly,
	 * and returns the first match in child order, or null if none matches.
	 */
	static View radio(View view, String text) {
		if (view instanceof android.widget.RadioButton && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = radio(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
