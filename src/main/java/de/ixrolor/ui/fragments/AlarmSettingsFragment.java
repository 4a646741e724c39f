/*
 * Lists the stored alarm departures and edits the alarm approach time, a whole number from 0 to
 * 1440 kept in the preference "alarmApproachTime" with a default of 5. onActivityCreated builds
 * the list from IxroLorAlarm and sets up the input field. The list rebuilds itself through a
 * CountDownTimer whose onFinish calls initAlarmList again, and onDestroyView stops that loop. A
 * context menu entry cancels the chosen alarm. A valid approach time is written to preferences,
 * IxroLorAlarm is told about it, and the host listener's onApproachTimeUpdated is called.
 */
package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.logic.objects.Departure;
import de.ixrolor.baselib.logic.objects.TimeStyles;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.util.ResourceTools;
import de.ixrolor.logic.IxroLorAlarm;
import de.ixrolor.logic.IxroLorAlarm.AlarmDeparture;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.ui.connection.views.ConnectionDelayTextView;
import de.ixrolor.ui.connection.views.InfoMessagesView;
import de.ixrolor.ui.connection.views.ShortLabelTextView;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.ui.ClearableEditText;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.ArrayList;

/**
 * The {@link AlarmSettingsFragment} is a {@link Fragment} showing the
 * alarm list and alarm approach time settings
 *
 * @see IxroLorAlarm
 */
public class AlarmSettingsFragment extends IxroLorBaseFragment {

	/**
	 * Drives the periodic list refresh; every run of initAlarmList replaces it with a new timer.
	 */
	private CountDownTimer refreshTimer;
	/**
	 * The host's listener, cast in onAttach; if it does not implement AlarmSettingsListener, the
	 * cast throws a ClassCastException naming the object.
	 */
	protected AlarmSettingsListener mListener;

	/**
	 * Inclusive bounds for the approach time, also shown as the field hint "0 - 1440".
	 */
	private final static int MIN_APPROACH_TIME = 0;
	private final static int MAX_APPROACH_TIME = 1440;

	/**
	 * Item id of the single context menu entry, matched in onContextItemSelected.
	 */
	private final static int CONTEXT_DELETE = 1111;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mListener = (AlarmSettingsListener) super.mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(super.mListener + " must implement AlarmSettingsListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.alarm_settings_fragment, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initAlarmList();
		initApproachSetter();
	}

	private void initApproachSetter() {
		// Falls back to 5 when no value has been stored yet.
		final int approachTime = BaseApp.getInstance().getPrefUtility().getIntegerFromPreferences("alarmApproachTime",
			5);
		TextView tv = (TextView) getView().findViewById(R.id.alarm_settings_tv);
		// The singular label is used only for exactly 1.
		tv.setText(approachTime == 1 ? getString(R.string.id_2796)
			: getString(R.string.id_2775));

		ClearableEditText etApproachSetter = (ClearableEditText) getView().findViewById(R.id.alarm_settings_edittext);
		etApproachSetter.setText(String.valueOf(approachTime));
		etApproachSetter.setHint(String.valueOf(MIN_APPROACH_TIME) + " - " + String.valueOf(MAX_APPROACH_TIME));
		etApproachSetter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts to the keyboard's Done action or to an Enter key press; only the key-down
				// event is checked, so one press is handled once.
				if ((actionId == EditorInfo.IME_ACTION_DONE) ||
					(event != null && (event.getAction() == KeyEvent.ACTION_DOWN) &&
						(event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					if (v instanceof EditText) {
						try {
							// Empty or non-numeric input throws NumberFormatException and shows
							// the same error dialog as a value out of range; "-3" parses but fails
							// the range check.
							int tmpApproach = Integer.valueOf(((EditText) v).getText().toString());
							if (tmpApproach >= MIN_APPROACH_TIME
								&& tmpApproach <= MAX_APPROACH_TIME) {

								updatePreferences(tmpApproach);
								mListener.onApproachTimeUpdated(AlarmSettingsFragment.this);
							} else {
								//TODO: Works, but ugly?
								showApproachTimeErrorDialog((EditText) v, approachTime);
							}
						} catch (NumberFormatException e) {
							//TODO: Works, but ugly?
							showApproachTimeErrorDialog((EditText) v, approachTime);
						}
					}
					// For every Done or Enter, valid or not, the keyboard is closed and true is
					// returned, so the action counts as handled.
					closeKeyboard(v);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The fallback is the value read when initApproachSetter ran, not one saved later from the
	 * same field. If 10 was saved after a start value of 5, an invalid entry resets the field to
	 * 5.
	 */
	private void showApproachTimeErrorDialog(EditText v, int fallback) {
		final CustomDialogBuilder mDialogBuilder = new CustomDialogBuilder(getActionBarActivity(),
			getString(R.string.id_2797
				, String.valueOf(MIN_APPROACH_TIME), String.valueOf(MAX_APPROACH_TIME)));
		mDialogBuilder.showDialog();
		//Reset old approach time
		v.setText(String.valueOf(fallback));
	}

	public void closeKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getActionBarActivity()
			.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Stops the refresh loop once the view is gone; onFinish also checks isAdded in case it
		// still fires.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	@Override
	public String getPiwikTyp() {
		return "Station";
	}

	private void initAlarmList() {
		// Without server modules, a TimeStyles built from null is used and the user's connection
		// time style is not applied.
		ServerModules modules = getApp().getRegion().getModules();
		TimeStyles style;
		if (modules != null) {
			style = new TimeStyles(new ServerModulesUtils(modules).getConnectionStyles());
			style.selectStyle(getApp().getUserProfile().getTimeStyleForConnections());
		} else {
			style = new TimeStyles(null);
		}
		ListView lv = (ListView) getView().findViewById(R.id.alarm_settings_listview);
		ArrayList<AlarmDeparture> alarmList = IxroLorAlarm.getAlarmObjectList(getActivity());
		if (alarmList.size() > 0) {
			lv.setVisibility(View.VISIBLE);
			// An existing adapter is refilled rather than replaced, so each periodic refresh keeps
			// the same adapter.
			if (lv.getAdapter() != null) {
				((AlarmAdapter) (lv.getAdapter())).setAlarmList(alarmList);
			} else {
				AlarmAdapter adapter = new AlarmAdapter(getActivity(), alarmList, style);
				lv.setAdapter(adapter);
			}
			lv.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					//TODO: Implement OnLongClick to make context menu available
					return false;
				}
			});
			// The context menu offers only the delete entry, and onContextItemSelected finds the
			// alarm through the row position.
			lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					menu.add(0, CONTEXT_DELETE, 0, getString(R.string.id_3137));
				}
			});
		} else {
			// An empty list hides the view, but the refresh timer below still starts, so alarms
			// added later appear.
			lv.setVisibility(View.GONE);
		}

		/*
		 * Refresh alarm list
		 */
		refreshTimer = new CountDownTimer(1000, 5000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// The timer is built with millisInFuture 1000 and an interval of 5000, so onFinish
				// runs about one second after start. Calling initAlarmList here starts the next
				// timer, which refreshes the list about every second while the fragment is added.
				if (isAdded()) {
					initAlarmList();
				}
			}
		};
		refreshTimer.start();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The alarm list is read again from IxroLorAlarm and indexed by the clicked row's
		// position, which relies on the order the adapter was filled with.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		ArrayList<AlarmDeparture> alarmList = IxroLorAlarm.getAlarmObjectList(getActivity());
		AlarmDeparture alarmObject = alarmList.get(info.position);

		switch (item.getItemId()) {
			case CONTEXT_DELETE:
				IxroLorAlarm ian = new IxroLorAlarm();
				ian.cancelAlarm(getActivity(), alarmObject);

				showToastMessage(getString(R.string.msg_favourite_deleted));
				// The timer is cancelled first because initAlarmList starts a new one. Otherwise
				// the old timer would also finish and start a second refresh chain.
				if (refreshTimer != null) {
					refreshTimer.cancel();
				}
				initAlarmList();
				// TODO: Um Listeneintrag mit roter Schrift am Ende noch anzuzeigen muss der Reomove vom Adapter eh
				// gemacht werden, die Liste wird dann neu abgezogen

				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	//TODO: use decent listener for approach time changes
	private void updatePreferences(int newApproach) {
		BaseApp.getInstance().getPrefUtility().writeIntToPreferences("alarmApproachTime", newApproach);
		// Preference is written first so IxroLorAlarm reads the new approach time.
		IxroLorAlarm.approachTimeUpdated(getActionBarActivity());
	}

	private class AlarmAdapter extends ArrayAdapter<AlarmDeparture> {

		TimeStyles style;

		public AlarmAdapter(Context context, ArrayList<AlarmDeparture> alarmList, TimeStyles style) {
			super(context, R.layout.alarm_settings_list_row, alarmList);
			this.style = style;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			if (v == null) {
				// A row is inflated only when no recycled view is passed. setView sets every child
				// view each time, so a recycled row keeps nothing from its earlier departure.
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.alarm_settings_list_row, null);
			}

			AlarmDeparture alarm = getItem(position);
			Departure dep = alarm.getDeparture();
			setView(v, dep, style, getContext(), alarm.getStationName());

			return v;
		}

		/**
		 * Replaces the adapter contents in place and notifies the list once at the end.
		 */
		public void setAlarmList(ArrayList<AlarmDeparture> alarmList) {
			clear();
			for (AlarmDeparture tmpAlarm : alarmList) {
				add(tmpAlarm);
			}
			notifyDataSetChanged();
		}

	}

	private void setView(View view, Departure dep, TimeStyles style, Context context, String stationName) {

		TextView station = (TextView) view.findViewById(R.id.station_monitor_name);
		ShortLabelTextView line = (ShortLabelTextView) view.findViewById(R.id.station_monitor_list_line);
		View lineExtension = view.findViewById(R.id.station_monitor_list_line_below);
		TextView departure = (TextView) view.findViewById(R.id.station_monitor_list_departure_time);
		TextView departureDate = (TextView) view.findViewById(R.id.station_monitor_list_departure_date);
		ConnectionDelayTextView delay = (ConnectionDelayTextView) view
			.findViewById(R.id.station_monitor_list_departure_delay);
		View projectedTimeIcon = view.findViewById(R.id.station_monitor_list_projected_time_icon);
		TextView platform = (TextView) view.findViewById(R.id.station_monitor_list_platform);
		TextView label = (TextView) view.findViewById(R.id.station_monitor_list_label);
		TextView via = (TextView) view.findViewById(R.id.station_monitor_list_via);
		InfoMessagesView messageView = (InfoMessagesView) view.findViewById(R.id.station_monitor_list_info_messages);

		messageView.setVisibility(View.GONE);

		station.setVisibility(View.VISIBLE);
		station.setText(getString(R.string.id_3138, stationName));

		// The line badge and the strip below it share one color.
		int lineColor = getLineColor(dep.getColor());
		line.setText(dep.getShortName());
		line.resetTextSize();
		line.setBackgroundColor(lineColor);
		lineExtension.setBackgroundColor(lineColor);

		departure.setTextColor(getResources().getColor(android.R.color.black));
		departure.setText(dep.getTime());
		departureDate.setText(dep.getMonthAndDay());
		departureDate.setVisibility(View.VISIBLE);

		projectedTimeIcon.setVisibility(View.INVISIBLE);
		delay.setVisibility(View.GONE);

		// A disabled departure draws its icon at alpha 50 instead of 255 and disables the
		// platform, label and via texts.
		boolean isEnabled = !dep.isDisabled();

		Drawable d = null;
		try {
			// use the "stm_" variant of the transport icon
			int transportIcon = ResourceTools.getDrawableResourceID(context, dep.getIcon().replace("icon_", "stm_"));
			d = getResources().getDrawable(transportIcon);
			d.setAlpha(isEnabled ? 255 : 50);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		platform.setEnabled(isEnabled);
		platform.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

		if (TextUtils.isEmpty(dep.getPlatform())) {
			platform.setText("");
		} else {
			platform.setText(getResources().getString(R.string.id_3061, dep.getPlatform()));
		}
		label.setText(dep.getLabel());
		label.setEnabled(isEnabled);
		if (TextUtils.isEmpty(dep.getVia())) {
			via.setVisibility(View.GONE);
		} else {
			via.setText(getResources().getString(R.string.id_3097, dep.getVia()));
			via.setVisibility(View.VISIBLE);
		}
		via.setEnabled(isEnabled);
	}

	private int getLineColor(String colorString) {
		int color;
		if (TextUtils.isEmpty(colorString)) {
			color = getResources().getColor(R.color.default_vehicle_color);
		} else {
			try {
				// The color string is read without a leading "#", so "FF8800" becomes "#FF8800";
				// an empty or unparsable value gets default_vehicle_color.
				color = Color.parseColor("#" + colorString);
			} catch (Exception e) {
				color = getResources().getColor(R.color.default_vehicle_color);
			}
		}
		return color;
	}

	/**
	 * The host must implement this interface; onApproachTimeUpdated is called after a valid
	 * approach time has been saved.
	 */
	public interface AlarmSettingsListener extends IxroLorBaseListener {

		public void onApproachTimeUpdated(Fragment fragment);

	}
}
