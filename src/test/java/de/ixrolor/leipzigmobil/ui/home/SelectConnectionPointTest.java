/*
 * Checks that each way of choosing a point in SelectConnectionPoint (a typed search, the search
 * history, the home shortcuts and the map) returns the chosen point as the caption of a circle
 * slot. Each picker is started by tapping a slot and built from the intent main started for a
 * result, which is kept in the field pick. Screens opened from the picker return to the picker
 * first and the picker then returns to main, so a result travels one screen at a time back to the
 * circle. The history step relies on startHome having emptied the history database, leaving only
 * this test's own pick.
 */
package de.ixrolor.leipzigmobil.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.LMSearchMapActivity;
import de.ixrolor.leipzigmobil.ui.SelectExistingShortCutActivity;
import de.ixrolor.ui.departure.PlaceMapTest;

public class SelectConnectionPointTest extends HomeTestBase {

	/**
	 * The start intent of the current picker, written by picker and read by returnToHome;
	 * returnToHome therefore must follow the picker call it belongs to.
	 */
	private Intent pick;

	private void returnToHome(LMMainNavigationActivity main, Activity picker) {
		returnResult(main, pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
	}

	private SelectConnectionPoint picker(LMMainNavigationActivity main, int slot) {
		tap(slot(main, slot));
		// Takes the tap's plain start off the queue; the picker itself is built from the start
		// recorded for a result.
		shadowOf(main).getNextStartedActivity();
		pick = shadowOf(main).getNextStartedActivityForResult().intent;
		return setup(Robolectric.buildActivity(SelectConnectionPoint.class, pick));
	}

	/** Picks the field's offer (map or shortcuts); gives the screen it starts. */
	private static Intent fromField(SelectConnectionPoint picker, int offer) {
		AutoCompleteTextView edit = (AutoCompleteTextView) picker.findViewById(R.id.station_monitor_edit);
		edit.performClick(); // the field offers map and shortcuts
		settle();
		// The offer is found by its shown text, so the string resource must equal the adapter
		// item's String.valueOf; a miss gives -1, which is passed on unchecked.
		int at = position(edit.getAdapter(), picker.getString(offer));
		// Only position and id matter here, so the listener is called directly with null parent
		// and view.
		edit.getOnItemClickListener().onItemClick(null, null, at, at);
		return shadowOf(picker).getNextStartedActivityForResult().intent;
	}

	/**
	 * Linear search by each item's String.valueOf; -1 means either no adapter yet or no matching
	 * item, so callers that poll for a result of zero or more keep waiting in both cases.
	 */
	private static int position(ListAdapter adapter, String name) {
		if (adapter == null) {
			return -1;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (name.equals(String.valueOf(item))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void pickedPointsComeBackToTheCircleFromSearchHistoryAndShortcuts() throws Exception {
		LMMainNavigationActivity main = startHomeAndCloseInfo();

		// typed search: the backend's places whose name fits
		SelectConnectionPoint destination = picker(main, DESTINATION);
		assertEquals(main.getString(R.string.screen_title_select_connection_point_destination), destination.getTitle());
		final AutoCompleteTextView edit = (AutoCompleteTextView) destination.findViewById(R.id.station_monitor_edit);
		edit.setText("Augustus");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)); // the typing pause
		// The suggestions come from the backend asynchronously, so the test polls until the
		// expected place is among them.
		waitUntil(() -> position(edit.getAdapter(), "Leipzig, Augustusplatz") >= 0);
		int found = position(edit.getAdapter(), "Leipzig, Augustusplatz");
		edit.getOnItemClickListener().onItemClick(null, null, found, found);
		// Choosing a suggestion finishes the picker at once, before its result is handed back.
		assertTrue(destination.isFinishing());
		returnToHome(main, destination);
		assertEquals("Leipzig, Augustusplatz", caption(main, DESTINATION));

		// the pick went into the history, which the next picker lists
		SelectConnectionPoint origin = picker(main, ORIGIN);
		ListView history = (ListView) origin.findViewById(R.id.nl_listview);
		// One entry only: the pick from the typed search, since the history was emptied at start.
		assertEquals(1, history.getAdapter().getCount());
		history.performItemClick(null, 0, 0);
		// The picked point comes back under SelectConnectionPoint.PARAM_CP, which is what the
		// circle reads.
		ConnectionPoint fromHistory = shadowOf(origin).getResultIntent().getParcelableExtra(SelectConnectionPoint.PARAM_CP);
		assertEquals("Leipzig, Augustusplatz", fromHistory.getName());
		returnToHome(main, origin);
		assertEquals("Leipzig, Augustusplatz", caption(main, ORIGIN));

		// from the shortcuts: the list of home shortcuts; a tap returns it as the point
		origin = picker(main, ORIGIN);
		Intent toShortcuts = fromField(origin, R.string.search_from_favorites);
		assertEquals(SelectExistingShortCutActivity.class.getName(), toShortcuts.getComponent().getClassName());
		Activity list = setup(Robolectric.buildActivity(SelectExistingShortCutActivity.class, toShortcuts));
		final ListView shortcutList = (ListView) list.findViewById(R.id.listview);
		// The shortcut list loads asynchronously; the test waits for all four home shortcuts, then
		// picks the second one, whose name the caption later shows.
		waitUntil(() -> shortcutList.getAdapter() != null && shortcutList.getAdapter().getCount() == 4);
		shortcutList.performItemClick(null, 1, 0);
		settle();
		// The shortcut list's result goes to the picker with the intent the picker started it
		// with, and only then the picker's result goes to main.
		returnResult(origin, toShortcuts, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		returnToHome(main, origin);
		assertEquals("Hbf", caption(main, ORIGIN));

		// from the map: a station's bubble picks it
		destination = picker(main, DESTINATION);
		// The same field offers the map; its start intent builds the map screen.
		Intent toMap = fromField(destination, R.string.id_3410);
		LMSearchMapActivity map = setup(Robolectric.buildActivity(LMSearchMapActivity.class, toMap));
		MapView mapView = PlaceMapTest.mapView(map);
		mapView.getController().setCenter(new GeoPoint(51.3440, 12.3810)); // the user moves the map to the station
		// bubble waits until the station is on the map, taps it and waits for the server icon; the
		// bubble's second button picks the station.
		bubble(mapView, "Hauptbahnhof").findViewById(R.id.bubble_button2).performClick();
		returnResult(destination, toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		returnToHome(main, destination);
		assertEquals("Hauptbahnhof", caption(main, DESTINATION));
	}
}
