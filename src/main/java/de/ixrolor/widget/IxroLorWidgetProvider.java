/*
 * Shows upcoming departures for a station chosen separately for each home-screen widget. Each
 * widget id's station is stored as an object in the "WIDGET" preferences. onUpdate reads that
 * entry, and updateAppWidget builds the layout, wires the refresh, open and configure taps, then
 * runs a background task that fetches departures and renders up to ten rows. onDeleted removes the
 * stored entries. mContext must be set before updateAppWidget runs, either through the
 * one-argument constructor or by onUpdate.
 */
package de.ixrolor.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.Departure;
import de.ixrolor.baselib.logic.objects.Departures;
import de.ixrolor.baselib.logic.objects.InfoMessages;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.logic.objects.TimeStyle;
import de.ixrolor.baselib.logic.objects.TimeStyles;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.server.StyleStatistics;
import de.ixrolor.baselib.server.json.DepartureJSONParser;
import de.ixrolor.baselib.server.json.RegionJSONParser;
import de.ixrolor.baselib.util.ResourceTools;
import de.ixrolor.logic.DateAndTime;
import de.ixrolor.logic.IxroLorBaseApp;
import de.ixrolor.logic.WidgetConnectionPoint;
import de.ixrolor.ui.departure.StationMonitorActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class IxroLorWidgetProvider extends AppWidgetProvider {

	/**
	 * Scheme of the per-widget data URIs put on the refresh and configure intents. Intent data
	 * takes part in PendingIntent matching, so each widget id gets its own PendingIntent even
	 * though both use request code 0.
	 */
	public static final String URI_SCHEME = "ixrolor_widget";
	
	/**
	 * A delay at or above this value gets the delayed colour in setDelay; it is also the default
	 * for the alarmApproachTime preference.
	 */
	private static final int DELAY_THRESHOLD = 5;
	/**
	 * Upper bound on departure rows added to one widget, however many the server returns.
	 */
	private static final int MAX_DEPARTURE_LINES = 10;
	private static final String PREFERENCES_NAME = "WIDGET";
	private static final String PREF_WIDGET_PREFIX = "widget";
	private static final String LOG_TAG = "Widget";
	
	/**
	 * Supplies resources, the package name and intent targets; it stays null after the no-argument
	 * constructor until onUpdate sets it.
	 */
	private Context mContext;
	/**
	 * Each call to startServerRequest replaces this with a new task, so it only refers to the
	 * latest one.
	 */
	private AsyncTask<Void, Void, Void> getDepartureTimesTask;


	
	public IxroLorWidgetProvider() {
	}

	public IxroLorWidgetProvider(Context context) {
		mContext = context;
	}

	/**
	 * Stores the station under "widget" plus the id, so id 42 becomes key "widget42". commit
	 * writes synchronously, so a following getWidgetConfiguration sees the new value.
	 */
	public static void setWidgetConfiguration(int widget, WidgetConnectionPoint station) {
		
		SharedPreferences pref = BaseApp.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		BaseApp.getInstance().getPrefUtility().writeObjectToPreferences(editor, PREF_WIDGET_PREFIX + String.valueOf(widget), station);
		editor.commit();
	}

	/**
	 * Reads the object stored by setWidgetConfiguration. Callers treat null as an unconfigured
	 * widget: onUpdate skips it and WidgetStationSelect preselects nothing.
	 */
	public static WidgetConnectionPoint getWidgetConfiguration(int widget) {
		WidgetConnectionPoint station = (WidgetConnectionPoint) BaseApp.getInstance().getPrefUtility()
				.getObjectFromPreferences(PREFERENCES_NAME, PREF_WIDGET_PREFIX + String.valueOf(widget),
						WidgetConnectionPoint.class);
		return station;
	}

	/**
	 * Uses the same "widget" plus id key as the setter, so only this widget's entry is removed.
	 */
	public static void deleteWidgetConfiguration(int widget) {
		BaseApp.getInstance().getPrefUtility().removeFromPreferences(PREFERENCES_NAME,
				PREF_WIDGET_PREFIX + String.valueOf(widget));
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d(LOG_TAG, "onDelete()");
		for (int appWidgetId : appWidgetIds) {
			deleteWidgetConfiguration(appWidgetId);
		}
		
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		mContext = BaseApp.getInstance();
		for (int appWidgetId : appWidgetIds) {
			WidgetConnectionPoint tmpStation = getWidgetConfiguration(appWidgetId);
			if (tmpStation != null) {
				updateAppWidget(appWidgetId, tmpStation, appWidgetManager);
			}
		}
	}

	/**
	 * Each call starts from a fresh widget_layout, so nothing from an earlier render is carried
	 * over. A null station does nothing.
	 */
	public void updateAppWidget(int appWidgetId, WidgetConnectionPoint station, AppWidgetManager appWidgetManager) {
		RemoteViews views = new RemoteViews(mContext.getPackageName(),R.layout.widget_layout);
		if (station != null) {
			startServerRequest(appWidgetId, station, appWidgetManager, views);
		}
	}

	/**
	 * Tap handlers and the caption are pushed first through initControls. The task then shows the
	 * spinner on the UI thread, fetches in the background, and renders and hides the spinner in
	 * onPostExecute. Its fields carry data between these three phases.
	 */
	private void startServerRequest(final int widgetId, final WidgetConnectionPoint station,
			final AppWidgetManager manager, final RemoteViews remoteViews) {
		initControls(remoteViews, station, widgetId, manager);

		getDepartureTimesTask = new AsyncTask<Void, Void, Void>() {

			ServerRequest request = null;
			private Departures newDepartures = null;
			private de.ixrolor.baselib.server.StyleStatistics styleStatistics = null;
			private TimeStyles styles;
			private Region newRegion;
			private String transportFilter;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				// The spinner is pushed at once so the widget shows loading before the network
				// call starts.
				remoteViews.setViewVisibility(R.id.widget_progress_wrapper, View.VISIBLE);
				manager.updateAppWidget(widgetId, remoteViews);
				
				ServerModules modules = BaseApp.getInstance().getRegion().getModules();
				// Styles are built on the UI thread from the current region's modules. A null
				// result makes doInBackground fetch the region configuration first.
				styles = new TimeStyles(new ServerModulesUtils(modules).getStationMonitorStyles());
				
				// These counters default to 0. Together with the selected style index, they are
				// sent with the departures request as StyleStatistics.
				int con01 = BaseApp.getInstance().getPrefUtility().getIntegerFromPreferences("con01", 0);
				int con10 = BaseApp.getInstance().getPrefUtility().getIntegerFromPreferences("con10", 0);
				int sm01 = BaseApp.getInstance().getPrefUtility().getIntegerFromPreferences("sm01", 0);
				int sm10 = BaseApp.getInstance().getPrefUtility().getIntegerFromPreferences("sm10", 0);
				styleStatistics = new StyleStatistics(con01, con10, sm01, sm10, 
						styles != null ? styles.getSelectedStyleIndex() : 0);
				
			}

			@Override
			protected Void doInBackground(Void... params) {

				Region r = BaseApp.getInstance().getRegion();
				// If the region request fails or its JSON cannot be parsed, the task ends with
				// newDepartures null, so onPostExecute shows an error message built from the
				// request.
				if (styles == null) {
					// try to get the region first
					request = BaseApp.getInstance().rest().base().getRegionConfig(r.getId(), null/*connection timeout*/, null /*socket timeout*/);
					if (!request.isSuccesfullRequest()) {
						return null;
					} else {
						try {
							newRegion = RegionJSONParser.getRegion(new JSONObject(request.getResponse()));
						} catch (JSONException e) {
							Log.e(LOG_TAG, "Failed to update the region");
							return null;
						}
					}
				}
				
				// no filter for widget requests
				transportFilter = null;
				
				// The saved URL is reused only for a station whose region differs from the current
				// one. Otherwise the departures are requested by station id with source WIDGET,
				// and the resulting URL is saved back with the station for later refreshes.
				if (station.getUrl() != null && BaseApp.getInstance().getRegion().getId() != station.getRegionId()) {
					request = BaseApp.getInstance().rest().stationMonitor().getDepartures(station.getUrl());
				} else {
					request = BaseApp.getInstance().rest().stationMonitor()
							.getDepartures(station.getStationId(), null, "DEP",
									transportFilter, SourceParam.WIDGET, 
									null, false, styleStatistics);
					station.setUrl(request.getUrl());
					setWidgetConfiguration(widgetId, station);
				}
				
				if (request.isSuccesfullRequest()) {
					// Only the first element of the parsed list is shown; a failed request leaves
					// newDepartures null.
					newDepartures = DepartureJSONParser.getDeparturesList(request.getResponseAsJSONArray()).get(0);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(null);
				
				// A fetched region is applied here on the UI thread, and the styles are rebuilt
				// from its modules, or from null when it has none.
				if (newRegion != null) {
					BaseApp.getInstance().setRegion(newRegion);
					ServerModules modules = BaseApp.getInstance().getRegion().getModules();
					if (modules != null) {
						styles = new TimeStyles(new ServerModulesUtils(modules).getStationMonitorStyles());
					} else {
						styles = new TimeStyles(null);
					}
				}
				
				// The user's style is selected by name before rendering, so it decides how the
				// rows show times.
				String currentStyle = BaseApp.getInstance().getUserProfile().getTimeStyleForStationMonitor();
				styles.selectStyle(currentStyle);
				showDepartures(request, station, newDepartures, remoteViews, styles.getSelectedStyle(), widgetId, manager);
				
				
				// The spinner is hidden and the views are pushed through the manager for mContext;
				// a failure there is only logged.
				remoteViews.setViewVisibility(R.id.widget_progress_wrapper, View.GONE);
				try {
					AppWidgetManager.getInstance(mContext).updateAppWidget(widgetId, remoteViews);
				} catch (Exception e) {
					Log.e(LOG_TAG, "Failure updating widget");
				}
				
			};
		};
		getDepartureTimesTask.execute();
		
	}

	/**
	 * The refresh button broadcasts ACTION_APPWIDGET_UPDATE back to this provider with only this
	 * id, so onUpdate refreshes just this widget. The departures area opens the station monitor
	 * when the station's region name matches the current region's short name, ignoring case, and
	 * WidgetWrongRegionActivity otherwise. The config button opens WidgetStationSelect in
	 * configure mode.
	 */
	private void initControls(RemoteViews views, WidgetConnectionPoint station, int widget, AppWidgetManager manager) {
		Intent intent = new Intent(mContext, IxroLorWidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = { widget };
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		intent.setData(Uri.withAppendedPath(
				Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(widget)));
		
		PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(
				mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_update, refreshPendingIntent);

		// station monitor
		Bundle extras = new Bundle();
		extras.putBoolean("widget", true);
		
		if (station.getRegionName().equalsIgnoreCase(BaseApp.getInstance().getRegion().getShortName())) {
			Intent onClickIntent = new Intent(mContext, IxroLorBaseApp.getInstance().getClassFor(StationMonitorActivity.class));
			extras.putParcelable("station", station);
			extras.putString("source", SourceParam.VIA_WIDGET.name());
			onClickIntent.putExtras(extras);
			onClickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The widget id is used as the request code because this intent has no data URI;
			// otherwise widgets would share one PendingIntent and its station extra.
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, widget, onClickIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_departures_wrapper, pendingIntent);
		} else {
			Intent onClickIntent = new Intent(mContext, IxroLorBaseApp.getInstance().getClassFor(WidgetWrongRegionActivity.class));
			onClickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, onClickIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_departures_wrapper, pendingIntent);
		}
		
		Intent intentConfig = new Intent(mContext,
				IxroLorBaseApp.getInstance().getClassFor(WidgetStationSelect.class));
		intentConfig.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
		intentConfig.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		intentConfig.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentConfig.setData(Uri.withAppendedPath(
				Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(widget)));
		PendingIntent pendingIntentConfig = PendingIntent.getActivity(mContext, 0, intentConfig, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_config, pendingIntentConfig);

		views.setTextViewText(R.id.widget_caption, station.getName());
		// Integer.MIN_VALUE means the station has no region colour, and the header then keeps its
		// layout colour.
		if (station.getRegionColor() != Integer.MIN_VALUE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				views.setInt(R.id.widget_header, "setBackgroundColor", station.getRegionColor());
			}
		}

		// The controls are pushed immediately, so taps work while the fetch is still running.
		manager.updateAppWidget(widget, views);
	}
	
	/**
	 * With departures, earlier rows are replaced by at most ten new ones and the refresh time is
	 * shown. Without departures, the message view shows the error text derived from the request.
	 */
	private void showDepartures(final ServerRequest request, final WidgetConnectionPoint station, final Departures dep, 
			final RemoteViews remoteViews, TimeStyle style, final int widgetId, final AppWidgetManager manager) {

		initControls(remoteViews, station, widgetId, manager);

		if (dep != null) {
			// Read with DELAY_THRESHOLD as its default when the preference is missing.
			int alarmApproachTime = BaseApp.getInstance().getPrefUtility()
					.getIntegerFromPreferences("alarmApproachTime",
							DELAY_THRESHOLD);
			int departuresCount = dep.getDepartureList().size();
			// Old rows are cleared so that repeated refreshes do not stack rows on top of earlier
			// ones.
			remoteViews.removeAllViews(R.id.widget_departures_wrapper);
			DateAndTime dt = DateAndTime.getInstance();
			remoteViews.setTextViewText(R.id.widget_last_refresh, dt.getTimeString(mContext, dep.getRequestedTimeStamp()));			
			remoteViews.setViewVisibility(R.id.widget_departures_wrapper, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.widget_message, View.GONE);
			// k counts only the rows actually added. The loop ends at the list end or after
			// MAX_DEPARTURE_LINES rows, so 25 departures give 10 rows.
			int k = 0;
			for (int i = 0; i < departuresCount && k < MAX_DEPARTURE_LINES; i++) {
				Departure d = dep.getDepartureList().get(i);
				if(!dep.isDisabled()) {
					remoteViews.addView(R.id.widget_departures_wrapper, 
							createDepartureLine(d, style, alarmApproachTime, station.getStationId(), station.getName(), widgetId));
					k++;
				}
			}
			// If no row was added, the list is hidden and a fixed message string is shown in its
			// place.
			if(k == 0) {
				remoteViews.setViewVisibility(R.id.widget_departures_wrapper, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_message, View.VISIBLE);
				remoteViews.setTextViewText(R.id.widget_message, mContext.getString(R.string.id_2727));
			}
		} else { // !hasData
			remoteViews.setViewVisibility(R.id.widget_departures_wrapper, View.GONE);
			remoteViews.setViewVisibility(R.id.widget_message, View.VISIBLE);
			String message = BaseApp.getInstance().rest().getErrorMessage(mContext, request);
			remoteViews.setTextViewText(R.id.widget_message, message);
		}
	}

	/**
	 * Builds one row from station_monitor_list_row_widget: a line badge, a time, the transport
	 * icon, the platform, the label, an optional via line and an info icon.
	 */
	private RemoteViews createDepartureLine(final Departure dep,
			TimeStyle style, int alarmApproachTime, String stationId,
			String stationName, int widgetId) {
		
		RemoteViews lv = new RemoteViews(mContext.getPackageName(), R.layout.station_monitor_list_row_widget);

		int lineColor = getLineColor(dep.getColor());
		
		lv.setTextViewText(R.id.station_monitor_list_line, dep.getShortName());
		// Below FROYO, the line colour goes to the badge text instead of its background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			lv.setInt(R.id.station_monitor_list_line, "setBackgroundColor", lineColor);
		} else {
			lv.setInt(R.id.station_monitor_list_line, "setTextColor", lineColor);
		}

		boolean isEnabled = !dep.isDisabled(); 
		
		// There are three time layouts. With a projected time and a style that shows the
		// difference, the row shows the black scheduled time plus a signed delay. With a projected
		// time and no difference, it shows the projected time in green with the projected icon.
		// Otherwise it shows only the black scheduled time.
		if (dep.isHasProjectedTime() && isEnabled) {
			if (style.isShowTimeDiff()) {
				lv.setTextViewText(R.id.station_monitor_list_departure_time, dep.getTime());
				lv.setTextColor(R.id.station_monitor_list_departure_time, mContext.getResources().getColor(android.R.color.black));
				lv.setViewVisibility(R.id.station_monitor_list_projected_time_icon, View.INVISIBLE);
				setDelay(lv, R.id.station_monitor_list_departure_delay, 
						isEnabled ? dep.getTimeDiffValue() : null);
				lv.setViewVisibility(R.id.station_monitor_list_departure_delay, View.VISIBLE);
			} else {
				lv.setTextViewText(R.id.station_monitor_list_departure_time, dep.getProjectedTime());
				lv.setTextColor(R.id.station_monitor_list_departure_time, mContext.getResources().getColor(R.color.ixrolor_green));
				lv.setViewVisibility(R.id.station_monitor_list_projected_time_icon, View.VISIBLE);
				lv.setViewVisibility(R.id.station_monitor_list_departure_delay, View.GONE);
			}
		} else {
			lv.setTextViewText(R.id.station_monitor_list_departure_time, dep.getTime());
			lv.setTextColor(R.id.station_monitor_list_departure_time, mContext.getResources().getColor(android.R.color.black));
			lv.setViewVisibility(R.id.station_monitor_list_projected_time_icon, View.INVISIBLE);
			lv.setViewVisibility(R.id.station_monitor_list_departure_delay, View.GONE);
		}

		
		int resID = 0;
		try {
			// The icon name maps by prefix, so "icon_bus" becomes "stm_bus". A
			// Resources.NotFoundException is printed and the row is still built.
			resID = ResourceTools.getDrawableResourceID(mContext, dep.getIcon().replace("icon_", "stm_"));
			Drawable d = mContext.getResources().getDrawable(resID);
			d.setAlpha(isEnabled ? 255 : 50);
			
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		lv.setImageViewResource(R.id.station_monitor_transport_icon, resID);
		// Disabled departures get their icon dimmed to alpha 50 out of 255.
		lv.setInt(R.id.station_monitor_transport_icon, "setAlpha", isEnabled ? 255 : 50);

		
		// An empty platform gives blank text, but the platform view stays visible, unlike the via
		// view below.
		if (TextUtils.isEmpty(dep.getPlatform())) {
			lv.setTextViewText(R.id.station_monitor_list_platform, "");
		} else {
			lv.setTextViewText(R.id.station_monitor_list_platform, mContext.getResources().getString(R.string.id_3061,
					dep.getPlatform()));
		}
		lv.setTextViewText(R.id.station_monitor_list_label, dep.getLabel());
		if (TextUtils.isEmpty(dep.getVia())) {
			lv.setViewVisibility(R.id.station_monitor_list_via, View.GONE);
		} else {
			lv.setTextViewText(R.id.station_monitor_list_via, mContext.getResources()
					.getString(R.string.id_3097, dep.getVia()));
			lv.setViewVisibility(R.id.station_monitor_list_via, View.VISIBLE);
		}
		InfoMessages infoMsg = dep.getInfoMessages(); 
		// The icon reflects the most severe level: problem is red, then warning is orange, then
		// info. With none, the icon is hidden. A null InfoMessages leaves the icon as the layout
		// defines it.
		if (infoMsg != null) {
			if (infoMsg.hasProblem()) {
				lv.setViewVisibility(R.id.info_message_icon, View.VISIBLE);
				lv.setImageViewResource(R.id.info_message_icon, R.drawable.warning_red);
			} else if (infoMsg.hasWarning()) {
				lv.setViewVisibility(R.id.info_message_icon, View.VISIBLE);
				lv.setImageViewResource(R.id.info_message_icon, R.drawable.warning_orange);
			} else if (infoMsg.hasInfo()) {
				lv.setViewVisibility(R.id.info_message_icon, View.VISIBLE);
				lv.setImageViewResource(R.id.info_message_icon, R.drawable.warning_info);
			} else {
				lv.setViewVisibility(R.id.info_message_icon, View.GONE);
			}
		}
		
		return lv;
	}
	
	/**
	 * A delay of 3 shows "+3" in the in-time colour, 7 shows "+7" in the delayed colour because 7
	 * ≥ 5, and -2 shows "-2". A null delay gives empty text and a hidden view.
	 */
	private void setDelay(RemoteViews b, int textviewId, Integer delay) {
		if (delay == null) {
			b.setTextViewText(textviewId, "");
		} else {
			int d = delay.intValue();
			b.setTextViewText(textviewId, String.format(Locale.getDefault(), "%+d", d));
			b.setTextColor(textviewId, mContext.getResources().getColor((d >= DELAY_THRESHOLD) ? R.color.vehicle_delayed : R.color.vehicle_in_time));
		}
		b.setViewVisibility(textviewId, (delay == null)? View.GONE : View.VISIBLE);
	}
	
	/**
	 * The colour comes without '#', so "FF0000" is parsed as "#FF0000". An empty or unparsable
	 * string falls back to default_vehicle_color.
	 */
	private int getLineColor(String color) {
        int lineColor = 0;
        if (!TextUtils.isEmpty(color)) {
            try {
                lineColor = Color.parseColor("#" + color);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed to parse color string: " + color);
                lineColor = mContext.getResources().getColor(R.color.default_vehicle_color);
            }
        } else {
            lineColor = mContext.getResources().getColor(R.color.default_vehicle_color);
        }
        return lineColor;
    }
}
