/*
 * Binds departures to rows of a station monitor list. Each row shows a colored line label, a
 * scheduled or projected time chosen by the time style, a transport icon, the platform, label and
 * via texts, info messages and an alarm toggle. getView reuses rows through a ViewHolder stored in
 * the view tag and fills them with setView. After onStyleChanged, rows are first drawn from the
 * stored previous departures in the old style, faded out in a stagger, then redrawn in the
 * selected style and faded in. notifyDataSetChanged and onScrollStateChanged drop the stored list,
 * so later binds draw the selected style directly.
 */
package de.ixrolor.logic;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.Departure;
import de.ixrolor.baselib.logic.objects.TimeStyle;
import de.ixrolor.baselib.logic.objects.TimeStyles;
import de.ixrolor.baselib.util.ResourceTools;
import de.ixrolor.ui.connection.views.ConnectionDelayTextView;
import de.ixrolor.ui.connection.views.InfoMessagesView;
import de.ixrolor.ui.connection.views.ShortLabelTextView;
import de.ixrolor.ui.views.DrawableConverter;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;
import java.util.List;

public class StationMonitorListAdapter extends ArrayAdapter<Departure> {
	private static final String LOG_TAG = "StationMonitorListAdapter";
	/**
	 * Set only in the constructor, from the departures passed there; it is not recomputed when the
	 * adapter's data changes later.
	 */
	private boolean hasProjectedTimes = false;
	private TimeStyles styles;
	private String stationId;
	private String stationName;
	private Activity activity;
	private TimeStyle prevStyle;
	/**
	 * Non-null only between onStyleChanged and the next notifyDataSetChanged or scroll state
	 * change; while set, getView runs the fade animation.
	 */
	private ArrayList<Departure> prevDepartures;
	private int firstVisiblePositionForAnimation;
	private int alarmApproachTime;
	private String alarmId;
	
	public StationMonitorListAdapter(Activity context, List<Departure> departures, 
			TimeStyles styles, String stationId, String stationName, int alarmApproachTime, String alarmId) {
		super(context, R.layout.station_monitor_list_row , departures);
		this.activity = context;
		this.styles = styles;
		this.stationId = stationId;
		this.stationName = stationName;
		this.alarmApproachTime = alarmApproachTime;
		this.alarmId = alarmId;
		
		// The OR-assignment keeps the flag true once one departure has a projected time, so the
		// loop can stop there.
		for (Departure dep : departures) {
			hasProjectedTimes |= dep.isHasProjectedTime();
			if (hasProjectedTimes) {
				break;
			}
		}
	}

	@Override
	public View getView(final int position, View old, ViewGroup parent) {
		final ViewHolder holder;

		View view = null;
		
		if (old == null) {
			LayoutInflater mInflater = activity.getLayoutInflater();
			view = mInflater.inflate(R.layout.station_monitor_list_row,  null);
			holder = new ViewHolder();
			holder.view = view;
			holder.line = (ShortLabelTextView) view.findViewById(R.id.station_monitor_list_line);
			holder.lineExtension = view.findViewById(R.id.station_monitor_list_line_below);
			holder.departure = (TextView) view.findViewById(R.id.station_monitor_list_departure_time);
			holder.delay = (ConnectionDelayTextView) view.findViewById(R.id.station_monitor_list_departure_delay);
			holder.projectedTimeIcon = view.findViewById(R.id.station_monitor_list_projected_time_icon);
			holder.platform = (TextView) view.findViewById(R.id.station_monitor_list_platform);
			holder.label = (TextView) view.findViewById(R.id.station_monitor_list_label);
			holder.via = (TextView) view.findViewById(R.id.station_monitor_list_via);
			holder.messageView = (InfoMessagesView) view.findViewById(R.id.station_monitor_list_info_messages);
			holder.alarmView = (ImageView) view.findViewById(R.id.station_monitor_alarm);
			holder.stationMonitorListTimeFrame = view.findViewById(R.id.station_monitor_list_time_frame);
			view.setTag( holder );
		}else {
			view = old;
			holder = (ViewHolder) view.getTag();
			// Clearing the animation makes getAnimation() return null, so a fade-out still pending
			// for this row's earlier item skips its redraw in onAnimationEnd.
			view.clearAnimation();
		}

		final Departure dep = getItem(position);
		
		// Dropping the listener keeps the content area from reacting to taps; the line label and
		// time frame get their own listeners in setView.
		view.findViewById(R.id.station_monitor_list_content).setOnClickListener(null);  // do not react on content click
		
		if (prevDepartures == null) {
			// Tapping the time is only enabled when there is a projected time and more than one
			// style to switch between.
			setView(holder, dep, styles.getSelectedStyle(), hasProjectedTimes && styles.getNumStyles() > 1);
		}else {
			// Assumes the previous list has an entry for every position the list now binds.
			setView(holder, prevDepartures.get(position), prevStyle, hasProjectedTimes);

			// start fade-out animation for previous time style
			Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.list_fade_out);
			// Staggers rows from the first visible one: with firstVisible 10, position 13 starts
			// fading after 300 ms.
			fadeOut.setStartOffset(((position - firstVisiblePositionForAnimation) * 100));
			// Keeps the faded-out state until the fade-in replaces it, so the old content does not
			// flash back.
			fadeOut.setFillAfter(true);
			final ViewHolder animHolder = holder;
			fadeOut.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) { }
				@Override
				public void onAnimationRepeat(Animation animation) { }
				@Override
				public void onAnimationEnd(Animation animation) {
					// Runs the redraw only if the row still carries an animation, that is, it was
					// not recycled and cleared in the meantime.
					if (animHolder.view.getAnimation() != null) {
						setView(animHolder, dep, styles.getSelectedStyle(), hasProjectedTimes);
						// start fade-in animation for newly selected time style
						Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.list_fade_in);
						fadeIn.setFillAfter(true);

						animHolder.view.startAnimation(fadeIn);
					}
				}
			});
			holder.view.startAnimation(fadeOut);
			
		}
		return view;
	}

	/**
	 * enableOnTimeListner decides whether tapping the time frame calls onTimeClicked or the frame
	 * is made non-clickable.
	 */
	public void setView(final ViewHolder holder, final Departure dep, TimeStyle style, boolean enableOnTimeListner) {

		int lineColor = getLineColor(dep.getColor());

		// set to short label
		holder.line.setText(dep.getShortName());
		holder.line.resetTextSize();
		holder.line.setBackgroundColor(lineColor);
		holder.lineExtension.setBackgroundColor(lineColor);

		holder.line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLineClicked(dep.getShortName());
			}
		});
		
		final boolean isEnabled = !dep.isDisabled();

		// Enabled departures with a projected time show either the scheduled time in black with a
		// delay, or the projected time in green with its icon, depending on the style; all others
		// show the scheduled time in black.
		if (dep.isHasProjectedTime() && isEnabled) {
			if (style.isShowTimeDiff()) {
				holder.departure.setText(dep.getTime());
				holder.departure.setTextColor(getContext().getResources().getColor(android.R.color.black));
				holder.projectedTimeIcon.setVisibility(View.INVISIBLE);
				holder.delay.setDelay(isEnabled ? dep.getTimeDiffValue() : null);
				holder.delay.setVisibility(View.VISIBLE);
			}else {
				holder.departure.setText(dep.getProjectedTime());
				holder.departure.setTextColor(getContext().getResources().getColor(R.color.ixrolor_green));
				holder.projectedTimeIcon.setVisibility(View.VISIBLE);
				holder.delay.setVisibility(View.GONE);
			}
		}else {
			holder.departure.setTextColor(getContext().getResources().getColor(android.R.color.black));
			holder.departure.setText(dep.getTime());
			holder.projectedTimeIcon.setVisibility(View.INVISIBLE);
			holder.delay.setVisibility(View.GONE);
		}
		
		// set disabled state
		holder.departure.setEnabled(isEnabled);
		// Disabled rows take the hint color; enabled rows keep the color chosen above.
		holder.departure.setTextColor(isEnabled ? holder.departure.getCurrentTextColor() : holder.departure.getCurrentHintTextColor());

		//Load drawable for transportation icon
		Drawable d = null;
		try {
			// Maps the icon name to this list's variant, e.g. "icon_bus" becomes "stm_bus". If the
			// resource is not found, d stays null and the platform text shows no icon.
			String iconName = dep.getIcon().replace("icon_", "stm_");
			int iconId = ResourceTools.getDrawableResourceID(activity, iconName);
			d = getContext().getResources().getDrawable(iconId);
			final int alpha = isEnabled ? 255 : 50;
			d.setAlpha(alpha);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		holder.platform.setEnabled(isEnabled);
		
		holder.platform.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null); //Set icon for transportation
		
		// An empty platform clears the text so a recycled row shows no stale value.
		if (TextUtils.isEmpty(dep.getPlatform())) {
			holder.platform.setText("");
		}else {
			holder.platform.setText(getContext().getResources().getString(R.string.id_3061, dep.getPlatform()));
		}

		//Set Label
		holder.label.setText(dep.getLabel());
		holder.label.setEnabled(isEnabled);

		if (TextUtils.isEmpty(dep.getVia())) {
			holder.via.setVisibility(View.GONE);
		} else {
			holder.via.setText(getContext().getResources().getString(R.string.id_3097, dep.getVia()));
			holder.via.setVisibility(View.VISIBLE);
		}
		holder.via.setEnabled(isEnabled);
		
		//Set messageView
		holder.messageView.setInfoMessages(dep.getInfoMessages());		

		if (enableOnTimeListner) {
			holder.stationMonitorListTimeFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTimeClicked(v, dep);
				}
			});
		}else {
			holder.stationMonitorListTimeFrame.setClickable(false);
		}
		
		final IxroLorAlarm alarm = new IxroLorAlarm();
		// With an approach time of 10 minutes this is now plus 600000 ms; an alarm is only offered
		// for enabled departures leaving after that.
		final long nextCheckTime = System.currentTimeMillis() + (alarmApproachTime * 60 * 1000);
		// an alarm can only be set if the departure is later than the approach time
		final boolean isAlarmVisible = nextCheckTime < dep.getTimeDate().getTime() && isEnabled;
		
		// The holder is reused across positions, so a timer from an earlier bind is cancelled
		// before a new one may start.
		if (holder.alarmTimer != null) {
			holder.alarmTimer.cancel();
			holder.alarmTimer = null;
		}
		if (isAlarmVisible) {
			// Departure in 25 minutes with a 10 minute approach gives 900000 ms; the timer
			// finishes 3 s later and notifyDataSetChanged rebinds, now hiding the alarm offer for
			// this departure.
			final long waitTime = (dep.getTimeDate().getTime() - System.currentTimeMillis()) - (alarmApproachTime * 60 * 1000);
			holder.alarmTimer = new CountDownTimer(waitTime + 3000, waitTime + 3000) {
				public void onTick(long millisUntilFinished) {}
				public void onFinish() {
					// refresh the list so the alarm visibility is checked again
					notifyDataSetChanged();
				}
			}.start();
		}
		
		// On API level 7 and below the alarm drawable is set as background and the image is
		// cleared.
		final boolean sdkEclair = Build.VERSION.SDK_INT <= 7;
		// The icon stays visible for a departure that already has an alarm, even after the
		// approach window has passed.
		if (!isAlarmVisible && !alarm.isAlarm(getContext(), stationId, stationName, dep)) {
			holder.alarmView.setVisibility(View.INVISIBLE);
		}else {
			// show the alarm icon for the current alarm state
			holder.alarmView.setVisibility(View.VISIBLE);
			holder.alarmView.setImageDrawable(DrawableConverter.getConvertedDrawable(getContext(), "stm_alarm_selected", alarm.isAlarm(getContext(), stationId, stationName, dep)));
			//For API Level <= 7 the drawable is set as background
			if (sdkEclair){ 
				holder.alarmView.setBackgroundDrawable(DrawableConverter.getConvertedDrawable(getContext(), "stm_alarm_selected", alarm.isAlarm(getContext(), stationId, stationName, dep)));
				holder.alarmView.setImageDrawable(null);
			}
			holder.alarmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the alarm and swaps the icon state; a disabled departure cannot
					// offer a new alarm, so its icon is hidden once the alarm is removed.
					if (alarm.isAlarm(getContext(), stationId, stationName, dep) ){
						//remove alarm
						alarm.cancelAlarm(getContext(), stationId, stationName, dep); 
						holder.alarmView.setImageDrawable(DrawableConverter.getConvertedDrawable(getContext(), "stm_alarm_selected", false));
						//For API Level <= 7 the drawable is set as background
						if (sdkEclair){ 
							holder.alarmView.setBackgroundDrawable(DrawableConverter.getConvertedDrawable(getContext(), "stm_alarm_selected", false));
							holder.alarmView.setImageDrawable(null);
						}
						if (dep.isDisabled()){
							holder.alarmView.setVisibility(View.INVISIBLE);;
						}
					}else{
						//add alarm
						alarm.setAlarm(getContext(), stationId, stationName, dep);
						holder.alarmView.setImageDrawable(DrawableConverter.getConvertedDrawable(getContext(), "stm_alarm_selected", true));
						//For API Level <= 7 the drawable is set as background
						if (sdkEclair){ 
							holder.alarmView.setBackgroundDrawable(DrawableConverter.getConvertedDrawable(getContext(), "stm_alarm_selected", true));
							holder.alarmView.setImageDrawable(null);
						}
					}
				}
			});
		}
		// mark the departure of the active alarm
		if (dep.getAlarmId().equalsIgnoreCase(alarmId)){
			// The departure matching the active alarm id gets the active icon and loses its click
			// listener, overriding the toggle set up above.
			holder.alarmView.setImageDrawable(DrawableConverter.getConvertedDrawable(getContext(), "stm_alarm_active", true));
			holder.alarmView.setVisibility(View.VISIBLE);
			holder.alarmView.setOnClickListener(null);
		}
	}

	/**
	 * No-op hook; subclasses override it to react to taps on the time frame.
	 */
	protected void onTimeClicked(View v, Departure dep) {
		// method stub for subclasses
	}
	
	/**
	 * No-op hook; subclasses override it to react to taps on the line label.
	 */
	protected void onLineClicked(String shortName) {
		// method stub for subclasses
	}
	
	/**
	 * Prefixes the stored value with "#", so "FF0000" parses as red; an empty or unparsable value
	 * falls back to the default vehicle color, the latter with a log entry.
	 */
	private int getLineColor(String color) {
		if (TextUtils.isEmpty(color)) {
			return activity.getResources().getColor(R.color.default_vehicle_color);
		}else{
			try {
				return Color.parseColor("#" + color);
			}catch (Exception e) {
				Log.e(LOG_TAG, "Failed to parse color string: " + color);
				return activity.getResources().getColor(R.color.default_vehicle_color);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Also reached from the alarm timers, so any refresh ends a pending style animation and
		// rows bind straight to the selected style.
		prevDepartures = null;
		super.notifyDataSetChanged();
	}
	
	/**
	 * Calls the superclass directly so the stored previous list survives until getView has used
	 * it; firstVisible is the base of the stagger offsets.
	 */
	public void onStyleChanged(TimeStyle prevStyle, ArrayList<Departure> dep, int firstVisible) {
		this.prevStyle = prevStyle;
		this.prevDepartures = dep;
		firstVisiblePositionForAnimation = firstVisible;
		super.notifyDataSetChanged();
	}
	
	public void onScrollStateChanged(int scrollState) {
		// Rows that scroll into view afterwards are bound without the fade, whatever scroll state
		// is passed.
		prevDepartures = null;
	}
	
	/**
	 * Stored as the row's tag; alarmTimer belongs to the row and is replaced on each bind.
	 */
	private class ViewHolder {
		View view;
		ShortLabelTextView line;
		View lineExtension;
		TextView departure;
		ConnectionDelayTextView delay;
		View projectedTimeIcon;
		TextView platform;
		TextView label;
		TextView via;
		InfoMessagesView messageView;
		ImageView alarmView;
		View stationMonitorListTimeFrame;
		CountDownTimer alarmTimer;
	}

}
