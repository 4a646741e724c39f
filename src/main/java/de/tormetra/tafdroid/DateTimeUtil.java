package de.tormetra.tafdroid;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

public class DateTimeUtil {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int before widening.
     */
    public static final long TWENTY_FOUR_HOURS = 24 * 60 * 60 * 1000;

    public static String getFormattedDate(Date date) {
        return getFormattedDate(date, "+");
    }

    public static String getFormattedDate(Date date, String dividerStr) {

        // %tF gives the ISO date, so a date with the default divider formats as
        // "2012-12-07+14:05".
        String formattedDate = String.format("%1$tF%2$s%1$tH:%1$tM", date, dividerStr);

        return formattedDate;
    }

    /**
     * NOTE: Returns the number of days between Dates date1 and date2
     * WITHOUT regard for the hour values in the Date objects! That means if
     * date1 is on "2012-12-07" and date2 is on "2012-12-08" the result
     * will be "1".
     *
     * @param calendar1 Calendar 1
     * @param calendar2 Calendar 2
     * @return the difference in days
     */
    public static int daysBetween(Calendar calendar1, Calendar calendar2) {
        // Clones so the caller's calendars keep their time of day. The result is negative when
        // calendar2 is the earlier day.
        Calendar _calendar1 = (Calendar) calendar1.clone();
        _calendar1.set(Calendar.HOUR_OF_DAY, 0);
        _calendar1.set(Calendar.MINUTE, 0);
        _calendar1.set(Calendar.SECOND, 0);
        _calendar1.set(Calendar.MILLISECOND, 0);
        Calendar _calendar2 = (Calendar) calendar2.clone();
        _calendar2.set(Calendar.HOUR_OF_DAY, 0);
        _calendar2.set(Calendar.MINUTE, 0);
        _calendar2.set(Calendar.SECOND, 0);
        _calendar2.set(Calendar.MILLISECOND, 0);
        // rounded, since days across a daylight saving change are not exactly 24 hours long
        return (int) Math.round((_calendar2.getTimeInMillis() - _calendar1.getTimeInMillis()) / (double) TWENTY_FOUR_HOURS);
    }

    /**
     * NOTE: Returns the number of days between Dates date1 and date2
     * WITHOUT regard for the hour values in the Date objects! That means if
     * date1 is on "2012-12-07" and date2 is on "2012-12-08" the result
     * will be "1".
     *
     * @param date1 DateTime1
     * @param date2 DateTime2
     * @return the difference in days
     */
    public static int daysBetween(DateTime date1, DateTime date2) {
        // Both instants are placed in the device default zone, so day boundaries follow that zone
        // and not the zone of the DateTime.
        Calendar calendar1 = java.util.Calendar.getInstance();
        Calendar calendar2 = java.util.Calendar.getInstance();
        calendar1.setTimeInMillis(date1.getMillis());
        calendar2.setTimeInMillis(date2.getMillis());
        return daysBetween(calendar1, calendar2);
    }
}
