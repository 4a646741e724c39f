/*
 * Tests the filter screen started from the form: it sets the time, arrival mode, return trip and
 * transport types. Its result is handed back to main, and the form then starts the list without
 * another button press. The checks cover the list Intent's extras and the stored pt filter, then
 * open the list and inspect the first round trip's JSON.
 */
package de.ixrolor.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMTransportFilterActivity;
import de.ixrolor.leipzigmobil.ui.MultiModalConnectionList;
import de.ixrolor.leipzigmobil.ui.fragment.LMConnectionFragment;
import de.ixrolor.logic.LocationSearchAutoCompleteTextView;

public class TransportFilterTest extends JourneyTestBase {

	@Test
	public void theFilterSetsTimeModeReturnTripAndMasksAndSearchesAtOnce() throws Exception {
		LMConnectionFragment form = openConnectionForm();
		pick((LocationSearchAutoCompleteTextView) form.getView().findViewById(R.id.connection_origin), "Hauptbahnh",
				"Leipzig, Hauptbahnhof");
		pick((LocationSearchAutoCompleteTextView) form.getView().findViewById(R.id.connection_destination), "Zoo",
				"Zoo Leipzig");
		form.getView().findViewById(R.id.connection_settings).performClick();
		Intent filterIntent = nextStarted(main);
		// The filter screen is built from the Intent that the form's settings button started.
		LMTransportFilterActivity filter = setup(Robolectric.buildActivity(LMTransportFilterActivity.class, filterIntent));

		filter.findViewById(R.id.time).performClick();
		// The latest dialog is the time picker; it is set to 9:30 and confirmed with its positive
		// button.
		Dialog picker = ShadowDialog.getLatestDialog();
		((TimePickerDialog) picker).updateTime(9, 30);
		((TimePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		filter.findViewById(R.id.connection_mode_arr).performClick();
		filter.findViewById(R.id.return_trip_check).performClick();
		GridView types = (GridView) filter.findViewById(R.id.connection_settings_transport_types);
		// The views passed to performItemClick are built by the adapter for positions 0 and 7, so
		// each click toggles that grid entry.
		types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0); // no S-Bahn
		types.performItemClick(types.getAdapter().getView(7, null, types), 7, 7); // taxi
		filter.findViewById(R.id.connection_settings_apply).performClick();
		// Apply must finish the filter screen; its result is then handed to main, and idling lets
		// main act on it.
		assertTrue(filter.isFinishing());
		returnResult(main, filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		// The list is started by the filter result alone, with no second tap on search.
		Intent search = nextStarted(main);
		assertEquals(MultiModalConnectionList.class.getName(), search.getComponent().getClassName());
		assertEquals("01111", search.getStringExtra("transportType"));
		assertEquals("001", search.getStringExtra("ivTransportType"));
		assertEquals("ARR", search.getStringExtra("mode"));
		assertTrue(search.getBooleanExtra("returnJourney", false));
		// The test sets no stay length, so the dwelling time of 120 is the value the form already
		// held.
		assertEquals(120, search.getIntExtra("dwellingTime", 0));
		DateTime date = new DateTime(search.getLongExtra("date", 0));
		// 9 * 60 + 30 = 570 minutes of the day, checked in DateTime's default zone.
		assertEquals(9 * 60 + 30, date.getMinuteOfDay());
		// The same transport type string is also stored under connection_pt_filter.
		assertEquals("01111", app.getPrefUtility().getStringFromPreferences("connection_pt_filter", null));

		// the round trip: out to the zoo, the stay, back to the station, arriving by 9:30
		MultiModalConnectionList list = setup(Robolectric.buildActivity(MultiModalConnectionList.class, search));
		// Waits for the first row and a non-empty duration text, as in the list tests.
		waitUntil(() -> list.findViewById(R.id.connection_1) != null
				&& ((TextView) list.findViewById(R.id.duration_1)).getText().length() > 0);
		list.findViewById(R.id.connection_1).performClick();
		JSONObject trip = new JSONObject(nextStarted(list).getStringExtra("connection"));
		assertEquals("Leipzig, Hauptbahnhof", trip.getJSONObject("departureStation").getString("name"));
		assertEquals("Leipzig, Hauptbahnhof", trip.getJSONObject("arrivalStation").getString("name"));
		// The sections JSON text must contain the quoted type DWELLING.
		assertTrue(trip.getJSONArray("sections").toString().contains("\"DWELLING\""));
		// Arrival times are compared as strings, which orders zero-padded HH:mm values correctly;
		// "09:30" itself passes.
		assertTrue(trip.getJSONObject("arrivalStation").getString("arrival").compareTo("09:30") <= 0);
	}
}
