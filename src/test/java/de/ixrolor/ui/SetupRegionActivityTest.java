/*
 * Runs the first-start region setup against a backend restarted on a separate region file, picking
 * regions and station packages the way a user does. startSetup points the app at that backend and
 * goes from the splash screen to the setup list; choose, waitForDoneDialog and
 * goOnToTheMainNavigation then step through a pick, its completion dialog and the move on to the
 * main navigation. doneDialog carries the last completion dialog between these steps, so a later
 * pick is only taken as done when a new dialog shows.
 */
package de.ixrolor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStandIn;
import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.logic.StationDBHelper;

/**
 * A backend without the app's own region: the user chooses one by hand, with its station
 * packages (none, one, several).
 */
public class SetupRegionActivityTest extends AppTestBase {

	/**
	 * Remembers the latest done dialog so the next wait can tell a new one from the previous
	 * pick's.
	 */
	private AlertDialog doneDialog;

	private SetupRegionActivity startSetup() throws Exception {
		// The region file is copied into a fresh copy of the backend data, the backend is
		// restarted on it and the app is pointed at its root URL, which may differ from the old
		// one.
		File folder = copyOfBackendData();
		File regions = new File(folder, "regions-by-hand.json");
		Files.copy(new File("src/test/resources/backend/regions-by-hand.json").toPath(), regions.toPath());
		backend.stop();
		backend = BackendStandIn.start(regions.getPath());
		app.setRootUrl(new URL(backend.rootUrl()));
		Activity splash = setup(Robolectric.buildActivity(SplashScreen.class));
		// Two hops from the splash screen lead to the setup screen.
		SetupRegionActivity setup = next(next(splash));
		ListView list = (ListView) setup.findViewById(R.id.listview);
		// The setup list must show the three regions of the file before a test picks one.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		return setup;
	}

	private void choose(SetupRegionActivity setup, int position) throws Exception {
		ListView list = (ListView) setup.findViewById(R.id.listview);
		// While no region is set the row view itself is clicked; once one is set, the click goes
		// through the list instead.
		if (app.getRegion() == null) {
			list.getAdapter().getView(position, null, list).performClick();
		} else {
			list.performItemClick(null, position, position);
		}
	}

	private void waitForDoneDialog() throws Exception {
		// The dialog must be a different one from the last done dialog and be showing.
		waitUntil(() -> ShadowDialog.getLatestDialog() != doneDialog && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		doneDialog = (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** OK on the done dialog opens the main navigation, which shows the home screen. */
	private void goOnToTheMainNavigation(SetupRegionActivity setup) throws Exception {
		doneDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LMMainNavigationActivity main = next(setup);
		assertNotNull(main.findViewById(R.id.home_fragment_layout));
	}

	@Test
	public void aRegionWithoutOrWithOneStationPackageIsSetAndLeadsToTheMainNavigation() throws Exception {
		SetupRegionActivity setup = startSetup();

		// The second pick on the same screen goes through the list click, since a region is set by
		// then.
		choose(setup, 0); // no STATIONS module
		waitForDoneDialog();
		assertEquals("NORD", app.getRegion().getShortName());

		choose(setup, 1); // one package: its stations are loaded at once
		waitForDoneDialog();
		assertEquals("SUED", app.getRegion().getShortName());
		assertEquals(1, new StationDBHelper(app).getStationsByName("Schmiede").size());

		goOnToTheMainNavigation(setup);
	}

	@Test
	public void aRegionWithSeveralStationPackagesLetsTheUserChooseOne() throws Exception {
		SetupRegionActivity setup = startSetup();

		choose(setup, 2);
		// Several packages make the setup start StationPackageActivity and wait for its result.
		Intent request = nextStarted(setup);
		assertEquals(StationPackageActivity.class.getName(), request.getComponent().getClassName());
		StationPackageActivity packages = setup(Robolectric.buildActivity(StationPackageActivity.class, request));
		ListView list = (ListView) packages.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Row 1 picks the second package, whose name is stored and whose stations are loaded.
		list.getAdapter().getView(1, null, list).performClick();
		waitUntil(() -> packages.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(packages).getResultCode());
		assertEquals("Wurzen", app.getPrefUtility().getStringFromPreferences("package", null));
		assertTrue(new StationDBHelper(app).getStationsByName("Bahnhof").size() > 0);

		// The package screen's result is handed back to the setup screen, which then shows its
		// done dialog.
		returnResult(setup, request, Activity.RESULT_OK, shadowOf(packages).getResultIntent());
		waitForDoneDialog();
		assertEquals("OST", app.getRegion().getShortName());
		goOnToTheMainNavigation(setup);
	}
}
