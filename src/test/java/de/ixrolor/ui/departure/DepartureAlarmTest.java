/*
 * Checks departure alarms set from the station board: when they are scheduled, what they notify,
 * and which board their notification opens. It reads the pending alarms from Robolectric's shadow
 * AlarmManager and fires them by hand. It also reads the notifications from the shadow
 * NotificationManager and picks the alarm's notification by the station name in its text. The
 * alarm settings screen is driven directly: its approach time is typed and confirmed, and alarms
 * are deleted through its context menu. Together the tests show that only the earliest alarm is
 * pending at any time and that each notification reopens the board of its own station.
 */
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorAlarm;

public class DepartureAlarmTest extends AppTestBase {

	/**
	 * One minute in milliseconds, used to turn approach times into trigger times.
	 */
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
			// String.valueOf turns a missing content text into "null", so notifications without
			// text are skipped without a NullPointerException.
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
		// With the default approach time of 5 minutes, the alarm is set 300000 ms before noon, at
		// 11:55 tomorrow.
		assertEquals(BoardRulesTest.NOON_TOMORROW - 5 * MINUTE, alarm.getTriggerAtMs());
		alarms().fireAlarm(alarm);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> alarmNotification(manager) != null); // campaigns may have notified too
		Notification notification = alarmNotification(manager);

		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(StationMonitorActivity.class.getName(), open.getComponent().getClassName());
		StationMonitorActivity board = setup(Robolectric.buildActivity(StationMonitorActivity.class, open));
		waitUntil(() -> BoardRulesTest.list(board).getAdapter() != null);
		assertEquals("10 12:00 Connewitz, Kreuz", BoardRulesTest.rows(board).get(0));
		// A fired alarm is removed from the stored list.
		assertTrue(IxroLorAlarm.getAlarmObjectList(app).isEmpty());
	}

	/** The times at which alarms are pending. */
	List<Long> pending() {
		List<Long> times = new ArrayList<Long>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			times.add(alarm.getTriggerAtMs());
		}
		return times;
	}

	/** Opens the alarm settings, types the approach time and confirms it. */
	AlarmSettingsActivity approach(Intent intent, String minutes) {
		AlarmSettingsActivity settings = setup(Robolectric.buildActivity(AlarmSettingsActivity.class, intent));
		EditText approach = (EditText) settings.findViewById(R.id.alarm_settings_edittext);
		approach.setText(minutes);
		// The DONE editor action confirms the entry without a button press. The screen then saves
		// the value and sets RESULT_OK, which the following lines check.
		approach.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// The default of 5 passed here matches the default approach used in the first test. The
		// assertion checks that the typed value replaced it.
		assertEquals(Integer.parseInt(minutes), app.getPrefUtility().getIntegerFromPreferences("alarmApproachTime", 5));
		return settings;
	}

	/** Opens the alarm settings and deletes the first alarm of the list with its context menu. */
	ListView deleteFirst(Intent intent) {
		AlarmSettingsActivity settings = setup(Robolectric.buildActivity(AlarmSettingsActivity.class, intent));
		ListView list = (ListView) settings.findViewById(R.id.alarm_settings_listview);
		final View row = list.getAdapter().getView(0, null, list);
		// The context menu is skipped: the item with id 1111 is handed to the screen directly, and
		// its menu info points at the first row, position 0.
		settings.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(1111) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
			}
		});
		// The list is returned so the caller can check that it is hidden once the last alarm is
		// gone.
		return list;
	}

	@Test
	public void theAlarmSettingsListTheAlarmsAndOnlyTheNextIsPendingAfterAChangeOrADelete() throws Exception {
		// far enough ahead for the longest approach time, a day
		long quarterPastEight = new DateTime().plusDays(3).withTime(8, 15, 0, 0).getMillis();
		// The 8:15 board at Goerdelerring is used because row 0 (15 at 08:15) and row 3 (89 at
		// 08:40) are 25 minutes apart.
		StationMonitorActivity board = BoardRulesTest.openBoard("Goerdelerring", "11003", quarterPastEight);
		ListView departures = BoardRulesTest.list(board);
		assertTrue(BoardRulesTest.rows(board).get(0).startsWith("15 08:15"));
		assertTrue(BoardRulesTest.rows(board).get(3).startsWith("89 08:40"));
		departures.getAdapter().getView(0, null, departures).findViewById(R.id.station_monitor_alarm).performClick();
		departures.getAdapter().getView(3, null, departures).findViewById(R.id.station_monitor_alarm).performClick();
		// Both alarms are stored, but only the earlier one is scheduled: 08:15 minus 5 minutes,
		// that is 08:10.
		assertEquals(Arrays.asList(quarterPastEight - 5 * MINUTE), pending());

		tapMenuItem(board, R.id.menu_alarm_settings);
		Intent intent = DepartureBoardTest.started(board, AlarmSettingsActivity.class);
		AlarmSettingsActivity settings = approach(intent, "12");
		ListView list = (ListView) settings.findViewById(R.id.alarm_settings_listview);
		assertEquals(2, list.getAdapter().getCount());
		// Changing the approach time moves the pending alarm at once: 08:15 minus 12 minutes is
		// 08:03. The list still holds both alarms.
		assertEquals(Arrays.asList(quarterPastEight - 12 * MINUTE), pending());
		approach(intent, "3");
		assertEquals(Arrays.asList(quarterPastEight - 3 * MINUTE), pending());
		// 1440 minutes is 24 hours, so the alarm falls at 08:15 on the day before, still two days
		// ahead of now.
		approach(intent, "1440"); // the longest approach time has four digits
		assertEquals(Arrays.asList(quarterPastEight - 1440 * MINUTE), pending());

		deleteFirst(intent);
		// With the 08:15 alarm deleted, the 08:40 departure becomes the pending one: 08:15 plus 25
		// minutes, minus the one-day approach.
		assertEquals(Arrays.asList(quarterPastEight + 25 * MINUTE - 1440 * MINUTE), pending());
		assertEquals(View.GONE, deleteFirst(intent).getVisibility());
		assertTrue(IxroLorAlarm.getAlarmObjectList(app).isEmpty());
		assertTrue(pending().isEmpty());
	}

	/** The alarm notification whose text names the station, or null. */
	static Notification alarmNotification(NotificationManager manager, String station) {
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			if (String.valueOf(shadowOf(notification).getContentText()).contains(station)) {
				return notification;
			}
		}
		return null;
	}

	@Test
	public void twoAlarmsOfTwoStationsEachNotificationOpensTheBoardOfItsOwnStation() throws Exception {
		boardWithAlarm(); // line 10 at Hauptbahnhof, noon tomorrow
		// The second alarm is for Augustusplatz at 12:30, so its default trigger of 12:25 comes
		// after the Hauptbahnhof alarm at 11:55.
		StationMonitorActivity later = BoardRulesTest.openBoard("Augustusplatz", "11001", BoardRulesTest.NOON_TOMORROW + 30 * MINUTE);
		ListView departures = BoardRulesTest.list(later);
		departures.getAdapter().getView(0, null, departures).findViewById(R.id.station_monitor_alarm).performClick();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// Only the earliest alarm is pending, so the first firing is Hauptbahnhof's. Firing is
		// what schedules the next alarm, which the second peek then picks up.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		waitUntil(() -> alarmNotification(manager, "Hauptbahnhof") != null);
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		waitUntil(() -> alarmNotification(manager, "Augustusplatz") != null);

		Intent first = shadowOf(alarmNotification(manager, "Hauptbahnhof").contentIntent).getSavedIntent();
		// The station is read from the "station" extra, the key under which the notification's
		// intent carries it.
		assertEquals("13000", ((ConnectionPoint) first.getExtras().get("station")).getStationId());
		Intent second = shadowOf(alarmNotification(manager, "Augustusplatz").contentIntent).getSavedIntent();
		assertEquals("11001", ((ConnectionPoint) second.getExtras().get("station")).getStationId());
	}
}
