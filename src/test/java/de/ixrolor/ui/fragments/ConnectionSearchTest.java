/*
 * Tests the journey form opened by openConnectionForm: points are chosen through pick, search is
 * pressed, and the checks cover the started list's extras, the dialogs shown for incomplete input,
 * the wait for a location fix and the hand-over from the departure board. dialogText reads dialog
 * messages from both AlertDialogs and plain dialogs. Each started activity is checked by taking
 * the next Intent from the activity that launched it, either main or the separate search screen.
 */
package de.ixrolor.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMSearchMapActivity;
import de.ixrolor.leipzigmobil.ui.MultiModalConnectionList;
import de.ixrolor.leipzigmobil.ui.fragment.LMConnectionFragment;
import de.ixrolor.logic.HistoryDBHelper;
import de.ixrolor.logic.LocationSearchAutoCompleteTextView;
import de.ixrolor.logic.NavigationDrawerItem;
import de.ixrolor.ui.connection.ConnectionSearchActivity;
import de.ixrolor.ui.views.BaseInfoWindow;

public class ConnectionSearchTest extends JourneyTestBase {

	@Test
	public void theFormSearchesBetweenTwoPickedStationsAndWritesTheHistory() throws Exception {
		LMConnectionFragment form = openConnectionForm();
		LocationSearchAutoCompleteTextView origin = (LocationSearchAutoCompleteTextView) form.getView().findViewById(R.id.connection_origin);
		LocationSearchAutoCompleteTextView destination = (LocationSearchAutoCompleteTextView) form.getView().findViewById(R.id.connection_destination);

		// Stations are picked by typing a prefix and choosing the full name from the drop-down;
		// their station ids reach the list Intent.
		pick(origin, "Goerdeler", "Leipzig, Goerdelerring");
		pick(destination, "Schmiede", "Zöbigker (Markkleeberg), Schmiede");
		form.getView().findViewById(R.id.connection_search).performClick();

		// The mode is not changed here, and the list receives DEP as its mode.
		Intent list = nextStarted(main);
		assertEquals(MultiModalConnectionList.class.getName(), list.getComponent().getClassName());
		assertEquals("11003", ((ConnectionPoint) list.getParcelableExtra("origin")).getStationId());
		assertEquals("12987", ((ConnectionPoint) list.getParcelableExtra("destination")).getStationId());
		assertEquals("DEP", list.getStringExtra("mode"));
		// At least three history rows are required after the two picks and the search; the exact
		// count is left open.
		assertTrue(new HistoryDBHelper(app).getHistoryFromDB().size() >= 3);
	}

	@Test
	public void theFormsMapItemOpensTheMapForAPlace() throws Exception {
		openConnectionForm();
		// The near-stations item opens the map, marked with the CONNECTION call origin.
		tapMenuItem(main, R.id.menu_near_stations);
		Intent map = nextStarted(main);
		assertEquals(LMSearchMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.CONNECTION, map.getSerializableExtra("callOrigin"));
	}

	@Test
	public void theFormChecksItsPoints() throws Exception {
		LMConnectionFragment form = openConnectionForm();
		LocationSearchAutoCompleteTextView origin = (LocationSearchAutoCompleteTextView) form.getView().findViewById(R.id.connection_origin);
		LocationSearchAutoCompleteTextView destination = (LocationSearchAutoCompleteTextView) form.getView().findViewById(R.id.connection_destination);

		// nothing given
		form.getView().findViewById(R.id.connection_search).performClick();
		// Idling the main looper lets the work posted by the click run, so the dialog is shown
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.id_2659), dialogText());
		// The dialog is dismissed so it does not stay open over the next step.
		ShadowDialog.getLatestDialog().dismiss();

		// only a station: the departure board is offered
		pick(origin, "Südpl", "Leipzig, Südplatz");
		// With only an origin station picked, the dialog's text must name that station.
		form.getView().findViewById(R.id.connection_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogText().contains("Leipzig, Südplatz"));
		ShadowDialog.getLatestDialog().dismiss();

		// the same point twice
		pick(destination, "Südpl", "Leipzig, Südplatz");
		// The same point at both ends shows id_3104, and no activity is started.
		form.getView().findViewById(R.id.connection_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.id_3104), dialogText());
		assertEquals(null, shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void myLocationWaitsForAFixAndThenSearchesFromIt() throws Exception {
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled in the shadowed LocationManager before the form opens; the origin is the
		// entry named id_2657, picked with empty typed text.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		LMConnectionFragment form = openConnectionForm();
		pick((LocationSearchAutoCompleteTextView) form.getView().findViewById(R.id.connection_origin), "", app.getString(R.string.id_2657));
		pick((LocationSearchAutoCompleteTextView) form.getView().findViewById(R.id.connection_destination), "Südpl", "Leipzig, Südplatz");
		form.getView().findViewById(R.id.connection_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No activity starts before a location fix arrives.
		assertEquals(null, shadowOf(main).peekNextStartedActivity());

		// After the fix the list starts without another tap, with an origin flagged as current
		// location at that latitude, within 1e-6.
		locateDeviceAt(51.3396, 12.3770);
		Intent list = nextStarted(main);
		ConnectionPoint origin = list.getParcelableExtra("origin");
		assertTrue(origin.isCurrentLocation());
		assertEquals(51.3396, origin.getLatitude(), 1e-6);
	}

	@Test
	public void theDepartureBoardOpensTheFormFromItsStation() throws Exception {
		openConnectionForm();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Drawer entries are matched by title, and the entry titled id_2678 is clicked.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (main.getString(R.string.id_2678).equals(((NavigationDrawerItem) drawer.getAdapter().getItem(i)).getTitle())) {
				drawer.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.station_monitor_station_button).performClick();
		// The station chooser's Intent is answered with Goerdelerring, id 11003, and DIRECT as the
		// source.
		returnResult(main, nextStarted(main), Activity.RESULT_OK,
				new Intent().putExtra("station", new ConnectionPoint("Leipzig, Goerdelerring", "11003")).putExtra("source", "DIRECT"));
		// The connection menu item starts a separate ConnectionSearchActivity, whose form must
		// open with that station as its origin.
		tapMenuItem(main, R.id.menu_connection);
		Intent search = nextStarted(main);
		assertEquals(ConnectionSearchActivity.class.getName(), search.getComponent().getClassName());

		ConnectionSearchActivity screen = setup(Robolectric.buildActivity(ConnectionSearchActivity.class, search));
		// This form is in the content_frame of the new activity, not in main.
		LMConnectionFragment form = (LMConnectionFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals("Leipzig, Goerdelerring", ((TextView) form.getView().findViewById(R.id.connection_origin)).getText().toString());
		pick((LocationSearchAutoCompleteTextView) form.getView().findViewById(R.id.connection_destination), "Südpl", "Leipzig, Südplatz");
		form.getView().findViewById(R.id.connection_search).performClick();
		// Here the search screen starts the list, so the next Intent is taken from it.
		Intent list = nextStarted(screen);
		assertEquals(MultiModalConnectionList.class.getName(), list.getComponent().getClassName());
		assertEquals("11003", ((ConnectionPoint) list.getParcelableExtra("origin")).getStationId());
	}

	/**
	 * AlertDialogs give their message through the shadow, and other dialogs are read from their
	 * android.R.id.message TextView; String.valueOf turns a null message into the text "null".
	 */
	private static String dialogText() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof android.app.AlertDialog) {
			return String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage());
		}
		return String.valueOf(((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText());
	}
}
