/*
 * Drives a home-screen departure widget from start to finish under Robolectric. Opening the
 * Augustusplatz board puts that station into the history. The configuration activity then picks it
 * for a newly created widget, and the widget's caption and rows are checked. Next the test stops
 * the backend to see the refresh tap show an error, and restarts it on the same port to see the
 * rows come back. Finally it taps the rows and checks the board intent the widget launches.
 */
package de.ixrolor.ui.departure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

import backend.BackendStandIn;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.widget.IxroLorWidgetProvider;
import de.ixrolor.widget.WidgetStationSelect;

public class DepartureWidgetTest extends AppTestBase {

	@Test
	public void aWidgetConfiguredWithAStationShowsItsDeparturesRefreshesAndOpensItsBoard() throws Exception {
		// Augustusplatz enters the history with its board; line 10 stops there around the clock
		StationMonitorActivity board = BoardRulesTest.openBoard("Augustusplatz", "11001", BoardRulesTest.NOON_TOMORROW);
		// The shadow manager creates widgets without a launcher. Later checks read getViewFor
		// again after each refresh, because an update may deliver a new view for the same id.
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(IxroLorWidgetProvider.class, R.layout.widget_layout);

		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetStationSelect.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WidgetStationSelect select = setup(Robolectric.buildActivity(WidgetStationSelect.class, configure));
		// The history list fills asynchronously, so the test polls until the adapter has at least
		// one row before clicking.
		waitUntil(() -> {
			ListView history = (ListView) select.findViewById(R.id.nl_listview);
			return history != null && history.getAdapter() != null && history.getAdapter().getCount() > 0;
		});
		ListView history = (ListView) select.findViewById(R.id.nl_listview);
		// Row 0 must be Augustusplatz, the only station the history received. getView builds a row
		// only to pass as the clicked view.
		history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
		select.findViewById(R.id.widget_confirm).performClick();
		// Confirming has two effects: it must finish with RESULT_OK for the launcher, and it must
		// store station id 11001 under this widget id.
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("11001", IxroLorWidgetProvider.getWidgetConfiguration(id).getStationId());

		waitUntil(() -> ((ViewGroup) widgets.getViewFor(id).findViewById(R.id.widget_departures_wrapper)).getChildCount() > 0);
		View widget = widgets.getViewFor(id);
		assertEquals("Augustusplatz", ((TextView) widget.findViewById(R.id.widget_caption)).getText().toString());
		ViewGroup rows = (ViewGroup) widget.findViewById(R.id.widget_departures_wrapper);
		// Ten departure rows for this station once the first update has arrived.
		assertEquals(10, rows.getChildCount());

		// the refresh tap asks again: with the server gone the widget shows the error, then the rows again
		int port = backend.port();
		backend.stop();
		widget.findViewById(R.id.widget_update).performClick();
		// While the server is down, the message view is shown and the row container is hidden.
		// After the restart the reverse must hold.
		waitUntil(() -> widgets.getViewFor(id).findViewById(R.id.widget_message).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.widget_departures_wrapper).getVisibility());
		backend = BackendStandIn.start("stubs/backend/data.json", port);
		widgets.getViewFor(id).findViewById(R.id.widget_update).performClick();
		waitUntil(() -> widgets.getViewFor(id).findViewById(R.id.widget_departures_wrapper).getVisibility() == View.VISIBLE);
		widget = widgets.getViewFor(id);
		assertEquals(10, ((ViewGroup) widget.findViewById(R.id.widget_departures_wrapper)).getChildCount());

		// Tapping the row container opens the board. The intent must name the widget as source and
		// carry station 11001 as a parcelable ConnectionPoint.
		widget.findViewById(R.id.widget_departures_wrapper).performClick();
		Intent open = DepartureBoardTest.started(board, StationMonitorActivity.class);
		assertEquals("VIA_WIDGET", open.getStringExtra("source"));
		assertEquals("11001", ((ConnectionPoint) open.getParcelableExtra("station")).getStationId());
	}
}
