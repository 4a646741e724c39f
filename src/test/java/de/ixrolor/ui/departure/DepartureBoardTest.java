package de.ixrolor.ui.departure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.LMSetupRegionActivity;
import de.ixrolor.ui.SplashScreen;
import de.ixrolor.ui.fragments.StationMonitorFragment;

public class DepartureBoardTest extends AppTestBase {

	/** Starts the app, sets up the region and opens the drawer entry with this title. */
	static LMMainNavigationActivity openFromDrawer(int title) throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		LMSetupRegionActivity setup = next(splash);
		LMMainNavigationActivity main = next(setup);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		String text = main.getString(title);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(((de.ixrolor.logic.NavigationDrawerItem) drawer.getAdapter().getItem(i)).getTitle()))) {
				drawer.performItemClick(null, i, i);
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return main;
			}
		}
		throw new AssertionError("no drawer entry " + text);
	}

	static StationMonitorFragment board(android.support.v4.app.FragmentActivity activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof StationMonitorFragment) {
				return (StationMonitorFragment) f;
			}
		}
		throw new AssertionError("no board");
	}

	@Test
	public void theDrawersBoardShowsTheDeparturesOfTheChosenStation() throws Exception {
		LMMainNavigationActivity main = openFromDrawer(R.string.id_2678);
		final StationMonitorFragment board = board(main);
		board.getView().findViewById(R.id.station_monitor_station_button).performClick();
		Intent select = nextStarted(main);
		Intent result = new Intent().putExtra("station", new ConnectionPoint("Hauptbahnhof", "13000"))
				.putExtra("source", "UNKNOWN");
		shadowOf(main).receiveResult(select, Activity.RESULT_OK, result);

		final ListView list = (ListView) board.getView().findViewById(R.id.station_monitor_listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
