package de.ixrolor.ui.departure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorAlarm;

public class DepartureAlarmTest extends AppTestBase {

	static final long MINUTE = 60000;

	/** Sets an alarm on the first departure (line 10 at noon tomorrow) of the board. */
	static StationMonitorActivity boardWithAlarm() throws Exception {
		StationMonitorActivity board = BoardRulesTest.openBoard("Hauptbahnhof", "13000", BoardRulesTest.NOON_TOMORROW);
		ListView list = BoardRulesTest.list(board);
		list.getAdapter().getView(0, null, list).findViewById(R.id.station_monitor_alarm).performClick();
		return board;
	}

	static Notification alarmNotification(NotificationManager manager) {
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			if (String.valueOf(shadowOf(notification).getContentText()).contains("Hauptbahnhof")) {
				return notification;
			}
		}
		return null;
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void anAlarmFiresBeforeTheDepartureAndItsNotificationOpensTheBoard() throws Exception {
		boardWithAlarm();

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(BoardRulesTest.NOON_TOMORROW - 5 * MINUTE, alarm.getTriggerAtMs());
		alarms().fireAlarm(alarm);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> alarmNotification(manager) != null); // campaigns may have notified too
		Notification notification = alarmNotification(manager);

		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(StationMonitorActivity.class.getName(), open.getComponent().getClassName());
		StationMonitorActivity board = Robolectric.buildActivity(StationMonitorActivity.class, open).setup().get();
		waitUntil(() -> BoardRulesTest.list(board).getAdapter() != null);
		assertEquals("10 12:00 Connewitz, Kreuz", BoardRulesTest.rows(board).get(0));
		assertTrue(IxroLorAlarm.getAlarmObjectList(app).isEmpty());
	}

	@Test
	public void theAlarmSettingsListTheAlarmSaveTheApproachTimeAndDeleteOnLongPress() throws Exception {
		StationMonitorActivity board = boardWithAlarm();
		shadowOf(board).clickMenuItem(R.id.menu_alarm_settings);
		Intent intent = DepartureBoardTest.started(board, AlarmSettingsActivity.class);
		AlarmSettingsActivity settings = Robolectric.buildActivity(AlarmSettingsActivity.class, intent).setup().get();

		ListView list = (ListView) settings.findViewById(R.id.alarm_settings_listview);
		assertEquals(1, list.getAdapter().getCount());
		EditText approach = (EditText) settings.findViewById(R.id.alarm_settings_edittext);
		approach.setText("10");
		approach.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(10, app.getPrefUtility().getIntegerFromPreferences("alarmApproachTime", 5));
		// the pending alarm now fires ten minutes before the departure
		assertEquals(BoardRulesTest.NOON_TOMORROW - 10 * MINUTE, alarms().peekNextScheduledAlarm().getTriggerAtMs());

		settings = Robolectric.buildActivity(AlarmSettingsActivity.class, intent).setup().get();
		list = (ListView) settings.findViewById(R.id.alarm_settings_listview);
		final View row = list.getAdapter().getView(0, null, list);
		settings.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(1111) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
			}
		});
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(IxroLorAlarm.getAlarmObjectList(app).isEmpty());
	}
}
