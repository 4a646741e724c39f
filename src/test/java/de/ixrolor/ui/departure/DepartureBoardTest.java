/*
 * Checks how the station board is reached from the main navigation's drawer and how its station is
 * chosen. The choice can come from history, favourites and home shortcuts, the search field, or
 * the map of nearby stations, and each is handed back with the source of the choice.
 * openFromDrawer, started and boardOf start the app, open the drawer entry and answer the
 * selection screen. BoardRulesTest and DepartureAlarmTest also use started. The tests follow the
 * intents each screen starts and feed results back with returnResult, so no screen is launched by
 * the system. Other checks cover the source sent in the request, starting a connection search from
 * the board, and the line filter's result.
 */
package de.ixrolor.ui.departure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.LMSearchMapActivity;
import de.ixrolor.leipzigmobil.ui.LMStationMonitorSelect;
import de.ixrolor.leipzigmobil.ui.SelectExistingShortCutActivity;
import de.ixrolor.logic.FavoriteDBHelper;
import de.ixrolor.logic.LocationSearchAutoCompleteTextView;
import de.ixrolor.logic.NavigationDrawerItem;
import de.ixrolor.ui.SplashScreen;
import de.tormetra.tafdroid.ILogPrinter;
import de.tormetra.tafdroid.Log;

public class DepartureBoardTest extends AppTestBase {

	/** Starts the app, sets up the region and opens the drawer entry with this title. */
	static LMMainNavigationActivity openFromDrawer(int title) throws Exception {
		Activity splash = setup(Robolectric.buildActivity(SplashScreen.class));
		LMMainNavigationActivity main = next(next(splash));
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		String text = main.getString(title);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			// The entry is found by comparing its title with the resource string, so it does not
			// depend on the entry's position in the drawer.
			if (text.equals(((NavigationDrawerItem) drawer.getAdapter().getItem(i)).getTitle())) {
				// No row view is passed. The click runs through the list's item click listener,
				// with the position as the id.
				drawer.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return main;
			}
		}
		// Fails at once when no drawer entry has this title.
		throw new AssertionError("no drawer entry " + text);
	}

	/** The next start of a screen of this class (earlier ones, such as the intro, are passed over). */
	static Intent started(Activity from, Class<?> screen) throws Exception {
		// Loops until an intent for the wanted class turns up. This relies on it having been
		// started, because the loop has no other way to end.
		while (true) {
			Intent intent = nextStarted(from);
			if (intent.getComponent().getClassName().equals(screen.getName())) {
				return intent;
			}
		}
	}

	/** Opens the drawer's board and answers its station selection with this station, chosen there so. */
	static LMMainNavigationActivity boardOf(String name, String id, String source) throws Exception {
		// The drawer entry with this title opens the board inside the main navigation rather than
		// as a separate activity.
		LMMainNavigationActivity main = openFromDrawer(R.string.id_2678);
		main.findViewById(R.id.station_monitor_station_button).performClick();
		Intent select = started(main, LMStationMonitorSelect.class);
		returnResult(main, select, Activity.RESULT_OK,
				new Intent().putExtra("station", new ConnectionPoint(name, id)).putExtra("source", source));
		// The board loads only after the station result arrives, so the wait is for its list to
		// get an adapter.
		waitUntil(() -> BoardRulesTest.list(main).getAdapter() != null);
		return main;
	}

	@Test
	public void theDrawersBoardShowsTheDeparturesOfTheChosenStationAskedForWithTheSourceOfTheChoice() throws Exception {
		// The list is synchronized because the printer may be called from any thread that logs.
		final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<String>());
		Log.setLogPrinter(new ILogPrinter() { // the app's own log of its requests
			public void log(String level, String tag, String text) {
				// Only lines containing "hafasID=" are kept, which are the board's requests
				// carrying the station id.
				if (text.contains("hafasID=")) {
					requests.add(text);
				}
			}

			public void log(String level, String tag, String text, String throwable) {
			}

			public void log(String level, String tag, String text, Throwable throwable) {
			}
		});
		LMMainNavigationActivity main;
		try {
			main = boardOf("Hauptbahnhof", "13000", "MAP");
		} finally {
			// The printer is removed in finally, so a failing boardOf does not leave the capture
			// in place for later tests.
			Log.setLogPrinter(null);
		}
		// The source given with the station choice, MAP here, is passed on to the first request as
		// its source parameter.
		assertTrue(requests.toString(), requests.get(0).contains("&source=MAP"));

		assertEquals("Hauptbahnhof", BoardRulesTest.text(main.getWindow().getDecorView(), R.id.station_monitor_station_button));
		// line 10 leaves Hauptbahnhof for Connewitz every ten minutes around the clock
		String rows = BoardRulesTest.rows(main).toString();
		// Only the pattern is checked, not exact times, because this board shows the current time.
		assertTrue(rows, rows.matches(".*10 \\d\\d:\\d0 Connewitz, Kreuz.*"));
	}

	@Test
	public void aStationChosenFromTheHistoryIsHandedBackToTheBoard() throws Exception {
		LMMainNavigationActivity main = boardOf("Hauptbahnhof", "13000", "DIRECT");
		main.findViewById(R.id.station_monitor_station_button).performClick();
		LMStationMonitorSelect select = next(main);

		// The history loads asynchronously. It holds exactly one entry, the station chosen by
		// boardOf.
		waitUntil(() -> {
			ListView history = (ListView) select.findViewById(R.id.nl_listview);
			return history != null && history.getAdapter() != null && history.getAdapter().getCount() == 1;
		});
		ListView history = (ListView) select.findViewById(R.id.nl_listview);
		history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);

		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Intent result = shadowOf(select).getResultIntent();
		assertEquals("13000", ((ConnectionPoint) result.getParcelableExtra("station")).getStationId());
		// A station picked from the history is handed back with the source HISTORY, not the DIRECT
		// it was chosen with before.
		assertEquals("HISTORY", result.getStringExtra("source"));
	}

	@Test
	public void leavingTheMapWithBackKeepsTheSelectionOpen() throws Exception {
		LMMainNavigationActivity main = openFromDrawer(R.string.id_2678);
		main.findViewById(R.id.station_monitor_station_button).performClick();
		LMStationMonitorSelect select = next(main);

		tapMenuItem(select, R.id.menu_near_stations);
		Intent map = started(select, de.ixrolor.leipzigmobil.ui.LMSearchMapActivity.class);
		// A canceled result with no data is what the map returns when left with back.
		returnResult(select, map, Activity.RESULT_CANCELED, null);

		assertFalse(select.isFinishing());
	}

	/** The selection's result as "source station-id". */
	static String chosen(Activity select) {
		Intent result = shadowOf(select).getResultIntent();
		return result.getStringExtra("source") + " " + ((ConnectionPoint) result.getParcelableExtra("station")).getStationId();
	}

	@Test
	public void theBoardsFavouriteIsOfferedForTheChoiceAndAConnectionStartsFromTheStation() throws Exception {
		LMMainNavigationActivity main = boardOf("Hauptbahnhof", "13000", "DIRECT");
		tapMenuItem(main, R.id.menu_favourite);
		tapMenuItem(main, R.id.menu_connection);
		Intent search = nextStarted(main);
		assertEquals("13000", ((ConnectionPoint) search.getParcelableExtra("origin")).getStationId());
		// The started screen's class is loaded from the intent's component name, so the test
		// follows whatever screen the connection menu opens.
		Activity form = setup(Robolectric.buildActivity(Class.forName(search.getComponent().getClassName()).asSubclass(Activity.class), search));
		assertEquals("Hauptbahnhof", BoardRulesTest.text(form.getWindow().getDecorView(), R.id.connection_origin));

		// the star of the station's row in the history
		assertEquals("[STATION true]", String.valueOf(new FavoriteDBHelper(app).getFavorites(app.getRegion().getShortName()).stream()
				.map(f -> f.getType() + " " + f.getData().contains("13000")).collect(java.util.stream.Collectors.toList())));

		// the field's favourites entry lists the home shortcuts of stations; the one tapped goes back
		main.findViewById(R.id.station_monitor_station_button).performClick();
		LMStationMonitorSelect select = next(main);
		LocationSearchAutoCompleteTextView field = (LocationSearchAutoCompleteTextView) select.findViewById(R.id.station_monitor_edit);
		field.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Position 1 is the favourites entry, the second item offered by the field, as the search
		// test's list shows.
		field.getOnItemClickListener().onItemClick(null, null, 1, 1);
		Intent toShortcuts = started(select, SelectExistingShortCutActivity.class);
		// Only stations may be offered for a station board, so the shortcut screen is asked for
		// the STATION type alone.
		assertEquals(Arrays.asList("STATION"), toShortcuts.getStringArrayListExtra("typesToShow"));
		Activity shortcuts = setup(Robolectric.buildActivity(SelectExistingShortCutActivity.class, toShortcuts));
		ListView list = (ListView) shortcuts.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The shortcut screen's own result code and intent are passed back to the selection as its
		// result.
		returnResult(select, toShortcuts, shadowOf(shortcuts).getResultCode(), shadowOf(shortcuts).getResultIntent());
		assertEquals("FAVORITE 12076", chosen(select)); // the first home shortcut
	}

	@Test
	public void theSearchFieldOffersStationsOnlyAndTheMapsStationIsHandedBack() throws Exception {
		LMMainNavigationActivity main = openFromDrawer(R.string.id_2678);
		main.findViewById(R.id.station_monitor_station_button).performClick();
		LMStationMonitorSelect select = next(main);
		LocationSearchAutoCompleteTextView field = (LocationSearchAutoCompleteTextView) select.findViewById(R.id.station_monitor_edit);
		field.requestFocus();
		// "Leipzig" names stations, streets and places (Zoo Leipzig); only the stations are offered
		field.setText("Leipzig");
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)); // the type-ahead's delay
			// More than two items means results arrived beyond the two fixed entries at the top of
			// the list.
			return field.getAdapter() != null && field.getAdapter().getCount() > 2;
		});
		List<String> offered = new ArrayList<String>();
		for (int i = 0; i < field.getAdapter().getCount(); i++) {
			offered.add(String.valueOf(field.getAdapter().getItem(i)));
		}
		assertEquals(Arrays.asList(select.getString(R.string.id_3410), select.getString(R.string.search_from_favorites),
				"Leipzig, Hauptbahnhof", "Leipzig, Augustusplatz", "Leipzig, Wilhelm-Leuschner-Platz", "Leipzig, Goerdelerring",
				"Leipzig, Südplatz", "Leipzig, Connewitz, Kreuz", "Leipzig, Völkerschlachtdenkmal"), offered);
		// Position 3 in the offered list is "Leipzig, Augustusplatz", after the two fixed entries
		// and Hauptbahnhof. It is handed back as DIRECT with id 11001.
		field.getOnItemClickListener().onItemClick(null, null, 3, 3);
		assertEquals("DIRECT 11001", chosen(select));

		// the map's entry, the user at Hauptbahnhof: the station tapped on the map goes back through the selection
		locateDeviceAt(51.3440, 12.3810);
		main.findViewById(R.id.station_monitor_station_button).performClick();
		LMStationMonitorSelect again = next(main);
		tapMenuItem(again, R.id.menu_near_stations);
		Intent toMap = started(again, LMSearchMapActivity.class);
		LMSearchMapActivity map = setup(Robolectric.buildActivity(LMSearchMapActivity.class, toMap));
		org.osmdroid.views.MapView view = PlaceMapTest.mapView(map);
		PlaceMapTest.frame(view);
		PlaceMapTest.zoomTo(view, 15);
		// Station markers appear only once the map has loaded them at this zoom, so the test waits
		// for Augustusplatz to be listed.
		waitUntil(() -> PlaceMapTest.names(view).contains("Augustusplatz"));
		PlaceMapTest.tap(view, "Augustusplatz").performClick();
		// The map's result is passed through the selection, which turns it into its own result
		// with the source MAP.
		returnResult(again, toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("MAP 11001", chosen(again));
	}

	@Test
	public void theLinesChosenInTheLineFilterAreShown() throws Exception {
		StationMonitorActivity board = BoardRulesTest.openBoard("Hauptbahnhof", "13000", BoardRulesTest.NOON_TOMORROW);
		tapMenuItem(board, R.id.menu_line_filter);
		Intent intent = started(board, LineFilterActivity.class);
		// The filter receives every line found on the board, in the order given here.
		assertEquals(Arrays.asList("10", "S1", "15", "89"), intent.getStringArrayListExtra("allLines"));
		LineFilterActivity filter = setup(Robolectric.buildActivity(LineFilterActivity.class, intent));

		filter.findViewById(R.id.line_filter_select_all).performClick();
		ListView lines = (ListView) filter.findViewById(R.id.line_filter_list);
		lines.performItemClick(lines.getAdapter().getView(1, null, lines), 1, 1);
		lines.performItemClick(lines.getAdapter().getView(3, null, lines), 3, 3);
		// The result lists only the two clicked lines, S1 and 89, so no other line stays selected
		// after the select-all button.
		filter.findViewById(R.id.line_filter_apply).performClick();

		assertEquals(new ArrayList<String>(Arrays.asList("S1", "89")),
				shadowOf(filter).getResultIntent().getStringArrayListExtra("selectedLines"));
		ListAdapter shown = BoardRulesTest.list(board).getAdapter();
		returnResult(board, intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		BoardRulesTest.loaded(board, shown);
		assertEquals("[S1 12:00 Völkerschlachtdenkmal, 89 12:04 Augustusplatz, 89 12:04 Goerdelerring, "
				+ "89 12:24 Augustusplatz, 89 12:24 Goerdelerring, S1 12:30 Völkerschlachtdenkmal, "
				+ "89 12:44 Augustusplatz, 89 12:44 Goerdelerring]", BoardRulesTest.rows(board).toString());
	}
}
