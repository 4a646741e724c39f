/*
 * Holds one shared taxi departure date and time, which the user edits through Android date and
 * time picker dialogs. Each dialog opens on the stored value, or on the current time when nothing
 * is stored. When the user confirms, the listener copies the stored value into a MutableDateTime,
 * overwrites only the picked fields, stores the result and posts it on the default EventBus so
 * subscribers see the change. Time picks also pass through DateAndTime.taxiTime before being
 * stored; date picks do not. One instance is created on the first getInstance call and reused
 * after that.
 */
package de.ixrolor.leipzigmobil.taxi;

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

public class TaxiDateAndTimeDialogProvider {
    private static TaxiDateAndTimeDialogProvider instance;
	private DateTime dateTime;


    private TaxiDateAndTimeDialogProvider() {

    }

    public static TaxiDateAndTimeDialogProvider getInstance() {
        if (instance == null) {
            instance = new TaxiDateAndTimeDialogProvider();
        }
        return instance;
    }
	private DateTime getDateTime() {
		// The fallback is not stored, so until setDateTime is called each call returns a fresh
		// current time.
		return dateTime  != null ? dateTime : DateTime.now();
	}
	public void setDateTime(DateTime dateTime){
		this.dateTime = dateTime;
	}

	public void showDateDialog(Context context){
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				MutableDateTime dateTime = TaxiDateAndTimeDialogProvider.this.getDateTime().toMutableDateTime();
				dateTime.setYear(year);
				// The picker counts months from 0 and Joda counts from 1, so a picked January
				// arrives as 0 and is stored as 1.
				dateTime.setMonthOfYear(monthOfYear + 1);
				dateTime.setDayOfMonth(dayOfMonth);
                TaxiDateAndTimeDialogProvider.this.setDateTime(dateTime.toDateTime());
                // Posts the value just stored, which is the same object getDateTime now returns.
                EventBus.getDefault().post(TaxiDateAndTimeDialogProvider.this.getDateTime());
			}
		};
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.LMPickerStyle, dateListener,
                getDateTime().getYear(), getDateTime().getMonthOfYear() - 1, getDateTime().getDayOfMonth());

		datePickerDialog.show();
	}

	public void showTimeDialog(Context context){
		TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				MutableDateTime dateTime = TaxiDateAndTimeDialogProvider.this.getDateTime().toMutableDateTime();
				dateTime.setHourOfDay(hourOfDay);
				dateTime.setMinuteOfHour(minute);
                // The stored value is whatever taxiTime returns for the picked time, not the raw
                // picked hour and minute.
                TaxiDateAndTimeDialogProvider.this.setDateTime(DateAndTime.getInstance().taxiTime(dateTime.toDateTime()));
                EventBus.getDefault().post(TaxiDateAndTimeDialogProvider.this.getDateTime());
			}
		};
		TimePickerDialog timePickerDialog = new TimePickerDialog(context, R.style.LMPickerStyle, timeListener,
                getDateTime().getHourOfDay(), getDateTime().getMinuteOfHour(), true);
		timePickerDialog.show();
	}

}
