package de.ixrolor.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import de.ixrolor.logic.DateAndTime;
import de.ixrolor.uilib.R;

import org.joda.time.DateTime;

/**
 * Lets the user choose the date and time of a connection search or a departure board, and
 * whether that time is a departure or an arrival time.
 * <p>
 * Arguments: "date" (long, milliseconds; 0 stands for now) and "mode" ("DEP" or "ARR"). The
 * answer goes to the target fragment's onActivityResult with RESULT_OK and an Intent holding
 * "date" (0 again for now) and "mode"; cancelling answers RESULT_CANCELED without data.
 */
public class ConnectionDateDialog extends DialogFragment {

	public static final String ARG_DATE = "date";
	public static final String ARG_MODE = "mode";
	public static final String MODE_DEPARTURE = "DEP";
	public static final String MODE_ARRIVAL = "ARR";

	private static final String KEY_REQUEST_CODE = "requestCode";

	private Fragment targetFragment;
	private int targetRequestCode;

	/**
	 * The chosen time; null while the user keeps "now".
	 */
	private DateTime dateTime;
	private String mode = MODE_DEPARTURE;

	private Button dateButton;
	private Button timeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
		if (args != null) {
			long millis = args.getLong(ARG_DATE, 0);
			dateTime = millis == 0 ? null : new DateTime(millis);
			String argMode = args.getString(ARG_MODE);
			mode = MODE_ARRIVAL.equalsIgnoreCase(argMode) ? MODE_ARRIVAL : MODE_DEPARTURE;
		}
		if (savedInstanceState != null) {
			targetRequestCode = savedInstanceState.getInt(KEY_REQUEST_CODE, targetRequestCode);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(ARG_DATE, dateTime == null ? 0 : dateTime.getMillis());
		outState.putString(ARG_MODE, mode);
		outState.putInt(KEY_REQUEST_CODE, targetRequestCode);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity();

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		content.setPadding(padding, padding, padding, 0);

		// Departure or arrival
		RadioGroup modeGroup = new RadioGroup(context);
		modeGroup.setOrientation(RadioGroup.HORIZONTAL);
		final RadioButton departure = new RadioButton(context);
		departure.setId(android.R.id.button1);
		departure.setText(R.string.id_2703);
		final RadioButton arrival = new RadioButton(context);
		arrival.setId(android.R.id.button2);
		arrival.setText(R.string.id_2704);
		modeGroup.addView(departure);
		modeGroup.addView(arrival);
		modeGroup.check(MODE_ARRIVAL.equals(mode) ? arrival.getId() : departure.getId());
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mode = checkedId == arrival.getId() ? MODE_ARRIVAL : MODE_DEPARTURE;
			}
		});
		content.addView(modeGroup, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Date and time, each opening its picker
		LinearLayout dateTimeRow = new LinearLayout(context);
		dateTimeRow.setOrientation(LinearLayout.HORIZONTAL);
		dateButton = new Button(context);
		dateButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				showDatePicker();
			}
		});
		timeButton = new Button(context);
		timeButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				showTimePicker();
			}
		});
		dateTimeRow.addView(dateButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		dateTimeRow.addView(timeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		content.addView(dateTimeRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		updateDateTimeButtons();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(content);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendResult(dateTime);
			}
		});
		// "Now" answers with the chosen mode and no explicit time.
		builder.setNeutralButton(R.string.id_2698, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendResult(null);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Fragment target = getResultTarget();
				if (target != null) {
					target.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, null);
				}
			}
		});
		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Fragment target = getResultTarget();
		if (target != null) {
			target.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, null);
		}
	}

	/**
	 * The target is held in fields and not handed to the fragment manager, because the callers
	 * show this dialog in their child fragment manager, where the framework cannot keep a target
	 * from the parent manager. After a re-creation the parent fragment is the target again.
	 */
	@Override
	public void setTargetFragment(@Nullable Fragment fragment, int requestCode) {
		this.targetFragment = fragment;
		this.targetRequestCode = requestCode;
	}

	private Fragment getResultTarget() {
		return targetFragment != null ? targetFragment : getParentFragment();
	}

	private void sendResult(DateTime time) {
		Fragment target = getResultTarget();
		if (target != null) {
			Intent data = new Intent();
			data.putExtra(ARG_DATE, time == null ? 0l : time.getMillis());
			data.putExtra(ARG_MODE, mode);
			target.onActivityResult(targetRequestCode, Activity.RESULT_OK, data);
		}
	}

	private void showDatePicker() {
		DateTime shown = dateTime != null ? dateTime : DateTime.now();
		// DatePickerDialog counts months from 0, Joda from 1.
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				DateTime base = dateTime != null ? dateTime : DateTime.now();
				dateTime = base.withDate(year, month + 1, dayOfMonth);
				updateDateTimeButtons();
			}
		}, shown.getYear(), shown.getMonthOfYear() - 1, shown.getDayOfMonth()).show();
	}

	private void showTimePicker() {
		DateTime shown = dateTime != null ? dateTime : DateTime.now();
		new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				DateTime base = dateTime != null ? dateTime : DateTime.now();
				dateTime = base.withTime(hourOfDay, minute, 0, 0);
				updateDateTimeButtons();
			}
		}, shown.getHourOfDay(), shown.getMinuteOfHour(), DateFormat.is24HourFormat(getActivity())).show();
	}

	private void updateDateTimeButtons() {
		// A null time shows the texts for today and now.
		dateButton.setText(DateAndTime.getInstance().getDateString(getActivity(), dateTime, true));
		timeButton.setText(DateAndTime.getInstance().getTimeString(getActivity(), dateTime));
	}
}
