/*
 * Schedules departure reminders on top of TafAlarm. A station id, station name and departure are
 * wrapped in AlarmDeparture, whose createId string is the alarm key; the stored alarm data is read
 * back into AlarmDeparture with Gson. The AlarmManager is set to fire a preference-defined number
 * of minutes (default 5) before the departure, through one shared PendingIntent, so a single alarm
 * is pending at a time. When the broadcast arrives, onAlarmReceived turns the data into a
 * notification that opens StationMonitorActivity at that station and departure time.
 * approachTimeUpdated prunes the stored list and reschedules after the approach-time preference
 * changes.
 */
package de.ixrolor.logic;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.TafAlarm;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Departure;
import de.ixrolor.baselib.logic.objects.Station;
import de.ixrolor.ui.departure.StationMonitorActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;
import java.util.Random;

public class IxroLorAlarm extends TafAlarm {

    private static final String LOG_TAG = "IXROLOR_ALARM";

    /**
     * Minutes before departure, used whenever the SHARED_PREF_ALARM_APPROACHTIME preference has no
     * value.
     */
    public static final int DEFAULT_APPROACH_TIME = 5;

    /**
     * Holds what an alarm needs to rebuild its notification; these fields are what Gson fills when
     * stored data is parsed back.
     */
    public class AlarmDeparture {
        private String stationId;
        private String stationName;
        private Departure departure;

        /**
         * Departure time in epoch milliseconds, copied from the departure at construction; setWhen
         * changes it without touching the departure.
         */
        private long when;


        AlarmDeparture(String stationId, String stationName, Departure departure){
            this.stationId = stationId;
            this.stationName = stationName;
            this.departure = departure;
            this.when = departure.getTimeDate().getTime();
        }

        /**
         * Concatenates station id, when, label and short name with no separator; for example,
         * station "12", when 1000, label "A" and short name "B" give "121000AB". Setting,
         * cancelling and checking all rebuild this id from their arguments, so they match only if
         * time, label and short name are unchanged.
         */
        String createId() {
            return stationId + String.valueOf(when) + departure.getLabel() + departure.getShortName();
        }

        public Departure getDeparture() {
            return this.departure;
        }

        public void setDeparture(Departure departure) {
            this.departure = departure;
        }

        public String getStationId() {
            return this.stationId;
        }

        public String getStationName() {
            return this.stationName;
        }

        public long getWhen(){
            return this.when;
        }

        public void setWhen(long newWhen) {
            this.when = newWhen;
        }

        /**
         * A bare Station with only id and name set, which is enough to wrap in the ConnectionPoint
         * handed to the station monitor.
         */
        Station getStationObject(){
            Station station = new Station();
            station.setId(stationId);
            station.setName(stationName);
            return station;
        }

    }

    /**
     * Drops stored alarms whose fire time, departure minus approach time, has already passed under
     * the current setting, writes the remaining list back to "listOfAlarms" and schedules the next
     * alarm with the new approach time.
     */
    public static void approachTimeUpdated(Context context) {
        int approachTimeMinutes = BaseApp.getInstance().getPrefUtility().getIntegerFromPreferences(SHARED_PREF_ALARM_APPROACHTIME, DEFAULT_APPROACH_TIME);
        // The cast to long happens before multiplying, so 5 minutes gives 5 * 60 * 1000 = 300000
        // ms, computed in long arithmetic.
        long approachTimeMilis = ((long) approachTimeMinutes) * 60*1000;

        // Löscht alle bereite vergangenen Alarme (wenn man die approach time reduziert)
        ArrayList<Alarm> listOfAlarms = getAlarmList(context);
        for (ListIterator<Alarm> iter = listOfAlarms.listIterator(); iter.hasNext(); ) {
            Alarm alarm = iter.next();
            // With an approach time of 5 minutes, a departure 3 minutes away is removed, since now
            // plus 300000 ms already lies past its time.
            if ((System.currentTimeMillis() + approachTimeMilis) > alarm.getWhen()) {
                iter.remove();
            }
        }

        ArrayList<String> listInStringRepresentation = getArrayListFromAlarms(listOfAlarms);
        String mainPrefs = BaseApp.getInstance().getPrefUtility().getMainPrefName();
        BaseApp.getInstance().getPrefUtility().writeStringArrayToPreferences(mainPrefs, "listOfAlarms", listInStringRepresentation);
        // Only the first remaining alarm is scheduled, replacing any pending one. The cancel in
        // the other branch matches on component and request code, not extras, so the null id still
        // hits the pending alarm.
        if (listOfAlarms.size() > 0) {
            new IxroLorAlarm().startAlarm(context, listOfAlarms.get(0));
        } else {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent(context, null));
        }
    }

    /**
     * A null data string adds null to the list, and malformed JSON throws here, uncaught, unlike
     * in onAlarmReceived.
     */
    public static ArrayList<AlarmDeparture> getAlarmObjectList(Context context) {
        ArrayList<AlarmDeparture> returnList = new ArrayList<>();
        ArrayList<Alarm> alarmList = getAlarmList(context);
        for(Alarm tmpAlarm: alarmList){
            AlarmDeparture tmpAlarmDeparture = new Gson().fromJson(tmpAlarm.getData(), AlarmDeparture.class);
            returnList.add(tmpAlarmDeparture);
        }
        return returnList;
    }

    public static final String SHARED_PREF_ALARM_APPROACHTIME = "alarmApproachTime";



    public void setAlarm(Context context, String stationId, String stationName, Departure departure) {

        AlarmDeparture alarm = new AlarmDeparture(stationId, stationName, departure);
        // The departure time itself is stored; startAlarm subtracts the approach time only when
        // the alarm is handed to AlarmManager.
        setAlarm(context, alarm.createId(), alarm.when, alarm);
    }

    public void cancelAlarm(Context context, String stationId, String stationName, Departure departure){
        AlarmDeparture alarm = new AlarmDeparture(stationId, stationName, departure);
        cancelAlarm(context, alarm.createId());
    }

    public void cancelAlarm(Context context, AlarmDeparture alarmDeparture){
        cancelAlarm(context, alarmDeparture.createId());
    }

    /**
     * Removes the alarm; the next one is started in its place, and without alarms left the
     * pending one is cancelled.
     */
    @Override
    protected void cancelAlarm(Context context, String alarmId) {
        // The superclass removes the stored entry first, so the emptiness check sees the list
        // after removal.
        super.cancelAlarm(context, alarmId);
        if (getAlarmList(context).isEmpty()) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent(context, alarmId));
        }
    }

    /**
     * The broadcast of the alarm due next. Its request code is always the same, so that starting
     * an alarm replaces the one pending (only the first of the list is pending at a time).
     */
    private static PendingIntent pendingIntent(Context context, String alarmId) {
        Intent intent = new Intent(context, IxroLorAlarm.class);
        intent.putExtra("id", alarmId);
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing matching pending intent, so the
        // "id" extra always belongs to the alarm started last.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public Boolean isAlarm(Context context, String stationId, String stationName, Departure departure) {
        AlarmDeparture alarm = new AlarmDeparture(stationId, stationName, departure);
        return isAlarm(context, alarm.createId());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    protected void onAlarmReceived(final Context ctx, String id, long when, String data) {
        try {
            // Any failure in parsing or in building the notification is logged and swallowed, so
            // bad stored data does not crash the receiver.
            AlarmDeparture alarm = new Gson().fromJson(data, AlarmDeparture.class);
            showAlarmNotification(ctx, alarm);
        } catch (Exception e){
            Log.e(this.getClass().getName(),e.getMessage(),e);
        }

    }


    /**
     * Start Alarm
     * @details a alarm will start ApproachTimeMilis earlier
     */
    @Override
    protected void startAlarm(Context context, Alarm alarm) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = pendingIntent(context, alarm.getId());

        int approachTimeMinutes = BaseApp.getInstance().getPrefUtility().getIntegerFromPreferences(SHARED_PREF_ALARM_APPROACHTIME, DEFAULT_APPROACH_TIME);
        long approachTimeMilis = ((long) approachTimeMinutes) * 60*1000;
        // A departure at time T with 5 minutes of approach fires at T minus 300000 ms. A fire time
        // already in the past is delivered right away. set is not an exact alarm, so newer
        // platform versions may deliver it late.
        am.set(AlarmManager.RTC_WAKEUP, alarm.getWhen() - approachTimeMilis, pi);

        Date d = new Date();
        // Computed for logging only; the value is negative when the fire time has already passed.
        float alarmSeconds = (alarm.getWhen() - approachTimeMilis - d.getTime()) / 1000.0F;
        Log.i(LOG_TAG, "now: " + String.valueOf(d.getTime()) + " alarm: " + String.valueOf(alarm.getWhen() - approachTimeMilis) + " seconds: " + String.valueOf(alarmSeconds));

        Log.i(LOG_TAG, alarm.getId() + " started");
    }



    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showAlarmNotification(Context context, AlarmDeparture alarmObject) {
        Departure departure = alarmObject.getDeparture();
        String stationName = alarmObject.getStationName();
        // Formats departure time, line short name and station name into the notification text.
        String title = context.getString(R.string.id_2776, departure.getTime(), departure.getShortName(), stationName);
        long departureTime = alarmObject.getDeparture().getTimeDate().getTime();

        // Create an intent for the station monitor
        ConnectionPoint clickedStation = new ConnectionPoint(alarmObject.getStationObject());

        Bundle activityParams = new Bundle();
        activityParams.putParcelable("station", clickedStation);
        activityParams.putLong("date", departureTime);
        // This alarm id comes from the departure object, not from createId.
        activityParams.putString("alarmId", alarmObject.getDeparture().getAlarmId());
        activityParams.putString("source", SourceParam.ALARM.name());


        Intent activityIntent = new Intent(context, StationMonitorActivity.class);
        activityIntent.putExtras(activityParams);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The request code is the hash of createId, so each departure has its own activity intent,
        // and a repeat for the same departure updates that intent.
        PendingIntent pIntent = PendingIntent.getActivity(context, alarmObject.createId().hashCode(), activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Vibration starts after 0 ms, then three 500 ms pulses separated by 200 ms pauses.
        long[] pattern = {0, 500, 200, 500, 200, 500};

        Resources resources = context.getResources();
        // The small icon is looked up by name at runtime; getIdentifier returns 0 if no drawable
        // "lm_icon" exists.
        int iconId = resources.getIdentifier("lm_icon", "drawable", context.getPackageName());


        NotificationCompat.Builder mBuilder;

        // A random id from 1 to 10000 keeps successive alarms as separate notifications instead of
        // replacing each other, though two draws can coincide.
        int notificationId = (new Random().nextInt(10000)) + 1;

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel;
            // One shared channel for all alarms, named after the app. From Android O on, the
            // channel's importance, lights, vibration and sound apply instead of the builder settings
            // below.
            String channel_id = "alarm_channel";
            // Creating a channel whose id already exists leaves its earlier sound, light and
            // vibration settings in place; later changes here then have no effect.
            notificationChannel = new NotificationChannel(channel_id, BaseApp.getInstance().getAppName(), NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm_sound),
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());

            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            mBuilder = new NotificationCompat.Builder(context, channel_id);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }
        mBuilder.setSmallIcon(iconId);
        mBuilder.setContentTitle(BaseApp.getInstance().getAppName());
        mBuilder.setContentText(title);
        mBuilder.setTicker(title);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setContentIntent(pIntent);
        mBuilder.setAutoCancel(true);

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(title);
        mBuilder.setStyle(bigStyle);

        // Light (on 100 ms, off 3000 ms), vibration and sound set on the builder take effect only
        // below Android O, where no channel exists.
        mBuilder.setLights(0xff58ab27, 100, 3000);

        mBuilder.setVibrate(pattern);
        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm_sound));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each call posts under the random id drawn above, and setAutoCancel removes the
        // notification once it is tapped.
        notificationManager.notify(notificationId, mBuilder.build());

    }


}
