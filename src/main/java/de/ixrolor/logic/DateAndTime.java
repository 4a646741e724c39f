/*
 * Formats Joda DateTime values as locale-dependent date and time strings and snaps times to
 * quarter hours. The class holds no state, so the instance created lazily by getInstance only
 * serves as a shared access point.
 */
package de.ixrolor.logic;

import android.content.Context;

import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.DateTimeUtil;

import java.text.DateFormat;
import java.util.Date;

import org.joda.time.DateTime;

public class DateAndTime
{
	private static DateAndTime instance;
	private DateAndTime()
	{

	}
	public static DateAndTime getInstance()
	{
		if(instance == null) instance = new DateAndTime();
		return instance;
	}

	/**
	 * A null date, or a date for which DateTimeUtil.daysBetween against now returns 0, gives
	 * string resource id_2696. Any other date uses the locale's SHORT or LONG date format.
	 */
	public String getDateString(Context context, DateTime date, boolean shortFormat)
	{
		String dateString;

		if(date == null)
		{
			dateString = context.getString(R.string.id_2696);
		}
		else
		{
			DateTime dateNow = DateTime.now();
			int daysBetween = DateTimeUtil.daysBetween(date, dateNow);
			if(daysBetween == 0)
			{
				dateString = context.getString(R.string.id_2696);
			}
			else
			{
				DateFormat df = DateFormat.getDateInstance(shortFormat ? DateFormat.SHORT
						: DateFormat.LONG);
				dateString = df.format(new Date(date.getMillis()));
			}
		}

		return dateString;
	}

	public String getTimeString(Context context, DateTime time)
	{
		String timeString;

		if(time == null)
		{
			// A null time gives string resource id_2698 instead of a formatted time.
			timeString = context.getString(R.string.id_2698);
		}
		else
		{
			DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
			timeString = df.format(new Date(time.getMillis()));
		}

		return timeString;
	}

	/**
	 * Minutes 1 to 15 become :15, 16 to 30 become :30, 31 to 45 become :45, and 46 to 59 move to
	 * the next full hour; minute 0 is left as is. Seconds are kept. At 23:50 the hour becomes 24,
	 * which wraps to hour 0 of the next day via plusDays(1).
	 */
	public DateTime roundMinutesToNextQuarterHour(DateTime dateTime)
	{
		int minutes = dateTime.getMinuteOfHour();

		if(minutes >= 1 && minutes <= 15)
			dateTime = dateTime.withMinuteOfHour(15);
		else if(minutes >= 16 && minutes <= 30)
			dateTime = dateTime.withMinuteOfHour(30);
		else if(minutes >= 31 && minutes <= 45)
			dateTime = dateTime.withMinuteOfHour(45);
		else if(minutes >= 46 && minutes <= 59)
		{
			int hours = dateTime.getHourOfDay()+1;
			if(hours>=24)
			{
				dateTime = dateTime.plusDays(1);
				hours = 0;
			}

			dateTime = dateTime.withMinuteOfHour(0).withHourOfDay(hours);
		}
		return dateTime;
	}

	/**
	 * Rounds down within the hour and never changes it: 14 becomes :00, 29 becomes :15, 44 becomes
	 * :30 and 59 becomes :45.
	 */
	public DateTime roundMinutesToLastQuarterHour(DateTime dateTime)
	{
		int minutes = dateTime.getMinuteOfHour();

		if(minutes <= 14 && minutes >= 0)
			dateTime = dateTime.withMinuteOfHour(0);
		else if(minutes <= 29 && minutes >= 15)
			dateTime = dateTime.withMinuteOfHour(15);
		else if(minutes <= 44 && minutes >= 30)
			dateTime = dateTime.withMinuteOfHour(30);
		else if(minutes <= 59 && minutes >= 45)
			dateTime = dateTime.withMinuteOfHour(45);
		return dateTime;
	}

	public DateTime taxiTime(DateTime dateTime)
	{
		dateTime.getMinuteOfHour();

		return dateTime;
	}
}
