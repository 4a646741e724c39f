package de.ixrolor.baselib.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import de.tormetra.tafdroid.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * This class handles the storage and start of TafAlarms<br>
 * Attention! This Receiver doesn't need to receive Intents but can start an alarm if needed
 */
public abstract class TafAlarm extends BroadcastReceiver
{
	/**
	 * Intent extra holding the alarm id. onReceive compares it with the earliest stored alarm.
	 */
	public static final String INTENT_ID = "id";

	protected static final String SHARED_PREFS_NAME = "ixrolor_prefs";
	/**
	 * Each alarm is stored as "id#when#data". The list is kept sorted by time, so index 0 is the
	 * next one due.
	 */
	protected static final String SHARED_PREF_ALARM_LIST = "listOfAlarms";

	/**
	 * Adds the alarm to the time-sorted alarm list and starts it if it is the next one due
	 * 
	 * @param context
	 *            , use preferably the ApplicationContext
	 */
	public void setAlarm( Context context, final String alarmId, final long alarmTime, Object data )
	{
		ArrayList<Alarm> mAlarms = getAlarmList(context);

		if (mAlarms == null)
		{
			mAlarms = new ArrayList<TafAlarm.Alarm>();
		}
		else
		// Remove outdated Alarms
		{
			// Alarms already in the past are dropped before the new one is inserted.
			long currentTime = System.currentTimeMillis();
			for (ListIterator<Alarm> iter = mAlarms.listIterator(); iter.hasNext();)
			{
				long when = iter.next().when;
				if (currentTime > when)
				{
					iter.remove();
				}
			}
		}

		// Create new alarm
		Alarm newAlarm = new Alarm(alarmId, alarmTime, new Gson().toJson(data));

		// Set index where to add the new alarm
		int index = 0;
		// Inserts after every alarm with an equal or earlier time. Example: times [10000, 20000,
		// 20000, 30000] with a new 20000 give index 3.
		if (mAlarms.size() > 0)
			for (; index < mAlarms.size() && newAlarm.when >= mAlarms.get(index).when; index++)
			{
				;
			}
		// Shift the new alarm by one second if the previous alarm has the same time
		if (mAlarms.size() > 0 && index > 0 && newAlarm.when == mAlarms.get(index - 1).when)
		{
			newAlarm.when = newAlarm.when + 1000L;
		}

		mAlarms.add(index, newAlarm);
		BaseApp.getInstance().getPrefUtility().writeStringArrayToPreferences(SHARED_PREFS_NAME, SHARED_PREF_ALARM_LIST, getArrayListFromAlarms(mAlarms));

		// Only a new head is started here. Later alarms start one by one as earlier ones fire or
		// are cancelled.
		if (index == 0)
		{
			startAlarm(context, newAlarm);
		}
	}

	/**
	 * This Method cancels the alarm with the specified ID if existing
	 */
	protected void cancelAlarm( Context context, String alarmId )
	{
		ArrayList<Alarm> mAlarms = getAlarmList(context);

		if (mAlarms != null)
		{
			// Ids match ignoring case, and only the first match is removed.
			int index = -1, i = 0;
			for (Alarm tmpAlarm : mAlarms)
			{
				if (tmpAlarm.id.equalsIgnoreCase(alarmId))
				{
					index = i;
					break;
				}
				i++;
			}
			if (index > -1)
			{
				mAlarms.remove(index);
				// If the first alarm is deleted, start the next in row
				if (index == 0 && mAlarms.size() > 0)
					startAlarm(context, mAlarms.get(0));
				BaseApp.getInstance().getPrefUtility().writeStringArrayToPreferences(SHARED_PREFS_NAME, SHARED_PREF_ALARM_LIST, getArrayListFromAlarms(mAlarms));
			}
		}
	}

	/**
	 * A matching intent fires the head alarm. An intent with any other id reschedules the head
	 * instead.
	 */
	@Override
	public void onReceive( Context context, Intent intent )
	{
		ArrayList<Alarm> mAlarms = getAlarmList(context);

		if (mAlarms.size() > 0)
		{
			Alarm topAlarm = mAlarms.get(0);
			Log.i("TAF_ALARM", "alarm received with id: " + intent.getStringExtra(INTENT_ID));
			if (intent.getStringExtra(INTENT_ID).equalsIgnoreCase(topAlarm.id))
			{
				onAlarmReceived(context, topAlarm.id, topAlarm.when, topAlarm.data);
				// Removing the fired head starts the next alarm through cancelAlarm.
				cancelAlarm(context, mAlarms.get(0).getId());
			}
			else
				startAlarm(context, topAlarm);
		}
	}

	/**
	 * Checks whether an alarm with the given ID is stored
	 */
	public boolean isAlarm( Context context, String id )
	{
		ArrayList<Alarm> mAlarms = getAlarmList(context);
		if (mAlarms != null)
		{
			Iterator<Alarm> iterator = mAlarms.iterator();
			while (iterator.hasNext())
			{
				if (iterator.next().id.equalsIgnoreCase(id))
					return true;
			}
		}
		return false;
	}

	/**
	 * This method should be called, if the alarmList is needed anywhere either in a Service or an Activity
	 */
	protected static ArrayList<Alarm> getAlarmList( Context context )
	{
		ArrayList<String> tmpList = BaseApp.getInstance().getPrefUtility()
				.getStringArrayFromPreferences(SHARED_PREFS_NAME, SHARED_PREF_ALARM_LIST);
		ArrayList<Alarm> alarmList = new ArrayList<TafAlarm.Alarm>();
		if (tmpList != null)
		{
			for (String tmpString : tmpList)
			{
				alarmList.add(convertStringToAlarm(tmpString));
			}
		}
		return alarmList;
	}

	/**
	 * The data is everything after the second '#', so only the id must not contain '#'.
	 */
	protected static Alarm convertStringToAlarm( String tmpString )
	{
		String id = tmpString.split("#")[0];
		long when = Long.valueOf(tmpString.split("#")[1]);
		String data = tmpString.split("#", 3)[2];

		Alarm alarm = new Alarm(id, when, data);
		return alarm;
	}

	protected static String convertAlarmToString( Alarm tmpAlarm )
	{
		String id = tmpAlarm.id;

		return id + "#" + String.valueOf(tmpAlarm.when) + "#" + tmpAlarm.data;
	}

	/**
	 * This method can be used for conversion
	 * 
	 * @param mAlarms
	 * @return String ArrayList
	 */
	protected static ArrayList<String> getArrayListFromAlarms( ArrayList<Alarm> mAlarms )
	{
		ArrayList<String> stringList = new ArrayList<String>();
		for (Alarm tmpAlarm : mAlarms)
		{
			stringList.add(convertAlarmToString(tmpAlarm));
		}

		return stringList;
	}

	/**
	 * onReceive expects the delivered intent to carry alarm.getId() under INTENT_ID.
	 */
	protected abstract void startAlarm( Context context, Alarm alarm );

	/**
	 * data is the Gson JSON of the object passed to setAlarm.
	 */
	protected abstract void onAlarmReceived( Context context, String id, long time, String data );

	/**
	 * when is in milliseconds since the epoch, as compared with System.currentTimeMillis.
	 */
	public static class Alarm
	{
		private String id;
		private long when;
		private String data;

		public Alarm( String id, long when, String data )
		{
			this.id = id;
			this.when = when;
			this.data = data;
		}

		public String getId()
		{
			return id;
		}

		public void setId( String id )
		{
			this.id = id;
		}

		public long getWhen()
		{
			return when;
		}

		public void setWhen( long when )
		{
			this.when = when;
		}

		public void setData( String data )
		{
			this.data = data;
		}

		public String getData()
		{
			return data;
		}
	}
}
