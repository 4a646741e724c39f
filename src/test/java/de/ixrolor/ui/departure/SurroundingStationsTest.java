/*
 * Checks the nearby-stations list opened from the navigation drawer, with the device position set
 * through Robolectric's LocationManager shadow. Two tests place the device at
 * Wilhelm-Leuschner-Platz, wait for the list to fill asynchronously and inspect row views built
 * through its adapter, one of them a recycled row. The third test enables GPS without reporting
 * any position and advances the main looper's clock past the search timeout to reach the dialog
 * and its two choices.
 */
package de.ixrolor.ui.departure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.LMStationMonitorSelect;

public class SurroundingStationsTest extends AppTestBase {

	/** The device stands at Wilhelm-Leuschner-Platz. */
	void locateAtLeuschnerPlatz() {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are enabled so the location search has sources to ask before the position
		// is set.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locateDeviceAt(51.3352, 12.3753);
	}

	static String station(View item) {
		return ((TextView) item.findViewById(R.id.station)).getText().toString();
	}

	@Test
	public void theStationsAroundShowTheirNextDeparturesAndOpenTheirBoard() throws Exception {
		locateAtLeuschnerPlatz();
		LMMainNavigationActivity main = DepartureBoardTest.openFromDrawer(R.string.id_300);

		ListView list = (ListView) main.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Row 0 must be the station nearest the device.
		View nearest = list.getAdapter().getView(0, null, list);
		assertEquals("Wilhelm-Leuschner-Platz", station(nearest));
		// bus 74 leaves here every three minutes
		assertEquals(View.VISIBLE, nearest.findViewById(R.id.item4).getVisibility());

		// Clicking the station name opens its board with source SURROUND and station 11002.
		nearest.findViewById(R.id.station).performClick();
		Intent board = DepartureBoardTest.started(main, StationMonitorActivity.class);
		assertEquals("11002", ((ConnectionPoint) board.getParcelableExtra("station")).getStationId());
		assertEquals("SURROUND", board.getStringExtra("source"));
	}

	@Test
	public void aRowReusedForAStationWithFewerDeparturesHidesTheRest() throws Exception {
		locateAtLeuschnerPlatz();
		LMMainNavigationActivity main = DepartureBoardTest.openFromDrawer(R.string.id_300);
		ListView list = (ListView) main.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

		// The first row's view is built once and later passed back as convertView. The adapter
		// must therefore hide the views that a station with fewer departures does not use.
		View row = list.getAdapter().getView(0, null, list);
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			// Connewitz, Kreuz: line 10 starts there every ten minutes, one departure in the period
			if (station(list.getAdapter().getView(i, null, list)).equals("Connewitz, Kreuz")) {
				// The candidate row is built twice: fresh to read its name, then again from the
				// kept row to test recycling.
				row = list.getAdapter().getView(i, row, list);
				assertEquals(View.VISIBLE, row.findViewById(R.id.item1).getVisibility());
				assertEquals(View.GONE, row.findViewById(R.id.item2).getVisibility());
				assertEquals(View.GONE, row.findViewById(R.id.item4).getVisibility());
				assertEquals(View.GONE, row.findViewById(R.id.divider1).getVisibility());
				return;
			}
		}
		// Reached only when no row names Connewitz, Kreuz.
		throw new AssertionError("Connewitz, Kreuz not listed");
	}

	@Test
	public void withoutAFixTheTimeoutDialogRetriesOrOpensTheManualChoice() throws Exception {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Only GPS is enabled and no position is ever set, so the search can only end by timing
		// out.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		LMMainNavigationActivity main = DepartureBoardTest.openFromDrawer(R.string.id_300);

		// no fix within the 30 seconds the search waits
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(timeout.isShowing());
		timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // retry: the search waits again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Identity check: the retry must raise a new dialog, not leave the first one on screen.
		assertTrue(again != timeout && again.isShowing());

		// The negative button leads to the manual station selection, LMStationMonitorSelect.
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // manual choice
		DepartureBoardTest.started(main, LMStationMonitorSelect.class);
	}
}
