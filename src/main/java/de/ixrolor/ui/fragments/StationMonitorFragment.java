/*
 * Shows a departure board for one station and keeps it current while the screen is visible. A
 * station arrives through setStation or a selection activity result, showStation passes it to
 * updateDepartureTimesList, and a GetDepartureTimesTask fetches departures in the background. Its
 * onPostExecute hands the request and result to showTimes, which renders the list, the
 * earlier/later buttons and the info messages, and then restarts a Timer that reloads on the UI
 * thread. The station, region, source and filters are shared fields: onPause saves them to
 * SharedPreferences and onSaveInstanceState saves them to the Bundle, and onActivityCreated
 * restores them, with saved instance state taking precedence. prepareControls must run before
 * setTransportFilter or showTimes touch any view.
 */
package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Departure;
import de.ixrolor.baselib.logic.objects.Departures;
import de.ixrolor.baselib.logic.objects.Station;
import de.ixrolor.baselib.logic.objects.TimeStyle;
import de.ixrolor.baselib.logic.objects.TimeStyles;
import de.ixrolor.baselib.logic.objects.TransportTypeContainer;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.server.json.DepartureJSONParser;
import de.ixrolor.baselib.server.json.RegionJSONParser;
import de.ixrolor.baselib.util.BasePrefKeys;
import de.ixrolor.baselib.util.BasePreferencesUtility;
import de.ixrolor.logic.DateAndTime;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.FavoriteMenuHelper;
import de.ixrolor.logic.HistoryDBHelper;
import de.ixrolor.logic.OldTransportType;
import de.ixrolor.logic.StationMonitorListAdapter;
import de.ixrolor.logic.TransportTypeUIHelper;
import de.ixrolor.logic.objects.StationMonitorTransfer;
import de.ixrolor.logic.objects.shortcut.ShortCut;
import de.ixrolor.ui.connection.ConnectionSettings;
import de.ixrolor.ui.connection.views.InfoMessagesView;
import de.ixrolor.ui.departure.AlarmSettingsActivity;
import de.ixrolor.ui.departure.LineFilterActivity;
import de.ixrolor.ui.departure.StationMonitorSelect;
import de.ixrolor.ui.dialogs.ConnectionDateDialog;
import de.ixrolor.uilib.R;
import de.ixrolor.widget.WidgetHandler;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;
import de.quavotor.android.lm.piwik.TrackerInstance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.GetDepartureTimesTask;

public class StationMonitorFragment extends IxroLorBaseFragment {
  private static final String LOG_TAG = "StationMonitorFragment";

  /**
   * The host activity must implement this; onAttach casts the listener to it, and the connection
   * menu item hands it the current station.
   */
  public interface StationMonitorListener extends IxroLorBaseListener {
    public void getConnectionFromStation(StationMonitorFragment fragment, ConnectionPoint station);
  }

  /**
   * SharedPreferences file that holds the last station, its region and its source across launches;
   * deletePreferences clears the same name.
   */
  private static final String PREFERENCES_NAME = "StationMonitor";
  private static final String PREF_STATION_NAME = "stationName";
  private static final String PREF_STATION_ID = "stationId";
  private static final String PREF_REGION = "stationRegion";
  private static final String PREF_SOURCE = "source";

  /**
   * Bundle keys used by onSaveInstanceState; KEY_REGION has the same string as PREF_REGION but is
   * written to a different store.
   */
  protected static final String KEY_STATION = "station";
  protected static final String KEY_REGION = "stationRegion";
  protected static final String KEY_SOURCE = "source";
  protected static final String KEY_LINEFILTER = "lineFilter";

  /**
   * Request codes for onActivityResultNotHandledByListener; REQUEST_TIME comes back through the
   * date dialog's target fragment rather than through startActivityForResult.
   */
  private static final int REQUEST_SELECT_STATION = 1001;
  private static final int REQUEST_TIME = 1002;
  private static final int REQUEST_SETTINGS = 1003;
  private static final int REQUEST_LINE_FILTER = 1004;
  private static final int REQUEST_ALARM_SETTINGS = 1005;

  public static void deletePreferences(Context context) {
    BaseApp.getInstance().getPrefUtility().clearPreferences(PREFERENCES_NAME);
  }

  /**
   * Kept so onStop can cancel the load and updateDepartureTimesList can refuse to start a second
   * one while this one is RUNNING.
   */
  private GetDepartureTimesTask getDepartureTimesTask;

  private InfoMessagesView infoMessagesView;
  private StationMonitorListAdapter listAdapter;
  private ListView listView;
  private View earlierButton;
  private View laterButton;
  private TextView dateTextView;
  private TextView timeTextView;
  private Button stationButton;
  private TextView settingsTextView;
  private TextView noStationTextView;
  /**
   * Error dialog from the last failed load, kept so the next task's onPreExecute can dismiss it
   * before sending a new request.
   */
  private CustomDialogBuilder requestFailedAlert;

  /**
   * Sent with each request and returned by the date dialog; showTime uses one label for "DEP" and
   * another for any other value.
   */
  protected String mode = "DEP";
  /**
   * Null when the region had no server modules; in that case the task reloads the region
   * configuration before it asks for departures.
   */
  private TimeStyles styles;
  /**
   * Style name from the user profile, selected again each time styles is rebuilt.
   */
  private String currentStyle;

  StationMonitorListener monitorListener;

  /**
   * Null means no station is chosen, so nothing is loaded and the refresh and connection menu
   * items are disabled.
   */
  ConnectionPoint station = null;
  private SourceParam source = SourceParam.UNKNOWN;
  private String alarmId;

  /**
   * The departure time for the departure board
   */
  private DateTime departureTime;

  /**
   * Null is replaced by a default mask in setTransportFilter.
   */
  private String transportFilter;
  /**
   * Null means no line restriction; setStation resets it so a new station starts unfiltered.
   */
  private List<String> lineFilter = null;
  /**
   * Last successful result; it supplies the earlier/later links, the refresh interval and the list
   * of lines for the line filter.
   */
  private Departures departures;
  private boolean autoRefreshEnabled = true;
  /**
   * Set by onEarlier/onLater so showTimes takes the server's requested timestamp even when
   * departureTime is null; cleared after every response.
   */
  private boolean onEarlierLaterSelected = false;
  private Timer autoRefreshTimer = null;
  /**
   * The first resume loads on demand and later resumes load automatically; setStation sets this
   * back to true when the fragment is not resumed, so the next resume loads on demand.
   */
  private boolean isFirstResume = true;

  /**
   * Calls showTime first so the label matches the new time, then the one-argument setStation,
   * which clears the old departures and line filter and loads at once if the fragment is resumed.
   */
  public void setStation(ConnectionPoint station, DateTime dateTime, SourceParam source,
      String alarmId) {
    this.station = station;
    this.departureTime = dateTime;
    this.source = source;
    this.alarmId = alarmId;
    showTime();
    setStation(station);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Casting here makes a host that does not implement the interface fail at attach time, with a
    // message naming the listener.
    try {
      monitorListener = (StationMonitorListener) mListener;
    } catch (ClassCastException e) {
      throw new ClassCastException(mListener + " must implement StationMonitorListener");
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.station_monitor_fragment, container, false);
  }

  @Override
  @SuppressWarnings("deprecation")
  public void onActivityCreated(Bundle savedInstanceState) {
    setHelpOverlayId(R.drawable.help_overlay_station_monitor);

    // Cleared first. The saved-state branch never reads the filter back, so setTransportFilter
    // below falls back to the region default in that case.
    transportFilter = null;

    if (savedInstanceState != null) {
      // Saved values apply only when the saved region matches the current region, ignoring case; a
      // Bundle without a region key gives null, which never matches, so the else branch clears
      // everything.
      if (region.getShortName().equalsIgnoreCase(savedInstanceState.getString(KEY_REGION))) {
        // do not overwrite the station, if one is recently selected
        if (station == null) {
          station = savedInstanceState.getParcelable(KEY_STATION);
        }
        if (savedInstanceState.containsKey(KEY_LINEFILTER)) {
          lineFilter = savedInstanceState.getStringArrayList(KEY_LINEFILTER);
        }
      } else {
        // Region has changed
        station = null;
        lineFilter = null;
        transportFilter = null;
      }
      // The field starts as UNKNOWN, so it is null only after onDestroyView; then it is taken from
      // the Bundle.
      if (source == null) {
        source = SourceParam.valueOf(savedInstanceState.getString(KEY_SOURCE));
      }
    } else {
      // With no saved state, the persisted preferences are used, and the station is restored only
      // when the stored region matches the current one.
      SharedPreferences pref = getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
      if (pref.contains(PREF_REGION)
          && pref.getString(PREF_REGION, "").equalsIgnoreCase(region.getShortName())) {
        if (station == null && pref.contains(PREF_STATION_NAME)) {
          // The rebuilt station carries only a name and an id; if the id is empty, onResume sends
          // the user back to station selection with this station filled in.
          Station st = new Station();
          st.setName(pref.getString(PREF_STATION_NAME, ""));
          st.setId(pref.getString(PREF_STATION_ID, ""));
          station = new ConnectionPoint(st);
        }

      }
      if (source == null) {
        source =
            SourceParam.valueOf(pref.getString(PREF_SOURCE, SourceParam.UNKNOWN.toString()));
      }

      BasePreferencesUtility basePreferencesUtility = getApp().getPrefUtility();
      // transportFilter was set to null above, so this loads the stored "station_pt_filter"
      // whenever "save_transport_filter" is true.
      if (TextUtils.isEmpty(transportFilter)
          && basePreferencesUtility.getBooleanFromPreferences("save_transport_filter",
              false)) {
        transportFilter = basePreferencesUtility.getStringFromPreferences(
            "station_pt_filter", null);
      }
    }

    // Must run before setTransportFilter, which writes to settingsTextView only after the view has
    // been looked up here.
    prepareControls();

    // Updates the settings label and replaces a null filter with the region's default mask.
    setTransportFilter(transportFilter); // Update may be necessary

    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);

    // Count the use of the departure board
    getApp().getClientStatistics().countPrefs("departureCounter");

    // When the region has no modules, styles stays null and the first load fetches the region
    // configuration.
    currentStyle = getApp().getUserProfile().getTimeStyleForStationMonitor();
    ServerModules modules = getApp().getRegion().getModules();
    if (modules != null) {
      styles =
          new TimeStyles(new ServerModulesUtils(modules).getStationMonitorStyles());
      styles.selectStyle(currentStyle);
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Read again on every start, defaulting to true; onPause writes back any change made from the
    // menu.
    autoRefreshEnabled =
        getApp().getPrefUtility().getBooleanFromPreferences(BasePrefKeys.autoRefresh, true);
  }

  @Override
  public void onStop() {
    super.onStop();

    // A cancelled AsyncTask does not run onPostExecute, so no result reaches a stopped fragment;
    // clearing the field lets the next update start a fresh task.
    if (getDepartureTimesTask != null) {
      getDepartureTimesTask.cancel(true);
      getDepartureTimesTask = null;
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Cleared so a recreated view restores these from saved state or preferences; a null source is
    // what triggers that restore in onActivityCreated.
    station = null;
    source = null;
    alarmId = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Null fields are left out; on restore, a missing key leaves the field unchanged or, for the
    // region, fails the match.
    if (station != null) {
      outState.putParcelable(KEY_STATION, station);
    }
    if (region != null) {
      outState.putString(KEY_REGION, region.getShortName());
    }
    if (source != null) {
      outState.putString(KEY_SOURCE, source.name());
    }
    if (lineFilter != null) {
      // Copied into an ArrayList because Bundle stores string lists only in that type.
      outState.putStringArrayList(KEY_LINEFILTER, new ArrayList<String>(lineFilter));
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // A station that has a name but no id, such as one rebuilt from preferences with an empty id,
    // reopens the selection screen with that station filled in.
    if (station != null && !TextUtils.isEmpty(station.getName())
        && TextUtils.isEmpty(station.getStationId())) {
      // Station without id: let the user pick it again
      onSelectStation(station);
    } else {
      // Schedules nothing until departures with a positive refresh interval have been loaded.
      restartAutoRefreshTimer();

      showTime();

      // Only the first resume counts as on demand; the mode reaches the server as a boolean that
      // says whether the load is automatic.
      showStation(isFirstResume ? UpdateMode.onDemand : UpdateMode.automatic);
      isFirstResume = false;
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // Stops the timer so no reload runs while paused, then saves the state for the next launch.
    cancelAutoRefreshTimer();

    saveCurrentStateToPreferences();
  }

  @Override
  public void onActivityResultNotHandledByListener(int requestCode, int resultCode, Intent data) {
    super.onActivityResultNotHandledByListener(requestCode, resultCode, data);

    // Only OK results change state; a cancelled station selection is handled in the else branch.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
      case REQUEST_SELECT_STATION:
        if (data != null && data.getExtras() != null) {
          // The source is set before setStation so the load it triggers uses the new source; a
          // missing extra gives UNKNOWN.
          source =
              SourceParam.valueOf(data.getExtras().getString("source",
                  SourceParam.UNKNOWN.name()));
          setStation((ConnectionPoint) data.getParcelableExtra("station"));
        }
        break;

      case REQUEST_TIME:
        if (resultCode == Activity.RESULT_OK && data != null) {
          // 0 means no explicit time and becomes a null departureTime, matching getDateTime, which
          // sends 0 for null.
          long millis = data.getLongExtra("date", 0);
          mode = data.getStringExtra("mode");

          setDateTime(millis == 0 ? null : new DateTime(millis));
        }
        break;

      case REQUEST_SETTINGS:
        if (resultCode == Activity.RESULT_OK && data != null) {
          String tt = data.getStringExtra("transportType");
          // Applies the new filter and updates the label, then reloads in automatic mode.
          setTransportFilter(tt);
          updateDepartureTimesList(UpdateMode.automatic);
        }
        break;

      case REQUEST_LINE_FILTER:
        if (resultCode == Activity.RESULT_OK && data != null) {
          setLineFilter(data.getStringArrayListExtra("selectedLines"));
          updateDepartureTimesList(UpdateMode.automatic);
        }
        break;

      case REQUEST_ALARM_SETTINGS:
        if (resultCode == Activity.RESULT_OK) {
          updateDepartureTimesList(UpdateMode.automatic);
        }
        break;

      default:
        break;
      }
    } else {
      // user canceled the operation
      switch (requestCode) {
      case REQUEST_SELECT_STATION:
        // On cancel, an invalid station is dropped so the board shows no station instead of
        // keeping one that cannot be loaded.
        if (station != null && !station.isValid()) {
          station = null;
        }
        break;

      default:
        break;
      }
    }
  }

  /**
   * Writes the station, region and source synchronously to the StationMonitor file, then writes
   * the auto-refresh flag and the transport filter through the app's preference utility.
   */
  protected void saveCurrentStateToPreferences() {
    SharedPreferences pref = getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();

    if (station != null) {
      editor.putString(PREF_STATION_NAME, station.getName());
      editor.putString(PREF_STATION_ID, station.getStationId());
      editor.putString(PREF_SOURCE, source.name());
    } else {
      // Without a station the keys are removed, so the next launch does not restore an old
      // station.
      editor.remove(PREF_STATION_NAME);
      editor.remove(PREF_STATION_ID);
      editor.remove(PREF_SOURCE);
    }

    if (region != null) {
      editor.putString(PREF_REGION, region.getShortName());
    }
    editor.putString(PREF_SOURCE, source.name());

    // commit writes synchronously, so the values are stored before the fragment goes any further
    // in pausing.
    editor.commit();

    getApp().getPrefUtility().writeBooleanToPreferences(BasePrefKeys.autoRefresh,
        autoRefreshEnabled);
    // Saved under the key that onActivityCreated reads back when "save_transport_filter" is
    // enabled.
    getApp().getPrefUtility().writeStringToPreferences("station_pt_filter",
        transportFilter);
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_station_monitor, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    // Refreshing needs a station; the connection item below is disabled on the same condition.
    MenuItem item = menu.findItem(R.id.menu_refresh);
    if (item != null) {
      item.setEnabled(station != null);
    }

    item = menu.findItem(R.id.menu_auto_refresh);
    if (item != null) {
      // The title comes from a format string with an argument that depends on the state, so it
      // shows the current toggle; onOptionsItemSelected invalidates the menu so this runs again.
      String param;
      if (autoRefreshEnabled) {
        param = getString(R.string.id_2784);
      } else {
        param = getString(R.string.id_2783);
      }
      String title = getString(R.string.id_2778, param);
      item.setTitle(title);
    }

    item = menu.findItem(R.id.menu_line_filter);
    if (item != null) {
    		item.setEnabled(true);
    }

    item = menu.findItem(R.id.menu_favourite);
    if (item != null) {
      FavoriteMenuHelper.onPrepareOptionsMenu(getApp(), item, station);
    }
    
    item = menu.findItem(R.id.menu_connection);
    if (item != null) {
      // Shown only when the region offers the CONNECTION module.
      item.setVisible(new ServerModulesUtils(region.getModules()).hasModule(ServerModules.ModuleType.CONNECTION));
      item.setEnabled(station != null);
    }

    item = menu.findItem(R.id.menu_alarm_settings);
    if (item != null) {
      item.setVisible(true);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Items handled here return true; any other item goes to the superclass.
    boolean handled = true;

    // Handle item selection
    if (item.getItemId() == R.id.menu_refresh) {
      updateDepartureTimesList(UpdateMode.onDemand);
    } else if (item.getItemId() == R.id.menu_auto_refresh) {
      // Toggles the flag, refreshes the menu title, then restarts the timer, which only starts
      // again when the flag is now true.
      autoRefreshEnabled = !autoRefreshEnabled;
      getActionBarActivity().supportInvalidateOptionsMenu();
      restartAutoRefreshTimer();
    } else if (item.getItemId() == R.id.menu_line_filter) {
      showLineFilter();
    } else if (item.getItemId() == R.id.menu_connection) {
      monitorListener.getConnectionFromStation(this, station);
    } else if (item.getItemId() == R.id.menu_favourite) {
      FavoriteMenuHelper.onOptionsItemSelected(getApp(), item, station);
    } else if (item.getItemId() == R.id.menu_alarm_settings) {
      showAlarmSettings();
    } else {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  @Override
  public String getTitle() {
    return getString(R.string.id_2678);
  }

  /**
   * Returns the String used for the "typ" parameter when sending piwik statistics
   */
  @Override
  public String getPiwikTyp() {
    return "Station";
  }

  /**
   * Looks up views and wires their listeners; getView must already exist, so this runs only after
   * onCreateView.
   */
  private void prepareControls() {
    stationButton = (Button) getView().findViewById(R.id.station_monitor_station_button);
    dateTextView = (TextView) getView().findViewById(R.id.station_monitor_date);
    timeTextView = (TextView) getView().findViewById(R.id.station_monitor_time);
    settingsTextView = (TextView) getView().findViewById(R.id.station_monitor_settings);
    noStationTextView = (TextView) getView().findViewById(R.id.station_monitor_no_station_text);

    stationButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passing null opens station selection with nothing filled in.
        onSelectStation(null);
      }
    });

    noStationTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSelectStation(null);
      }
    });

    getView().findViewById(R.id.station_monitor_date_time_frame).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            getDateTime();
          }
        });

    getView().findViewById(R.id.station_monitor_settings).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getSettings();
      }
    });

    earlierButton = getView().findViewById(R.id.station_monitor_earlier);
    earlierButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps are ignored until a load has provided an earlier link; onEarlier checks the same
        // condition again.
        if (departures != null && !TextUtils.isEmpty(departures.getEarlierLink())) {
          onEarlier();
        }
      }
    });

    laterButton = getView().findViewById(R.id.station_monitor_later);
    laterButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (departures != null && !TextUtils.isEmpty(departures.getLaterLink())) {
          onLater();
        }
      }
    });

    infoMessagesView =
        (InfoMessagesView) getView().findViewById(R.id.station_monitor_info_messages);

    listView = (ListView) getView().findViewById(R.id.station_monitor_listview);
    // Scroll state goes to the current adapter, which is replaced on each load and may not exist
    // yet, so it is checked for null.
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (listAdapter != null) {
          listAdapter.onScrollStateChanged(scrollState);
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
      }
    });
  }

  /**
   * A given station fills in the selection screen; the result returns under
   * REQUEST_SELECT_STATION.
   */
  protected void onSelectStation(ConnectionPoint station) {
    Intent intent =
        new Intent().setClass(getActivity(), getApp().getClassFor(StationMonitorSelect.class));
    if (station != null) {
      intent.putExtra("station", station);
    }
    startActivityForResult(intent, REQUEST_SELECT_STATION);
  }

  protected void getDateTime() {
    ConnectionDateDialog dateTimeDialog;
    dateTimeDialog = new ConnectionDateDialog();
    Bundle bundle = new Bundle();
    // A null time is sent as 0, which the result handler turns back into null.
    bundle.putLong("date", departureTime == null ? 0 : departureTime.getMillis());
    bundle.putString("mode", mode);
    dateTimeDialog.setArguments(bundle);
    dateTimeDialog.show(getChildFragmentManager(), dateTimeDialog.getClass().getName());

    dateTimeDialog.setTargetFragment(this, REQUEST_TIME);
  }

  protected void getSettings() {
    Intent intent =
        new Intent().setClass(getActivity(), getApp().getClassFor(ConnectionSettings.class));
    // The current filter is passed only when set; the chosen type returns under REQUEST_SETTINGS.
    if (transportFilter != null) {
      intent.putExtra("transportType", transportFilter);
    }
    intent.putExtra("transportTypeSource",
        ConnectionSettings.TRANSPORT_FILTER_SOURCE.STATION_MONITOR);
    startActivityForResult(intent, REQUEST_SETTINGS);
  }
  
  protected void showLineFilter() {
    // Does nothing before the first successful load, because the list of all lines comes from
    // departures.
    if (departures != null) {
      Intent intent = new Intent().setClass(getActivity(), getApp().getClassFor(LineFilterActivity.class));
      intent.putStringArrayListExtra("allLines", new ArrayList<String>(departures.getLines()));
      if (lineFilter != null) {
        intent.putExtra("selectedLines", new ArrayList<String>(lineFilter));
      }
      startActivityForResult(intent, REQUEST_LINE_FILTER);
    }
  }

  protected void showAlarmSettings() {
    Intent intent = new Intent().setClass(getActivity(), getApp().getClassFor(AlarmSettingsActivity.class));
    startActivityForResult(intent, REQUEST_ALARM_SETTINGS);
  }

  /**
   * Clearing departures and the line filter keeps the old station's lines, links and refresh
   * interval from being used for the new one.
   */
  protected void setStation(ConnectionPoint station) {
    this.station = station;
    departures = null;
    lineFilter = null;
    // When not resumed, showStation below does nothing, so the flag makes the next onResume load
    // on demand.
    if (!isResumed()) {
      // load the departures on the next resume
      isFirstResume = true;
    }

    showStation(UpdateMode.onDemand);

    // setStation can run before the fragment is attached, from the four-argument overload, so the
    // menu is refreshed only when attached.
    if (isAdded()) {
      getActionBarActivity().supportInvalidateOptionsMenu();
    }
  }

  /**
   * Runs only while resumed; otherwise onResume calls it later. It hides the no-station hint and
   * starts a load.
   */
  protected void showStation(UpdateMode updateMode) {
    if (station != null && isResumed()) {
      stationButton.setText(station.getName());
      noStationTextView.setVisibility(View.GONE);
      updateDepartureTimesList(updateMode);
    }
  }

  /**
   * A null time comes from the dialog returning 0; the list reloads automatically only when a
   * station exists and the fragment is resumed.
   */
  public void setDateTime(DateTime time) {
    departureTime = time;
    showTime();

    if (station != null && isResumed()) {
      updateDepartureTimesList(UpdateMode.automatic);
    }
  }

  /**
   * Shows the chosen date and time for the station monitor
   */
  private void showTime() {
    // Guarded because setStation can call this before the view exists.
    if (isAdded() && dateTextView != null) {
      int modeString;
      
      if (mode.equals("DEP")) {
        modeString = R.string.id_2697;
      } else {
        modeString = R.string.id_2771;
      }
      
      dateTextView.setText(DateAndTime.getInstance().getDateString(this.getContext(), departureTime, true));
      timeTextView.setText(getString(modeString, DateAndTime.getInstance().getTimeString(this.getContext(), departureTime)));
    }
  }

  private void setLineFilter(List<String> lines) {
    lineFilter = lines;
  }
  
  /**
   * Each call writes a history entry stamped with the current time, including automatic reloads.
   */
  private void updateHistory(ConnectionPoint station) {
    HistoryDBHelper helper = new HistoryDBHelper(getApp().getApplicationContext());
    helper.addEntryToHistory(new ShortCut(null, station, System.currentTimeMillis()));
  }
  
  protected void updateDepartureTimesList(UpdateMode updateMode) {
    updateDepartureTimesList(false, null, updateMode);
  }

  /**
   * Loads the departures in the background and shows them afterwards.
   * 
   * @param earlier True, if a earlier departuretime is requested
   * @param link URL of following request
   */

  protected void updateDepartureTimesList(boolean earlier, String link, UpdateMode updateMode) {
    // Without a station there is nothing to request.
    if (station == null) {
      return;
    }

    // A request made while a load is RUNNING is dropped, not queued; a finished task is simply
    // replaced.
    if (getDepartureTimesTask != null && getDepartureTimesTask.getStatus() == AsyncTask.Status.RUNNING) {
      return;
    }
    
    updateHistory(station);
    
    // The task is built from the fragment's current station, time, mode, filters and source;
    // changes made after this point apply only to the next load.
    getDepartureTimesTask =
        new GetDepartureTimesTask(getActivity(), earlier, link, updateMode, styles, region, station, departureTime, mode, 
            transportFilter, source, lineFilter) {
          @Override
          protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, so an error dialog from an earlier failure
            // does not stay open over new results.
            if (requestFailedAlert != null) {
              requestFailedAlert.dismiss();
              requestFailedAlert = null;
            }
          }

          @Override
          protected Void doInBackground(Void... params) {
            // With no styles, the region configuration is fetched first; if that fails or its JSON
            // cannot be parsed, the task returns early and onPostExecute passes that region
            // request to showTimes.
            if (styles == null) {
              // reload the region configuration
              request =
                  BaseApp.getInstance().rest().base()
                      .getRegionConfig(region.getId(), null, null);
              if (request.isSuccesfullRequest()) {
                try {
                  newRegion = RegionJSONParser.getRegion(new JSONObject(request.getResponse()));
                } catch (JSONException e) {
                  Log.e(LOG_TAG, "Failed to update the region");
                  return null;
                }
              } else {
                return null;
              }
            }

            // Payload sent with the tracking of the station search
            StationMonitorTransfer transfer = new StationMonitorTransfer();
            transfer.setStation(station);
            transfer.setDepartureTime(departureTime);
            transfer.setTransportFilter(transportFilter);
            transfer.setLineFilter(lineFilter);
            TrackerInstance.getInstance().track(activity.getString(R.string.start_task_sta_search),
                "Station", "startTask", transfer);

            // Perform request
            if (this.url != null) {
              request =
                  BaseApp.getInstance().rest().stationMonitor().getDepartures(this.url, styleStatistics);
            } else {
              request =
                  BaseApp
                      .getInstance()
                      .rest()
                      .stationMonitor()
                      .getDepartures(stationId, departureTime, mode,
                          transportFilter, source, lineFilter, this.updateMode.equals(UpdateMode.automatic), styleStatistics);
            }

            // Perform tracking
            TrackerInstance.getInstance().track(activity.getString(R.string.stop_task_sta_search),
                "Station", "stopTask", transfer);

            // A successful but empty response still yields an empty Departures, so showTimes shows
            // the no-result view instead of the old list; only the first parsed element is used.
            if (request.isSuccesfullRequest()) {
              JSONArray jsonArray = request.getResponseAsJSONArray();
              newDepartures = new Departures();
              if (jsonArray != null && jsonArray.length() > 0) {
                List<Departures> departuresList =
                    DepartureJSONParser.getDeparturesList(jsonArray);
                if (departuresList != null && !departuresList.isEmpty())
                  newDepartures = departuresList.get(0);
              }
            }
            return null;
          }

          @Override
          protected void onPostExecute(final Void unused) {
            super.onPostExecute(null);
            // The reloaded region is applied on the UI thread. Without modules, styles becomes an
            // empty TimeStyles, so it is no longer null and the next load does not reload the
            // region again.
            if (newRegion != null) {
              getApp().setRegion(newRegion);
              ServerModules modules = getApp().getRegion().getModules();
              if (modules != null) {
                styles =
                    new TimeStyles(new ServerModulesUtils(modules).getStationMonitorStyles());
                styles.selectStyle(currentStyle);
              } else {
                styles = new TimeStyles(null);
              }
            }
            // If the fragment is no longer added, the result is dropped and no view is touched.
            if (isAdded()) {
              getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
              showTimes(request, newDepartures);
            }
          };
        };

    getDepartureTimesTask.execute();
  }

  private void showTimes(ServerRequest request, Departures newDepartures) {
    // Integer division keeps only the status class: 404 gives 4 and is an error, while 204 gives 2
    // and counts as success.
    if (request.getRequestStatus() / 100 != 2) {

      String errorMsg = rest().getErrorMessage(getActivity(), request);

      requestFailedAlert = new CustomDialogBuilder(getActivity(), errorMsg);
      requestFailedAlert.showDialog();
      // On error an existing list is shown again with its past-request text and timestamp cleared,
      // so it does not show the toast again or move the displayed time.
      if (departures != null && departures.getDepartureList().size() > 0) {
        departures.setPastRequestText(null);
        departures.setRequestedTimeStamp(null);
        showTimes();
      }
    } else {
      // On success the new result replaces the old one, and the timer restarts with the refresh
      // interval it carries.
      departures = newDepartures;
      showTimes();
      restartAutoRefreshTimer();
    }
    // Reset after every response, whether it succeeded or failed.
    onEarlierLaterSelected = false;
  }

  private void startAutoRefreshTimer() {
    if (departures != null && departures.getRefreshInterval() > 0) {
      // The interval is in minutes: 2 gives 2 × 60 × 1000 = 120000 ms, used both as the first
      // delay and as the period.
      final int autoRefreshTime = departures.getRefreshInterval() * 60 * 1000;
      autoRefreshTimer = new Timer();
      autoRefreshTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          // Timer ticks run on a background thread, so the reload is posted to the UI thread; when
          // the fragment has no activity, the tick does nothing.
          if (getActionBarActivity() != null) {
            getActionBarActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                updateDepartureTimesList(UpdateMode.automatic);
              }
            });
          }
        }
      }, autoRefreshTime, autoRefreshTime);
    }
  }

  private void cancelAutoRefreshTimer() {
    if (autoRefreshTimer != null) {
      autoRefreshTimer.cancel();
      autoRefreshTimer = null;
    }
  }

  /**
   * Cancelling first keeps at most one timer alive; a new one starts only with loaded departures,
   * a positive interval and auto refresh enabled.
   */
  private void restartAutoRefreshTimer() {
    cancelAutoRefreshTimer();

    if (departures != null && departures.getRefreshInterval() > 0 && autoRefreshEnabled) {
      startAutoRefreshTimer();
    }
  }

  private void showTimes() {
    if (departures != null) {
      // A past-request text is shown as a toast, and the requested time is reset to unset.
      if (!TextUtils.isEmpty(departures.getPastRequestText())) {
        showToastMessage(departures.getPastRequestText());
        departureTime = null;
        showTime();
      }

      // The buttons are enabled only when the result carries a link in that direction.
      earlierButton.setEnabled(!TextUtils.isEmpty(departures.getEarlierLink()));
      laterButton.setEnabled(!TextUtils.isEmpty(departures.getLaterLink()));

      infoMessagesView.setInfoMessages(departures.getInfoMessages());
      if (departures.isDisabled()) {
        infoMessagesView.expand();
      }

      // The server's timestamp is adopted when a time was set or earlier/later was used; a plain
      // reload with no time set keeps the time unset.
      if ((departures.getRequestedTimeStamp() != null && departureTime != null)
          || (departures.getRequestedTimeStamp() != null && onEarlierLaterSelected)) {
        departureTime = departures.getRequestedTimeStamp();
        showTime();
      }
    } else {
      earlierButton.setEnabled(false);
      laterButton.setEnabled(false);

      infoMessagesView.setInfoMessages(null);
    }

    // For a non-empty list, animations on the old rows are cleared before a new adapter replaces
    // the old one.
    if (departures != null && departures.getDepartureList().size() > 0) {
      getView().findViewById(R.id.station_monitor_noresult).setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
      for (int i = 0; i < listView.getChildCount(); i++) {
        listView.getChildAt(i).clearAnimation();
      }

      listAdapter = createStationMonitorListAdapter(departures);
      listView.setAdapter(listAdapter);

      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          onItemClicked(position);
        }
      });
    } else {
      // A null or empty result hides the list and shows the no-result view.
      getView().findViewById(R.id.station_monitor_listview).setVisibility(View.GONE);
      getView().findViewById(R.id.station_monitor_noresult).setVisibility(View.VISIBLE);
    }
  }

  protected void onEarlier() {
    if (departures != null && !TextUtils.isEmpty(departures.getEarlierLink())) {
      // The flag makes showTimes display the timestamp of the page the link returns.
      onEarlierLaterSelected = true;
      updateDepartureTimesList(true, departures.getEarlierLink(), UpdateMode.onDemand);
    } else {
      Log.w(LOG_TAG, "earlierLink is not set");
    }
  }

  protected void onLater() {
    if (departures != null && !TextUtils.isEmpty(departures.getLaterLink())) {
      onEarlierLaterSelected = true;
      updateDepartureTimesList(false, departures.getLaterLink(), UpdateMode.onDemand);
    } else {
      Log.w(LOG_TAG, "laterLink is not set");
    }
  }

  /**
   * Hook for subclasses; it does nothing here.
   */
  protected void onItemClicked(int index) {
  }

  private StationMonitorListAdapter createStationMonitorListAdapter(final Departures departures) {
    // Sorts the departure list in place by the selected style's sort mode before the adapter is
    // created; alarmApproachTime defaults to 5.
    sortDepartures(departures.getDepartureList(), styles.getSortMode());
    int approachTime =
        BaseApp.getInstance().getPrefUtility()
            .getIntegerFromPreferences("alarmApproachTime", 5);

    StationMonitorListAdapter adapter =
        new StationMonitorListAdapter(getActivity(), departures.getDepartureList(), styles,
            station.getStationId(), station.getName(), approachTime, alarmId) {
          @Override
          protected void onTimeClicked(View v, Departure dep) {
            // Tapping a time cycles the time style for the whole list.
            StationMonitorFragment.this.onTimeClicked(this, departures.getDepartureList(),
                StationMonitorFragment.this.styles);
          }

          @Override
          protected void onLineClicked(String line) {
            // Tapping the line that is the only one filtered shows all lines again; any other tap
            // filters to that line alone. For example, filter ["S1"] and a tap on "s1" gives all
            // lines, while filter null and a tap on "U2" gives ["U2"]. The list then reloads
            // automatically.
            if (StationMonitorFragment.this.lineFilter != null
                && StationMonitorFragment.this.lineFilter.size() == 1
                && StationMonitorFragment.this.lineFilter.get(0).equalsIgnoreCase(line)) {
              StationMonitorFragment.this.setLineFilter(departures.getLines()); // Show all lines again
            } else {
              ArrayList<String> filter = new ArrayList<String>();
              filter.add(line);
              StationMonitorFragment.this.setLineFilter(filter);
            }
            StationMonitorFragment.this.updateDepartureTimesList(UpdateMode.automatic);
          }
        };
    return adapter;
  }

  private void onTimeClicked(StationMonitorListAdapter adapter, List<Departure> data,
      TimeStyles styles) {
    // nextStyle reports whether the style changed. The old order is copied before sorting again so
    // the adapter can move from it at the first visible row; the new style is stored in the user
    // profile, a statistic is counted by style index, and widgets are updated.
    TimeStyle prevStyle = styles.getSelectedStyle();
    if (styles.nextStyle()) {
      ArrayList<Departure> oldData = new ArrayList<Departure>(data);
      sortDepartures(data, styles.getSortMode());
      adapter
          .onStyleChanged(prevStyle, oldData, listView.getFirstVisiblePosition());
      getApp().getUserProfile().setTimeStyleForStationMonitor(styles.getName());
      String statistic =
          styles.getSelectedStyleIndex() == 1 ? "sm01"
              : "sm10";
      getApp().getClientStatistics().countPrefs(statistic);
      WidgetHandler.updateWidgets(getActivity());
    }
  }

  private void sortDepartures(List<Departure> departures, TimeStyles.SortMode sortMode) {
    // Collections.sort is stable, so departures with equal sort indices keep their server order.
    Collections.sort(departures, new DepartureComparator(sortMode));
  }

  /**
   * For a sort mode other than the two handled ones, every pair compares as 0, so the stable sort
   * leaves the order unchanged.
   */
  protected static class DepartureComparator implements Comparator<Departure>, Serializable {
    private static final long serialVersionUID = 1L;
    private TimeStyles.SortMode sortMode;

    public DepartureComparator(TimeStyles.SortMode sortMode) {
      this.sortMode = sortMode;
    }

    @Override
    public int compare(Departure lhs, Departure rhs) {
      int diff = 0;
      switch (sortMode) {
      case SCHEDULE_TIME:
        // A negative difference puts lhs first.
        diff = lhs.getSortIndexScheduledTime() - rhs.getSortIndexScheduledTime();
        break;
      case PROJECTED_TIME:
        diff = lhs.getSortIndexProjectedTime() - rhs.getSortIndexProjectedTime();
        break;
      default:
        break;
      }
      return diff;
    }
  }

  /**
   * onDemand is used for the first load and for user-started loads; automatic is used for timer
   * ticks, filter or time changes and later resumes, and is sent to the server as a flag.
   */
  public enum UpdateMode {
    onDemand, automatic
  }

  /**
   * Without a station-monitor transport container, the label and the default come from
   * OldTransportType; otherwise they come from the container. In both cases a null filter is
   * replaced by the default, and the label changes only when the view exists.
   */
  public void setTransportFilter(String transportFilter) {
    this.transportFilter = transportFilter;

    ServerModules modules = getApp().getRegion().getModules();

    TransportTypeContainer container =
        new ServerModulesUtils(modules).getStationMonitorsTypeContainer();

    if (container == null) {
      OldTransportType tTypes =
          new OldTransportType(getActivity(), transportFilter, region);
      if (isAdded() && settingsTextView != null) {
        settingsTextView.setText(tTypes.toString());
      }
      if (this.transportFilter == null) {
        this.transportFilter = tTypes.getTransportFilter();
      }
    } else {
      if (isAdded() && settingsTextView != null) {
        String string =
            new TransportTypeUIHelper(getActivity()).getDisplayString(container, transportFilter,
                true);
        settingsTextView.setText(string);
      }
      if (this.transportFilter == null) {
        this.transportFilter = container.getDefaultMask();
      }
    }
  }
}
