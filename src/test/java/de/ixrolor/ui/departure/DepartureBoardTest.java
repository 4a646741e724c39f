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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.LMStationMonitorSelect;
import de.ixrolor.logic.NavigationDrawerItem;
import de.ixrolor.ui.SplashScreen;

public class DepartureBoardTest extends AppTestBase {

	/** Starts the app, sets up the region and opens the drawer entry with this title. */
	static LMMainNavigationActivity openFromDrawer(int title) throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		LMMainNavigationActivity main = next(next(splash));
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		String text = main.getString(title);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (text.equals(((NavigationDrawerItem) drawer.getAdapter().getItem(i)).getTitle())) {
				drawer.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return main;
			}
		}
		throw new AssertionError("no drawer entry " + text);
	}

	/** The next start of a screen of this class (earlier ones, such as the intro, are passed over). */
	static Intent started(Activity from, Class<?> screen) throws Exception {
		while (true) {
			Intent intent = nextStarted(from);
			if (intent.getComponent().getClassName().equals(screen.getName())) {
				return intent;
			}
		}
	}

	/** Opens the drawer's board and answers its station selection with this station. */
	static LMMainNavigationActivity boardOf(String name, String id) throws Exception {
		LMMainNavigationActivity main = openFromDrawer(R.string.id_2678);
		main.findViewById(R.id.station_monitor_station_button).performClick();
		Intent select = started(main, LMStationMonitorSelect.class);
		shadowOf(main).receiveResult(select, Activity.RESULT_OK,
				new Intent().putExtra("station", new ConnectionPoint(name, id)).putExtra("source", "DIRECT"));
		waitUntil(() -> BoardRulesTest.list(main).getAdapter() != null);
		return main;
	}

	@Test
	public void theDrawersBoardShowsTheDeparturesOfTheChosenStation() throws Exception {
		LMMainNavigationActivity main = boardOf("Hauptbahnhof", "13000");

		assertEquals("Hauptbahnhof", BoardRulesTest.text(main.getWindow().getDecorView(), R.id.station_monitor_station_button));
		// line 10 leaves Hauptbahnhof for Connewitz every ten minutes around the clock
		String rows = BoardRulesTest.rows(main).toString();
		assertTrue(rows, rows.matches(".*10 \\d\\d:\\d0 Connewitz, Kreuz.*"));
	}

	@Test
	public void aStationChosenFromTheHistoryIsHandedBackToTheBoard() throws Exception {
		LMMainNavigationActivity main = boardOf("Hauptbahnhof", "13000");
		main.findViewById(R.id.station_monitor_station_button).performClick();
		LMStationMonitorSelect select = next(main);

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
		assertEquals("HISTORY", result.getStringExtra("source"));
	}

	@Test
	public void leavingTheMapWithBackKeepsTheSelectionOpen() throws Exception {
		LMMainNavigationActivity main = openFromDrawer(R.string.id_2678);
		main.findViewById(R.id.station_monitor_station_button).performClick();
		LMStationMonitorSelect select = next(main);

		shadowOf(select).clickMenuItem(R.id.menu_near_stations);
		Intent map = started(select, de.ixrolor.leipzigmobil.ui.LMSearchMapActivity.class);
		shadowOf(select).receiveResult(map, Activity.RESULT_CANCELED, null);

		assertFalse(select.isFinishing());
	}

	@Test
	public void theLinesChosenInTheLineFilterAreShown() throws Exception {
		StationMonitorActivity board = BoardRulesTest.openBoard("Hauptbahnhof", "13000", BoardRulesTest.NOON_TOMORROW);
		shadowOf(board).clickMenuItem(R.id.menu_line_filter);
		Intent intent = started(board, LineFilterActivity.class);
		assertEquals(Arrays.asList("10", "S1", "15", "89"), intent.getStringArrayListExtra("allLines"));
		LineFilterActivity filter = Robolectric.buildActivity(LineFilterActivity.class, intent).setup().get();

		filter.findViewById(R.id.line_filter_select_all).performClick();
		ListView lines = (ListView) filter.findViewById(R.id.line_filter_list);
		lines.performItemClick(lines.getAdapter().getView(1, null, lines), 1, 1);
		lines.performItemClick(lines.getAdapter().getView(3, null, lines), 3, 3);
		filter.findViewById(R.id.line_filter_apply).performClick();

		assertEquals(new ArrayList<String>(Arrays.asList("S1", "89")),
				shadowOf(filter).getResultIntent().getStringArrayListExtra("selectedLines"));
		shadowOf(board).receiveResult(intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		BoardRulesTest.loaded(board);
		assertEquals("[S1 12:00 Völkerschlachtdenkmal, 89 12:04 Augustusplatz, 89 12:04 Goerdelerring, "
				+ "89 12:24 Augustusplatz, 89 12:24 Goerdelerring, S1 12:30 Völkerschlachtdenkmal, "
				+ "89 12:44 Augustusplatz, 89 12:44 Goerdelerring]", BoardRulesTest.rows(board).toString());
	}
}
