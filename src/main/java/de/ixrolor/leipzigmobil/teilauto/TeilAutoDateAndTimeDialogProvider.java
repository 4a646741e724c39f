/*
 * Keeps one shared date-time value and shows Android date and time pickers seeded from it. Both
 * pickers go through the lazily created single instance, so a date chosen in one dialog and a time
 * chosen in the other combine into the same value. Each confirmed choice replaces the stored value
 * and posts it on the default EventBus. That post is how callers learn the result, since the show
 * methods return nothing.
 */
package de.ixrolor.leipzigmobil.teilauto;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.DateAndTime;
import de.greenrobot.event.EventBus;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;

public class TeilAutoDateAndTimeDialogProvider {

    /**
     * Held in a static field, so dateTime survives between dialogs and screens until setDateTime
     * replaces it.
     */
    private static TeilAutoDateAndTimeDialogProvider instance;
    private DateTime dateTime;

    private TeilAutoDateAndTimeDialogProvider() {
    }

    public static TeilAutoDateAndTimeDialogProvider getInstance() {
        if (instance == null) {
            instance = new TeilAutoDateAndTimeDialogProvider();
        }
        return instance;
    }

    /**
     * Falls back to the current instant while nothing is set; the fallback is not stored, so each
     * call can return a later time.
     */
    private DateTime getDateTime() {
        return dateTime == null ? DateTime.now() : dateTime;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public void showDateDialog(Context context) {

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int day) {
                // Starts from the stored value, so the picked date keeps the previous time of day.
                MutableDateTime dt = getDateTime().toMutableDateTime();
                dt.setYear(year);
                // Android's picker counts months from 0 and Joda from 1: March arrives as 2 and is
                // stored as 3. The constructor call below subtracts 1 for the same reason.
                dt.setMonthOfYear(monthOfYear + 1);
                dt.setDayOfMonth(day);
                setDateTime(dt.toDateTime());
                EventBus.getDefault().post(getDateTime());
            }
        };

        DatePickerDialog dpd = new DatePickerDialog(context, R.style.LMPickerStyle, dateSetListener,
                getDateTime().getYear(), getDateTime().getMonthOfYear() - 1, getDateTime()
                .getDayOfMonth());
        dpd.show();
    }

    public void showTimeDialog(Context context) {

        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // Only hour and minute change here; the date part comes from the stored value.
                MutableDateTime dt = getDateTime().toMutableDateTime();
                dt.setHourOfDay(hour);
                dt.setMinuteOfHour(minute);
                // The stored and posted time is whatever the rounding helper returns, not the raw
                // picked minute.
                dt = DateAndTime
                        .getInstance()
                        .roundMinutesToLastQuarterHour(dt.toDateTime())
                        .toMutableDateTime();
                setDateTime(dt.toDateTime());
                EventBus.getDefault().post(getDateTime());
            }
        };

        // The final true shows the picker in 24-hour mode.
        TimePickerDialog tpd = new TimePickerDialog(context, R.style.LMPickerStyle, timeSetListener,
                getDateTime().getHourOfDay(), getDateTime().getMinuteOfHour(), true);
        tpd.show();
    }
}
