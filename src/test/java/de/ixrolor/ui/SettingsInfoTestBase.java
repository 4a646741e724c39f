package de.ixrolor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.robolectric.Robolectric;

import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;

/**
 * Starts the app as a user does the first time (splash screen, region setup, main navigation) and
 * opens entries of its drawer.
 */
public abstract class SettingsInfoTestBase extends AppTestBase {

	protected LMMainNavigationActivity startApp() throws Exception {
		Activity splash = setup(Robolectric.buildActivity(SplashScreen.class));
		Activity setup = next(splash);
		LMMainNavigationActivity main = next(setup);
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the intro and login offer of the first start are not followed here
		}
		return main;
	}


	/** Waits until the list of the screen shows this many rows. */
	protected static ListView waitForList(final Activity activity, final int listId, final int count) throws Exception {
		waitUntil(() -> {
			ListView list = (ListView) activity.findViewById(listId);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
		});
		return (ListView) activity.findViewById(listId);
	}

	/** Text of the row as the list shows it. */
	protected static String rowText(ListView list, int position, int textId) {
		return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText()
				.toString();
	}

	/** Body of a GET to the backend stand-in. */
	protected static String httpGet(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
	}

	/** Taps the screen's sub-region button and picks the sub-region of the list at this row. */
	protected static void pickSubRegion(Activity main, int row) throws Exception {
		tapMenuItem(main, R.id.menu_subregion);
		Intent ask = nextStarted(main);
		Activity subRegionsList = setup(Robolectric.buildActivity(SubRegionsListActivity.class, ask));
		ListView list = waitForList(subRegionsList, R.id.listview, 2);
		list.performItemClick(null, row, row);
		assertEquals(Activity.RESULT_OK, shadowOf(subRegionsList).getResultCode());
		returnResult(main, ask, Activity.RESULT_OK, shadowOf(subRegionsList).getResultIntent());
	}
}
