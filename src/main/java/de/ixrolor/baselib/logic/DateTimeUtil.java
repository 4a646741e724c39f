/*
 * Formats a Date with Formatter date-time conversions in the default time zone, using an ISO date
 * (yyyy-MM-dd) and 24-hour hour and minute joined by '+'.
 */
package de.ixrolor.baselib.logic;

import java.util.Date;

public class DateTimeUtil {

    public static String getFormattedDate(Date date) {
        return String.format("%1$tF+%1$tH:%1$tM", date);
    }

    /**
     * Array order is date only, time only, then the combined form identical to getFormattedDate.
     */
    public static String[] getFormattedDateArr(Date date) {
        String d = String.format("%1$tF", date);
        String t = String.format("%1$tH:%1$tM", date);
        String dt = String.format("%1$tF+%1$tH:%1$tM", date);
        return new String[]{d, t, dt};
    }
}
