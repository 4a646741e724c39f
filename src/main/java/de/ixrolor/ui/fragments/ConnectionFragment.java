/*
 * Runs a connection search screen that keeps an origin, a destination, a travel time, a
 * departure/arrival mode and two transport filters, and lets the user start a journey search from
 * them. The state is restored from the instance Bundle or, on a fresh start, from shared
 * preferences, but only when the stored region matches the current one. onStart then pushes it
 * into two location autocomplete fields, and onPause writes it back. Points can come from typing,
 * the map activity, the device position (through a permission request and MyLocation) or history
 * and favorites pages in a child pager. searchConnections validates the pair, may offer the
 * station monitor, may wait for a position fix, and otherwise opens the connection list and
 * records history.
 */
package de.ixrolor.ui.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.viewpagerindicator.CirclePageIndicator;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.PermissionHelper;
import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.logic.objects.TransportTypeContainer;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.server.json.RegionJSONParser;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.baselib.util.BasePreferencesUtility;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.HistoryDBHelper;
import de.ixrolor.logic.LocationSearchAutoCompleteTextView;
import de.ixrolor.logic.NavigationDrawerActivity;
import de.ixrolor.logic.OldTransportType;
import de.ixrolor.logic.TransportTypeUIHelper;
import de.ixrolor.logic.objects.SearchFromGeo;
import de.ixrolor.logic.objects.SearchFromMap;
import de.ixrolor.logic.objects.SearchFromShortcuts;
import de.ixrolor.logic.objects.shortcut.ShortCut;
import de.ixrolor.ui.connection.ConnectionList;
import de.ixrolor.ui.connection.ConnectionSettings;
import de.ixrolor.ui.departure.SearchMapActivity;
import de.ixrolor.ui.dialogs.ConnectionDateDialog;
import de.ixrolor.ui.fragments.favorites.FavoriteBaseFragment;
import de.ixrolor.ui.fragments.favorites.FavoriteForConnectionFragment;
import de.ixrolor.ui.fragments.history.HistoryBaseFragment;
import de.ixrolor.ui.fragments.history.HistoryForConnectionFragment;
import de.ixrolor.ui.views.BaseInfoWindow;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.location.MyLocation;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import server.ServerTask;

/**
 * Implements the history and favorites listener interfaces so the child fragments shown in the
 * pager can hand picked stations, addresses, POIs and connections back to this fragment, which
 * owns the origin and destination state that the text fields only mirror.
 */
public class ConnectionFragment
	extends IxroLorBaseFragment
	implements HistoryBaseFragment.HistoryListener, FavoriteBaseFragment.FavoriteListener{

	private static final String LOG_TAG = "ConnectionFragment";
	/**
	 * Mode string sent as "mode" to the date dialog and to the connection list; it is replaced
	 * only by setMode, by setConnection and by a mode returned from the date dialog.
	 */
	protected String connectionMode = "DEP";
	/**
	 * Bundle keys used by onSaveInstanceState and onActivityCreated; the stored region short name
	 * lets the restore step discard points that belong to another region.
	 */
	protected static final String KEY_ORIGIN = "origin";
	protected static final String KEY_DESTINATION = "destination";
	protected static final String KEY_SOURCE = "source";
	protected static final String KEY_REGION = "connectionRegion";
	/**
	 * Shared preferences file holding the last origin, destination, source and region;
	 * deletePreferences clears the same file name through the preferences utility.
	 */
	private static final String PREFERENCES_NAME = "ConnectionFragment";
	private static final String PREF_ORIGIN = "origin";
	private static final String PREF_DESTINATION = "destination";
	private static final String PREF_SOURCE = "source";
	private static final String PREF_REGION = "connectionRegion";

	/**
	 * May still be null before onStart; setOrigin and setDestination turn null into an empty
	 * ConnectionPoint, which is why later code calls methods on these fields without null checks.
	 */
	protected ConnectionPoint origin = null;
	protected ConnectionPoint destination = null;
	private LocationSearchAutoCompleteTextView originTextView;
	private LocationSearchAutoCompleteTextView destinationTextView;
	private PagerAdapter pagerAdapter;
	/**
	 * Records how the current points were chosen; it is saved by enum name in the Bundle and in
	 * preferences and passed to the connection list as "source".
	 */
	protected SourceParam source = SourceParam.UNKNOWN;
	/**
	 * Filter strings sent to the settings and connection list activities; when they are null,
	 * setTransportFilter and setIvTransportFilter fill in region defaults where one exists.
	 */
	protected String ptTransportFilter;
	protected String ivTransportFilter;

	protected MyLocation myLocation;

	/**
	 * Background download of the region configuration started by onShowMap; a running task is
	 * cancelled before a new one starts and again in onStop.
	 */
	private ServerTask mServerTask;
	/**
	 * Null means no time was chosen, which is encoded as 0 milliseconds in the date dialog
	 * arguments and the connection list intent.
	 */
	protected DateTime connectionTime = null;

	/**
	 * Set only when searchConnections has to wait for a position fix; onLocationChanged repeats
	 * the search only while it is true, and editing a field, setOrigin, setDestination and onStop
	 * all clear it.
	 */
	private boolean searchConnectionOnLocationChanged = false;

	/**
	 * Passed to MyLocation.getCurrentLocation: a fix may be at most 60,000 ms old, must be within
	 * 250 m, and the lookup may take up to 30,000 ms.
	 */
	private static final long MAX_GEO_AGE = 1000 * 60; // 1 minute
	private static final float MIN_GEO_ACCURACY = 250f; // 250 meters
	private static final long GET_CUERRENT_LOCATION_TIMEOUT = 1000 * 30; // 30
	// seconds

	protected static final int REQUEST_SELECT_PLACE = 8;
	/**
	 * Class names that PagerAdapter instantiates by page position; the array length is the page
	 * count, so this array yields a single history page.
	 */
	protected static String[] PAGER_FRAGMENTS = {HistoryForConnectionFragment.class.getName()};

	/**
	 * Hint restored whenever a field shows a normal named point; current-location points swap it
	 * for the location hint instead.
	 */
	private int defaultHintForOriginAndDestination = R.string.id_3409;

	/**
	 * Activity request codes that onActivityResultNotHandledByListener switches on; the date
	 * dialog result also arrives under REQUEST_CONNECTION_TIME through its target fragment.
	 */
	protected static final int REQUEST_CONNECTION_TIME = 6;
	protected static final int REQUEST_CONNECTION_SETTINGS = 7;
	protected static final int REQUEST_ENABLE_LOCATION_AS_ORIGIN = 1;
	protected static final int REQUEST_ENABLE_LOCATION_AS_DESTINATION = 2;
	protected static final int REQUEST_ENABLE_LOCATION_SERVICE = 3;


	/**
	 * Permission request codes passed to PermissionHelper and matched only in
	 * createPermissionsListener, while the numbers 1 to 3 above are matched only in the activity
	 * result switch.
	 */
	private static final int REQUEST_LOCATION_PERMISSION = 1;
	private static final int REQUEST_LOCATION_PERMISSION_FOR_ORIGIN = 2;
	private static final int REQUEST_LOCATION_PERMISSION_FOR_DESTINATION = 3;


	/**
	 * Copied unchanged into the connection list intent as "returnJourney", "dwellingTime" and
	 * "favoriteCarClass".
	 */
	protected boolean returnJourney;
	protected int dwellingTime;
	protected int favoriteCarClass;

	/**
	 * Activity listener for this fragment
	 */
	protected ConnectionFragmentListener connectionFragmentListener;
	/**
	 * Created in onActivityCreated; it must exist before onStart, because setOrigin,
	 * setDestination and checkLocationPermission call into it.
	 */
	private PermissionHelper permissionHelper;

	/**
	 * Listener for communication between this fragment and the activity
	 * @see de.ixrolor.logic.IxroLorBaseFragment.IxroLorBaseListener
	 */
	public interface ConnectionFragmentListener
		extends IxroLorBaseListener {

		/**
		 * Asks the host activity to open the station monitor for the single valid point and the
		 * chosen time; searchConnections calls it when only one side holds a station ID.
		 */
		void getStationMonitorFromConnectionFragment(ConnectionFragment connectionPoint, ConnectionPoint destination,
			DateTime departOrArrivalTime);
	}

	/**
	 * Delete the stored states of this fragment
	 * @param context
	 *                The context to get preferences from
	 */
	public static void deletePreferences(Context context) {
		// Clears the same preferences file that saveCurrentStateToPreferences writes, so the next
		// fresh start begins with empty fields.
		BaseApp.getInstance().getPrefUtility().clearPreferences(PREFERENCES_NAME);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers this fragment with the hosting NavigationDrawerActivity as listener for both
		// child fragment classes; the cast means the host must be that activity type.
		super.onCreate(savedInstanceState);

		((NavigationDrawerActivity) getActivity()).addFragmentListener(HistoryForConnectionFragment.class.getName(), this);
		((NavigationDrawerActivity) getActivity()).addFragmentListener(FavoriteForConnectionFragment.class.getName(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.connection_fragment, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// mListener is supplied by the base class; the cast fails immediately with a message
			// naming the listener that lacks ConnectionFragmentListener.
			connectionFragmentListener = (ConnectionFragmentListener) mListener;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(mListener + " must implement " + ConnectionFragmentListener.class.getSimpleName());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Permission results are routed from onRequestPermissionsResult through this helper to the
		// listener built by createPermissionsListener.
		permissionHelper = new PermissionHelper(this, createPermissionsListener());

		// Show the help overlay screen.
		setHelpOverlayId(R.drawable.help_overlay_connection);

		// restore persistent stored state
		if (savedInstanceState != null) {
			// Points already set, for example by setConnection before the view existed, win over
			// the Bundle; the saved ones only fill nulls, and only if the saved region name equals
			// the current region's short name, ignoring case.
			if (region.getShortName().equalsIgnoreCase(savedInstanceState.getString(KEY_REGION))) {
				if (origin == null) {
					origin = savedInstanceState.getParcelable(KEY_ORIGIN);
				}
				if (destination == null) {
					destination = savedInstanceState.getParcelable(KEY_DESTINATION);
				}
			}
			else {
				// Not the same Region
				origin = null;
				destination = null;
				ptTransportFilter = null;
			}
			// The source is restored even when the region differs, so it can describe points that
			// were just discarded.
			source = SourceParam.valueOf(savedInstanceState.getString(KEY_SOURCE));
		}
		else {
			try {
				// Used only without saved instance state, so preferences supply the last session's
				// points after a full restart.
				SharedPreferences pref = getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
				if (pref.contains(PREF_REGION) && pref.getString(PREF_REGION, "").equalsIgnoreCase(region.getShortName())) {
					if (origin == null && pref.contains(PREF_ORIGIN)) {
						origin = BaseApp.getInstance().getPrefUtility().getObjectFromPreferences(PREFERENCES_NAME, PREF_ORIGIN,
							ConnectionPoint.class);
						// A stored point without a type is dropped because a search cannot use it.
						if (!origin.hasType()) {
							// otherwise we cannot search
							origin = null;
						}
					}
					if (destination == null && pref.contains(PREF_DESTINATION)) {
						destination = BaseApp.getInstance().getPrefUtility().getObjectFromPreferences(PREFERENCES_NAME,
							PREF_DESTINATION, ConnectionPoint.class);
						if (!destination.hasType()) {
							// otherwise we cannot search
							destination = null;
						}
					}
				}
				// The stored source is used only if nothing set one earlier; a missing entry falls
				// back to the string of UNKNOWN.
				if (source.equals(SourceParam.UNKNOWN)) {
					source = SourceParam.valueOf(pref.getString(PREF_SOURCE, SourceParam.UNKNOWN.toString()));
				}

				BasePreferencesUtility prefUtil = getApp().getPrefUtility();
				// Saved filters are reused only when the global "save_transport_filter" flag is on
				// and no filter is set yet; they come from the keys saveCurrentStateToPreferences
				// writes.
				if (TextUtils.isEmpty(ptTransportFilter) && prefUtil.getBooleanFromPreferences("save_transport_filter", false)) {
					ptTransportFilter = prefUtil.getStringFromPreferences("connection_pt_filter", null);
					ivTransportFilter = prefUtil.getStringFromPreferences("connection_iv_filter", null);
				}

			}
			catch(Exception e) {
				// Any failure while reading preferences is logged, and the fragment continues with
				// whatever was loaded up to that point.
				Log.e(LOG_TAG, "Failed to read preferences", e);
			}
		}
		// The child fragment manager nests the history pages inside this fragment rather than in
		// the activity.
		FragmentManager fragmentManager = getChildFragmentManager();
		pagerAdapter = new PagerAdapter(fragmentManager);
		ViewPager pager = (ViewPager) getView().findViewById(R.id.connection_pager);
		Log.v(LOG_TAG, "pager: existing adapter=" + pager.getAdapter());
		pager.setAdapter(pagerAdapter);
		// Converts 1 dp to pixels for the gap between pages, so on a screen with density 2.0 the
		// margin is 2 px.
		int marginWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
			getActivity().getResources().getDisplayMetrics());
		pager.setPageMargin(marginWidth);
		CirclePageIndicator pagerIndicator = (CirclePageIndicator) getView().findViewById(R.id.connection_page_indicator);
		pagerIndicator.setViewPager(pager);

		// setup location
		if (myLocation == null) {
			// MyLocation is built once per fragment instance; the anonymous subclass runs the base
			// handling first and then forwards every fix to onLocationChanged.
			LocationManager locationManager = (LocationManager) getApp().getSystemService(
				Context.LOCATION_SERVICE);
			myLocation = new MyLocation(locationManager) {
				@Override
				public void onMyLocationChanged(Location location) {
					super.onMyLocationChanged(location);
					ConnectionFragment.this.onLocationChanged(location);
				}
			};
		}

		// Clears any wait left over from an earlier view, so a late fix does not start a search on
		// its own.
		searchConnectionOnLocationChanged = false;

		// Binds the two text fields, which setOrigin and setDestination need before onStart
		// reapplies the state.
		prepareControls();
	}

	/**
	 * Maps permission results back to the fields: a denied general request clears current-location
	 * points, and an origin or destination request takes effect only if it was granted and
	 * listening could be enabled, otherwise the field stays empty because setCurrentLocationAs…
	 * already cleared it.
	 */
	protected PermissionHelper.OnPermissionsListener createPermissionsListener() {
		PermissionHelper.OnPermissionsListener permissionsListener = new PermissionHelper.OnPermissionsListener() {
			@Override
			public void onRequestPermissionsResult(int requestCode, boolean permissionGranted) {
				switch (requestCode) {
					case REQUEST_LOCATION_PERMISSION:
						if (!permissionGranted) {
							if (origin.isCurrentLocation()) setOrigin(null);
							if (destination.isCurrentLocation()) setDestination(null);
						}
						break;
					case REQUEST_LOCATION_PERMISSION_FOR_ORIGIN:
						if (permissionGranted && myLocation.enableListening()) {
							setOrigin(new ConnectionPoint(true));
							setSource(SourceParam.DIRECT);
						}
						break;
					case REQUEST_LOCATION_PERMISSION_FOR_DESTINATION:
						if (permissionGranted && myLocation.enableListening()) {
							setDestination(new ConnectionPoint(true));
							setSource(SourceParam.DIRECT);
						}
						break;
				}
			}
		};
		return permissionsListener;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Hands the raw results to the helper, which reports them to the listener as a request
		// code and a single granted flag.
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onStart() {
		// Reapplies the stored state to the views; current-location points go through the
		// permission path again instead of being set directly, and the filter setters replace null
		// filters with region defaults.
		super.onStart();

		// set the values which may be set until now
		if (origin != null && origin.isCurrentLocation()) {
			setCurrentLocationAsOrigin();
		}
		else {
			setOrigin(origin);
		}
		if (destination != null && destination.isCurrentLocation()) {
			setCurrentLocationAsDestination();
		}
		else {
			setDestination(destination);
		}
		setDateTime(connectionTime);
		setTransportFilter(ptTransportFilter);
		setIvTransportFilter(ivTransportFilter);

		// Runs last, after the fields are filled: with permission granted it starts listening, and
		// without it any current-location point is cleared.
		checkLocationPermission();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Stops everything that could call back after the fragment stops: the region download,
		// location updates, the text field searches and the spinner; clearing the wait flag stops
		// a late fix from starting a search.
		if (mServerTask != null) {
			mServerTask.cancel(true);
			mServerTask = null;
		}

		myLocation.disableListening();
		originTextView.cancelSearch();
		destinationTextView.cancelSearch();
		finishWaiting();
		searchConnectionOnLocationChanged = false;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saves before the drop-downs are dismissed, so the points as they stand when the fragment
		// pauses are the ones written to preferences.
		saveCurrentStateToPreferences();

		originTextView.dismissDropDown();
		destinationTextView.dismissDropDown();

		// Drops a pending destination permission request when the fragment pauses.
		permissionHelper.cancel(REQUEST_LOCATION_PERMISSION_FOR_DESTINATION);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Gives focus to a field that holds typed text not yet resolved to a valid point, origin
		// first; if neither does, both fields lose focus.
		if (origin.isValid() == false && !TextUtils.isEmpty(origin.getName())) {
			originTextView.requestFocus();
		}
		else if (destination.isValid() == false && !TextUtils.isEmpty(destination.getName())) {
			destinationTextView.requestFocus();
		}
		else {
			originTextView.clearFocus();
			destinationTextView.clearFocus();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Null points are left out, so onActivityCreated reads null for them and keeps whatever
		// was set.
		if (origin != null) {
			outState.putParcelable(KEY_ORIGIN, origin);
		}
		if (destination != null) {
			outState.putParcelable(KEY_DESTINATION, destination);
		}
		// The region name is stored so the restore step can tell whether the saved points still
		// apply.
		outState.putString(KEY_SOURCE, source.name());
		if (region != null) {
			outState.putString(KEY_REGION, region.getShortName());
		}
	}

	@Override
	public void onActivityResultNotHandledByListener(int requestCode, int resultCode, Intent data) {
		// Handles results the base listener did not consume; the three location codes retry the
		// current-location setup after the user returns from the location settings.
		switch(requestCode) {
			case REQUEST_ENABLE_LOCATION_AS_ORIGIN:
				setCurrentLocationAsOrigin();
				break;
			case REQUEST_ENABLE_LOCATION_AS_DESTINATION:
				setCurrentLocationAsDestination();
				break;
			case REQUEST_ENABLE_LOCATION_SERVICE:
				checkCurrentPositionForOriginOrDestination();
				break;
			case REQUEST_CONNECTION_TIME: {
				if (resultCode == Activity.RESULT_OK && data != null) {
					// A missing or 0 "date" extra means no time: 0 becomes a null connectionTime,
					// while any other value is read as epoch milliseconds.
					long milliseconds = data.getLongExtra("date", 0l);
					setDateTime(milliseconds == 0l ? null : new DateTime(milliseconds));
					String mode = data.getStringExtra("mode");
					if (mode != null) {
						setMode(mode);
					}
				}
				break;
			}
			case REQUEST_CONNECTION_SETTINGS: {
				if (resultCode == Activity.RESULT_OK && data != null) {
					// Missing extras give null filters, which the setters then replace with region
					// defaults.
					setTransportFilter(data.getStringExtra("transportType"));
					setIvTransportFilter(data.getStringExtra("ivTransportType"));
				}
				break;
			}
			// The map activity reports which field to fill through its result code; any other
			// result code leaves both fields unchanged.
			case REQUEST_SELECT_PLACE:
				if (resultCode == SearchMapActivity.RESULT_ORIGIN) {
					ConnectionPoint startpoint = data
						.getParcelableExtra("station");
					setOrigin(startpoint);
					setSource(SourceParam.MAP);
					updateHistory(startpoint);
				}
				else if (resultCode == SearchMapActivity.RESULT_DESTINATION) {
					ConnectionPoint endpoint = data
						.getParcelableExtra("station");
					setDestination(endpoint);
					setSource(SourceParam.MAP);
					updateHistory(endpoint);
				}
				break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// clear pager adapter
		ViewPager pager = (ViewPager) getView().findViewById(R.id.connection_pager);
		// Detaches the adapter from the pager before the view goes away.
		pager.setAdapter(null);

		// Resetting the points and the filter makes the next onActivityCreated load them again
		// from the Bundle or preferences.
		origin = null;
		destination = null;
		ptTransportFilter = null;
	}

	@Override
	public String getTitle() {
		return getString(R.string.id_2677);
	}

	@Override
	public String getPiwikTyp() {
		return "Conection";
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.menu_connection, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// The map menu item opens the map with a null flag, so neither field is singled out.
		if (item.getItemId() == R.id.menu_near_stations) {
			onShowMap(null);
			handled = true;
		}
		else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Sets up both autocomplete fields with the same three default drop-down entries (map,
	 * shortcuts, current location), their listeners and keyboard handling, then wires the swap,
	 * settings and search buttons.
	 */
	protected void prepareControls() {
		// Origin
		SearchFromMap searchFromMap = new SearchFromMap();
		searchFromMap.setName(getString(R.string.id_3410));

		SearchFromShortcuts searchFromShortCuts = new SearchFromShortcuts();
		searchFromShortCuts.setName(getString(R.string.search_from_favorites));

		SearchFromGeo myLocation = new SearchFromGeo();
		// This local myLocation is the drop-down entry for the current position, not the
		// MyLocation field.
		myLocation.setName(getString(R.string.id_2657));

		originTextView = (LocationSearchAutoCompleteTextView) getView()
			.findViewById(R.id.connection_origin);
		originTextView.setRegion(region.getShortName());
		originTextView.addDefaulItem(searchFromMap);
		originTextView.addDefaulItem(searchFromShortCuts);
		originTextView.addDefaulItem(myLocation);
		originTextView.enableMyLocation(true);
		// Search start and stop drive the action bar spinner; onStopSearch checks isAdded because
		// it can arrive after the fragment is detached.
		originTextView.setOnSearchListener(new LocationSearchAutoCompleteTextView.OnSearchListener() {

			@Override
			public void onStopSearch() {
				if (isAdded()) {
					getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
				}
			}

			@Override
			public void onStartSearch() {
				getActionBarActivity().setSupportProgressBarIndeterminateVisibility(true);
			}

			// A picked suggestion becomes the origin with source DIRECT and is added to history;
			// focus then moves to the destination only if that field holds unresolved typed text.
			@Override
			public void onItemSelected(ConnectionPoint item) {
				setOrigin(item);
				setSource(SourceParam.DIRECT);
				updateHistory(item);

				// give focus to the destination text view if no destination is
				// set or not a valid station
				if (destination.isValid() == false && !TextUtils.isEmpty(destination.getName())) {
					destinationTextView.requestFocus();
				}
			}

			// Any edit drops the resolved origin for an empty point, so a stale station is never
			// searched, restores the default hint and cancels a pending wait for a position.
			@Override
			public void onTextChanged(CharSequence text) {
				Log.v(LOG_TAG, "onOriginTextChanged");
				origin = new ConnectionPoint();
				originTextView.setHint(defaultHintForOriginAndDestination);
				searchConnectionOnLocationChanged = false;
			}

			@Override
			public void onRestError(ServerRequest request) {
				ConnectionFragment.this.onRestError(request);
			}

			@Override
			public void onSelectFromMap() {
				onShowMap(true);
			}

			@Override
			public void onSelectFromShortcuts() {
				onShowShortcuts(true);
			}

			@Override
			public void onCurrentLocationSelected() {
				setCurrentLocationAsOrigin();
			}
		});
		// Touching the drop-down hides the soft keyboard; returning false lets the touch still
		// reach the list.
		originTextView.setDropDownOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(originTextView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		// Destination
		destinationTextView = (LocationSearchAutoCompleteTextView) getView().findViewById(
			R.id.connection_destination);
		destinationTextView.setRegion(region.getShortName());
		destinationTextView.addDefaulItem(searchFromMap);
		destinationTextView.addDefaulItem(searchFromShortCuts);
		destinationTextView.addDefaulItem(myLocation);
		destinationTextView.enableMyLocation(true);
		// The destination listener mirrors the origin one with the roles swapped, including the
		// focus hand-off back to an unresolved origin.
		destinationTextView.setOnSearchListener(new LocationSearchAutoCompleteTextView.OnSearchListener() {

			@Override
			public void onStopSearch() {
				if (isAdded()) {
					getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
				}
			}

			@Override
			public void onStartSearch() {
				getActionBarActivity().setSupportProgressBarIndeterminateVisibility(true);
			}

			@Override
			public void onItemSelected(ConnectionPoint item) {
				setDestination(item);
				setSource(SourceParam.DIRECT);
				updateHistory(item);

				// give focus to the origin text view if no origin is set or not
				// a valid station
				if (origin.isValid() == false && !TextUtils.isEmpty(origin.getName())) {
					originTextView.requestFocus();
				}
			}

			@Override
			public void onTextChanged(CharSequence text) {
				Log.v(LOG_TAG, "onDestinationTextChanged");
				destination = new ConnectionPoint();
				destinationTextView.setHint(defaultHintForOriginAndDestination);
				searchConnectionOnLocationChanged = false;
			}

			@Override
			public void onRestError(ServerRequest request) {
				ConnectionFragment.this.onRestError(request);
			}

			@Override
			public void onSelectFromMap() {
				onShowMap(false);
			}

			@Override
			public void onSelectFromShortcuts() {
				onShowShortcuts(false);
			}

			@Override
			public void onCurrentLocationSelected() {
				setCurrentLocationAsDestination();
			}
		});
		destinationTextView.setDropDownOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(destinationTextView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		// Both fields start with the default hint; setOrigin and setDestination switch to the
		// location hint for current-location points.
		defaultHintForOriginAndDestination = R.string.id_3409;
		originTextView.setHint(defaultHintForOriginAndDestination);
		destinationTextView.setHint(defaultHintForOriginAndDestination);

		// Swap origin and destination
		getView().findViewById(R.id.connection_swap_origin_destination).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					swapOriginAndDestination();
				}
			});

		// Get Connection details
		getView().findViewById(R.id.connection_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSettings();
			}
		});

		// Search connections
		getView().findViewById(R.id.connection_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchConnections();
			}
		});

	}

	/**
	 * Set current location as origin
	 */
	protected void setCurrentLocationAsOrigin() {
		// When attached, the field is cleared first and the point is set only after the permission
		// result arrives; when detached, a current-location point is stored directly, and
		// setOrigin only keeps it until onStart applies it.
		if (isAdded()) {
			setOrigin(null);
			requestLocationPermission(REQUEST_LOCATION_PERMISSION_FOR_ORIGIN);
		}
		else {
			this.origin = new ConnectionPoint(true);
			setOrigin(origin);
			setSource(SourceParam.DIRECT);
		}
	}

	/**
	 * Set current location as destination
	 */
	protected void setCurrentLocationAsDestination() {
		// Same flow as setCurrentLocationAsOrigin, but the detached branch leaves the source
		// unchanged.
		if (isAdded()) {
			setDestination(null);
			requestLocationPermission(REQUEST_LOCATION_PERMISSION_FOR_DESTINATION);
		}
		else {
			this.destination = new ConnectionPoint(true);
			setDestination(destination);
		}
	}

	/**
	 * Check if "currentLocation" is set for origin or destination and retry to
	 * enable location service. If location service is not available set origin
	 * or destination to null.
	 */
	protected void checkCurrentPositionForOriginOrDestination() {
		// If listening still cannot be enabled after returning from the location settings, any
		// field set to the current location is cleared.
		if (myLocation.enableListening() == false) {
			if (origin.isCurrentLocation()) {
				setOrigin(null);
			}
			if (destination.isCurrentLocation()) {
				setDestination(null);
			}
		}
	}

	/**
	 * Swap origin and destination. This method should called by listener from
	 * the GUI elements.
	 */
	protected void swapOriginAndDestination() {
		// The origin is cloned before setOrigin replaces the field, so the old origin survives to
		// become the destination.
		ConnectionPoint tmp = origin.clone();
		setOrigin(destination);
		setDestination(tmp);
	}

	protected void showDateTimeDialog() {

		// The date dialog gets the current mode and the time in milliseconds, with 0 for none; its
		// result comes back under REQUEST_CONNECTION_TIME through the target fragment.
		ConnectionDateDialog connectionDateFragment = new ConnectionDateDialog();
		Bundle b = new Bundle();
		b.putString("mode", connectionMode);
		b.putLong("date", connectionTime == null?0:connectionTime.getMillis());
		connectionDateFragment.setArguments(b);
		connectionDateFragment.show(getChildFragmentManager(),
			connectionDateFragment.getClass().getName());
		connectionDateFragment.setTargetFragment(this, REQUEST_CONNECTION_TIME);
	}

	protected void getSettings() {
		// Only non-null filters are sent; the activity class is resolved through getClassFor, and
		// the result returns as REQUEST_CONNECTION_SETTINGS.
		Intent intent = new Intent().setClass(getActivity(), getApp().getClassFor(ConnectionSettings.class));
		if (ptTransportFilter != null) {
			intent.putExtra("transportType", ptTransportFilter);
		}
		if (ivTransportFilter != null) {
			intent.putExtra("ivTransportType", ivTransportFilter);
		}
		intent.putExtra("transportTypeSource", ConnectionSettings.TRANSPORT_FILTER_SOURCE.CONNECTION);
		startActivityForResult(intent, REQUEST_CONNECTION_SETTINGS);
	}

	protected void searchConnections() {
		// Clears any earlier wait first, so only the path below can set the flag again.
		searchConnectionOnLocationChanged = false;

		// validate origin and destination
		if (!origin.isValid() && !destination.isValid()) {
			new CustomDialogBuilder(getActivity(), getString(R.string.id_2659)) {
				@Override
				protected void buttonDismissed() {
					originTextView.requestFocus();
				};
			}.showDialog();
		}
		else {
			// ask the user to use stationsmonitor if only one of origin or
			// destination set
			ServerModulesUtils serverModuleutils = new ServerModulesUtils(region.getModules());
			// The station monitor is offered only if the region has that module and exactly one
			// side is valid with a point of type ID; accepting hands that point and the time to
			// the activity listener, declining puts focus on the empty field.
			if (serverModuleutils.hasModule(ServerModules.ModuleType.STATIONMONITOR)) {
				if (!origin.isValid()
					&& destination.isValid()
					&& destination.getType().equals(ConnectionPoint.CONNECTION_POINT_TYPE.ID)) {
					AlertDialog dialog = new AlertDialog.Builder(getActionBarActivity(),
						R.style.LMPickerStyle).create();
					dialog.setMessage(getString(R.string.id_3117, getString(R.string.id_3123),
						destination.getName()));
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.id_3115),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								connectionFragmentListener.getStationMonitorFromConnectionFragment(ConnectionFragment.this,
									destination, connectionTime);
							}
						});
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.id_3116),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								originTextView.requestFocus();
							}
						});
					dialog.show();
					return;
				}
				else if (!destination.isValid()
					&& origin.isValid()
					&& origin.getType().equals(ConnectionPoint.CONNECTION_POINT_TYPE.ID)) {
					AlertDialog dialog = new AlertDialog.Builder(getActionBarActivity(),
						R.style.LMPickerStyle).create();
					dialog.setMessage(getString(R.string.id_3117, getString(R.string.id_3124),
						origin.getName()));
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.id_3115),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								connectionFragmentListener.getStationMonitorFromConnectionFragment(ConnectionFragment.this,
									origin, connectionTime);
							}
						});
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.id_3116),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								destinationTextView.requestFocus();
							}
						});
					dialog.show();
					return;
				}
			}

			// show error message that origin or destination is unknown
			if (!origin.isValid()) {
				// Reached when the monitor was not offered; an invalid origin is reported before
				// an invalid destination.
				new CustomDialogBuilder(getActivity(), getString(R.string.id_2659)).showDialog();
			}
			else if (!destination.isValid()) {
				new CustomDialogBuilder(getActivity(), getString(R.string.id_2660)).showDialog();
			}
			else {
				// check if origin and destination are same
				if (origin.isCurrentLocation()) {
					// Both sides on the current location counts as the same place; a
					// current-location origin with a named destination skips the name comparison.
					if (destination.isCurrentLocation()) {
						// origin and destination both are current position
						new CustomDialogBuilder(getActivity(), getString(R.string.id_3104))
							.showDialog();
						return;
					}
				}
				else {
					// Names are compared ignoring case, so "Main St" as origin and "main st" as
					// destination are rejected as the same place.
					if (origin.getName().equalsIgnoreCase(destination.getName())) {
						// origin and destination both are same.
						new CustomDialogBuilder(getActivity(), getString(R.string.id_3104))
							.showDialog();
						return;
					}
				}

				// check if one of origin or destination is in current location
				// mode
				// if true we wait for some time to get a currentLocation
				if (origin.isCurrentLocation() || destination.isCurrentLocation()) {
					// try to get current location with 1 minute max age and 250
					// meter
					// accuracy
					Location location = myLocation.getCurrentLocation(MAX_GEO_AGE,
						MIN_GEO_ACCURACY, GET_CUERRENT_LOCATION_TIMEOUT);
					// A fix found within the age, accuracy and timeout limits replaces each
					// current-location point with one carrying its coordinates; with no fix the
					// flag is set and the spinner shown, and onLocationChanged calls this method
					// again.
					if (location != null) {
						if (origin.isCurrentLocation()) {
							origin = new ConnectionPoint(true, location.getLatitude(),
								location.getLongitude());
						}
						if (destination.isCurrentLocation()) {
							destination = new ConnectionPoint(true, location.getLatitude(),
								location.getLongitude());
						}
					}
					else {
						// if no location found we start the process and wait
						// for
						// location
						searchConnectionOnLocationChanged = true;
						startWaiting();
					}
				}
				// Opens the connection list only when no wait was started; the date goes out as 0
				// when no time is set, and the origin/destination pair is recorded in history just
				// before the activity starts.
				if (!searchConnectionOnLocationChanged) {
					// open connection list
					Intent intent = new Intent().setClass(getActivity(), getApp().getClassFor(ConnectionList.class));
					intent.putExtra("transportType", ptTransportFilter);
					intent.putExtra("ivTransportType", ivTransportFilter);
					intent.putExtra("returnJourney", returnJourney);
					intent.putExtra("dwellingTime", dwellingTime);
					intent.putExtra("mode", connectionMode);
					intent.putExtra("date", connectionTime == null?0:connectionTime.getMillis());
					intent.putExtra("origin", origin);
					intent.putExtra("destination", destination);
					intent.putExtra("favoriteCarClass", favoriteCarClass);
					intent.putExtra("source", source.name());
					updateHistory(origin, destination);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Opens the map directly when the region has a search module and POI categories; otherwise it
	 * first downloads the region configuration.
	 */
	public void onShowMap(Boolean inputFrom) {
		ServerModules.ServerModule serverModule = this.region.getModules().getModule(
			ServerModules.ModuleType.SEARCH);
		if (serverModule == null || region.getPoiContainer() == null
			|| region.getPoiContainer().getPoiCategories() == null) {
			// we have currently no possibility to get the search service URLs,
			// load the region if not loaded before
			if (mServerTask != null) {
				mServerTask.cancel(true);
			}
			// Fetches and parses the region config in the background; onPostExecute installs the
			// new region and opens the map only if the request succeeded and the parsed region has
			// a search module.
			mServerTask = new ServerTask(getActivity()) {

				private Region newRegion = null;

				@Override
				protected Void doInBackground(Void... params) {
					serverRequest = BaseApp
						.getInstance()
						.rest()
						.base()
						.getRegionConfig(ConnectionFragment.this.region.getId(), null,
							null);
					Log.e(this.getClass().getName(), serverRequest.getUrl());
					if (serverRequest.isSuccesfullRequest()) {
						try {
							newRegion = RegionJSONParser.getRegion(new JSONObject(serverRequest
								.getResponse()));
						}
						catch (JSONException e) {
							Log.e("ServerTask", "Failed to update the region");
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// A failed request shows the REST error text; a parse failure leaves newRegion
					// null and falls through to the unknown error dialog.
					if (!serverRequest.isSuccesfullRequest()) {
						String errorString = ConnectionFragment.this.rest().getErrorMessage(
							appContext, serverRequest);
						new CustomDialogBuilder(ConnectionFragment.this.getActivity(),
							errorString).showDialog();
					}
					else if (newRegion != null
						&& newRegion.getModules().getModule(ServerModules.ModuleType.SEARCH) != null) {
						getApp().setRegion(newRegion);
						startMapActivity();
					}
					else {
						String errorString = getString(R.string.message_unknown_error);
						new CustomDialogBuilder(ConnectionFragment.this.getActivity(), errorString)
							.showDialog();
					}
				}

			};
			mServerTask.execute();
		}
		else {
			startMapActivity();
		}
	}

	/**
	 * The map is told it was called from the connection screen, and its choice returns under
	 * REQUEST_SELECT_PLACE; the pending transition of 0, 0 turns off the switch animation.
	 */
	protected void startMapActivity() {
		Intent intent = new Intent().setClass(getActionBarActivity().getApplicationContext(), getApp().getClassFor(SearchMapActivity.class));
		intent.putExtra("callOrigin",
			BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.CONNECTION);
		startActivityForResult(intent, REQUEST_SELECT_PLACE);
		getActivity().overridePendingTransition(0, 0);
	}

	public void onShowShortcuts(Boolean inputFrom) {
	}

	/**
	 * Null becomes an empty point; the view is updated only when attached and bound, otherwise the
	 * point is just stored for onStart. A named but invalid point keeps its text, a
	 * current-location point is replaced by a fresh one with empty text and the location hint, and
	 * any other point shows its name.
	 */
	public void setOrigin(ConnectionPoint origin) {
		if (origin == null) {
			origin = new ConnectionPoint();
		}
		this.origin = origin;
		if (isAdded() && originTextView != null) {
			if (!origin.isCurrentLocation()) {
				// Choosing anything other than the current location drops a pending origin
				// permission request.
				permissionHelper.cancel(REQUEST_LOCATION_PERMISSION_FOR_ORIGIN);
			}
			if (this.origin.isValid() == false && !TextUtils.isEmpty(this.origin.getName())) {
				originTextView.setInitialText(this.origin.getName(), false);
			}
			else if (this.origin.isCurrentLocation()) {
				// Replacing the point drops any coordinates it held, so searchConnections has to
				// fetch a new fix.
				this.origin = new ConnectionPoint(true);
				originTextView.setInitialText("");
				originTextView.setHint(R.string.id_2657);
			}
			else {
				originTextView.setInitialText(this.origin.getName());
				originTextView.setHint(defaultHintForOriginAndDestination);
			}
			// Any new origin ends a pending wait for a position and hides the spinner.
			searchConnectionOnLocationChanged = false;
			finishWaiting();
		}
	}

	/**
	 * Same rules as setOrigin, applied to the destination field and its permission request code.
	 */
	public void setDestination(ConnectionPoint destination) {
		if (destination == null) {
			destination = new ConnectionPoint();
		}
		this.destination = destination;
		if (isAdded() && destinationTextView != null) {
			if (!destination.isCurrentLocation()) {
				permissionHelper.cancel(REQUEST_LOCATION_PERMISSION_FOR_DESTINATION);
			}
			if (this.destination.isValid() == false
				&& !TextUtils.isEmpty(this.destination.getName())) {
				destinationTextView.setInitialText(this.destination.getName(), false);
			}
			else if (this.destination.isCurrentLocation()) {
				this.destination = new ConnectionPoint(true);
				destinationTextView.setInitialText("");
				destinationTextView.setHint(R.string.id_2657);
			}
			else {
				destinationTextView.setInitialText(this.destination.getName());
				destinationTextView.setHint(defaultHintForOriginAndDestination);
			}
			searchConnectionOnLocationChanged = false;
			finishWaiting();
		}
	}

	public void setSource(SourceParam source) {
		this.source = source;
	}

	/**
	 * The mode is assigned directly, and a null time clears the chosen time.
	 */
	public void setConnection(ConnectionPoint origin, ConnectionPoint destination,
	                          DateTime time, String mode, SourceParam source) {
		this.connectionMode = mode;
		setOrigin(origin);
		setDestination(destination);
		setSource(source);
		setDateTime(time);
	}

	/**
	 * Acts only while searchConnections is waiting: the spinner stops, a fix reruns the search,
	 * and a null fix shows an error dialog.
	 */
	protected void onLocationChanged(Location location) {
		if (searchConnectionOnLocationChanged) {
			// stop the progress spinner
			finishWaiting();
			if (location != null) {
				// if location is found search connections
				searchConnections();
			}
			else {
				// if no location found do nothing but show a dialog with an
				// error message
				new CustomDialogBuilder(getActivity(), getString(R.string.id_2664)).showDialog();
			}
		}
	}

	/**
	 * Each call builds its own history helper and stores the point with the current time as a
	 * single-point shortcut.
	 */
	protected void updateHistory(ConnectionPoint connectionPoint) {
		ShortCut shortcut = new ShortCut(null, connectionPoint, System.currentTimeMillis());
		HistoryDBHelper historyDBHelper = new HistoryDBHelper(this.getApp().getApplicationContext());
		historyDBHelper.addEntryToHistory(shortcut);
	}

	/**
	 * Stores the origin/destination pair as one history entry; an IllegalArgumentException from
	 * building or storing it is logged and does not stop the caller.
	 */
	private void updateHistory(ConnectionPoint originPoint, ConnectionPoint destinationPoint) {
		try {
			ShortCut shortcut = new ShortCut(null, originPoint, destinationPoint, System.currentTimeMillis());
			HistoryDBHelper historyDBHelper = new HistoryDBHelper(this.getApp().getApplicationContext());
			historyDBHelper.addEntryToHistory(shortcut);
		}
		catch(IllegalArgumentException ex) {
			Log.e(LOG_TAG, "Failed to add entry to history", ex);
		}
	}

	/**
	 * 0 means no time; any other value is treated as epoch milliseconds.
	 */
	public void setDateTime(long milliseconds) {
		DateTime date = milliseconds == 0l ? null : new DateTime(milliseconds);
		setDateTime(date);
	}

	public void setDateTime(DateTime date) {
		connectionTime = date;
	}

	public void setMode(String mode) {
		this.connectionMode = mode;
	}

	/**
	 * A null filter is replaced by a region default: the older transport logic supplies it when
	 * the region has no connection type container, otherwise the container's default mask does.
	 */
	public void setTransportFilter(String filter) {
		ptTransportFilter = filter;

		ServerModules modules = getApp().getRegion().getModules();
		ServerModulesUtils serverModulesUtils = new ServerModulesUtils(modules);
		TransportTypeContainer transportContainer = serverModulesUtils.getConnectionsTypeContainer();
		if (transportContainer == null) {
			// Use old transport type logic
			OldTransportType transport = new OldTransportType(getActivity(), filter, this.region);
			if (ptTransportFilter == null) {
				ptTransportFilter = transport.getTransportFilter();
			}
		}
		else {
			if (ptTransportFilter == null) {
				ptTransportFilter = transportContainer.getDefaultMask();
			}
		}

		updateTransportFilterTextView();
	}

	/**
	 * A null filter takes the default mask only if the region has an individual transport
	 * container; otherwise it stays null.
	 */
	public void setIvTransportFilter(String filter) {
		this.ivTransportFilter = filter;

		if (this.ivTransportFilter == null) {
			ServerModules modules = getApp().getRegion().getModules();
			ServerModulesUtils serverModulesUtils = new ServerModulesUtils(modules);
			TransportTypeContainer transportContainer = serverModulesUtils.getConnectionsIvTypeContainer();
			if (transportContainer != null) {
				this.ivTransportFilter = transportContainer.getDefaultMask();
			}
		}

		updateTransportFilterTextView();
	}

	/**
	 * Returns early while detached; otherwise it builds the display text from both containers and
	 * the current filters.
	 */
	protected void updateTransportFilterTextView() {
		if (!isAdded()) {
			return;
		}

		ServerModules modules = getApp().getRegion().getModules();
		ServerModulesUtils serverModulesUtils = new ServerModulesUtils(modules);
		TransportTypeContainer ptTransportContainer = serverModulesUtils.getConnectionsTypeContainer();
		TransportTypeContainer ivTransportContainer = serverModulesUtils.getConnectionsIvTypeContainer();
		TransportTypeUIHelper ttuh = new TransportTypeUIHelper(getActivity());
		ttuh.getDisplayString(ptTransportContainer, ptTransportFilter,
			ivTransportContainer, ivTransportFilter);
	}

	/**
	 * Errors are shown only while attached, and the spinner is stopped first so it does not keep
	 * running behind the dialog.
	 */
	protected void onRestError(ServerRequest serverRequest) {
		if (isAdded()) {
			getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
			String errorString = rest().getErrorMessage(getActivity(), serverRequest);
			new CustomDialogBuilder(getActivity(), errorString).showDialog();
		}
	}

	/**
	 * Save the current origin, destination and source to the preferences
	 */
	protected void saveCurrentStateToPreferences() {
		// Points, region name and source go into one editor and a single commit; the filters are
		// written separately under the keys the fresh-start restore reads.
		SharedPreferences pref = getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		BaseApp.getInstance().getPrefUtility().writeObjectToPreferences(editor, PREF_ORIGIN, origin);
		BaseApp.getInstance().getPrefUtility().writeObjectToPreferences(editor, PREF_DESTINATION, destination);
		editor.putString(PREF_REGION, region.getShortName());
		editor.putString(PREF_SOURCE, source.name());
		editor.commit();

		BasePreferencesUtility prefUtil = getApp().getPrefUtility();
		prefUtil.writeStringToPreferences("connection_pt_filter", ptTransportFilter);
		prefUtil.writeStringToPreferences("connection_iv_filter", ivTransportFilter);
	}

	/**
	 * Both spinner helpers use the action bar activity, so they expect the fragment to be
	 * attached.
	 */
	protected void startWaiting() {
		getActionBarActivity().setSupportProgressBarIndeterminateVisibility(true);
	}

	protected void finishWaiting() {
		getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Empty child fragment callbacks; onActivityResult always returns false.
	 */
	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState){}

	@Override
	public void onDestroyView(BaseFragment fragment){}

	@Override
	public void userInput(BaseFragment fragment){}

	@Override
	public void onResume(BaseFragment fragment){}

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data){
		return false;
	}

	/**
	 * Every station, address or POI picked from favorites or history goes through the same chooser
	 * dialog.
	 */
	@Override
	public void onStationSelectedFromFavorites(ConnectionPoint point, View v){
		askForOriginOrDestination(point, v);

	}

	/**
	 * Lets the user apply the point as origin or destination, each with source DIRECT and a
	 * history entry; on API 11 and later the dialog window's y value is set from the tapped view's
	 * Y position.
	 */
	@SuppressLint("NewApi")
	private void askForOriginOrDestination(final ConnectionPoint point, final View v){
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.ask_origin_or_destination, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle)
			.setView(layout).setCancelable(true);

		final AlertDialog alertDialog = builder.create();

		layout.findViewById(R.id.set_origin).setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v){
				setOrigin(point);
				setSource(SourceParam.DIRECT);
				updateHistory(point);
				alertDialog.dismiss();
			}
		});
		layout.findViewById(R.id.set_destination).setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v){
				setDestination(point);
				setSource(SourceParam.DIRECT);
				updateHistory(point);
				alertDialog.dismiss();
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			WindowManager.LayoutParams wlpm = alertDialog.getWindow().getAttributes();
			wlpm.y = (int) v.getY();
		}

		alertDialog.show();
	}

	/**
	 * Keeps the current time and mode, marks the source as FAVORITE and records the pair in
	 * history.
	 */
	@Override
	public void onConnectionSelectedFromFavorites(ConnectionPoint origin, ConnectionPoint destination){
		setConnection(origin, destination, connectionTime, connectionMode, SourceParam.FAVORITE);
		updateHistory(origin, destination);
	}

	@Override
	public void onTicketSelectedFromFavorites(String buyLink){

	}

	@Override
	public void onStationSelectedFromHistory(ConnectionPoint station, View view){
		askForOriginOrDestination(station, view);
	}

	/**
	 * Same as the favorites case, but with source HISTORY.
	 */
	@Override
	public void onConnectionSelectedFromHistory(ConnectionPoint origin, ConnectionPoint destination){
		setConnection(origin, destination, connectionTime, connectionMode, SourceParam.HISTORY);
		updateHistory(origin, destination);
	}

	@Override
	public void onAddressSelectedFromFavorites(ConnectionPoint point, View v){
		askForOriginOrDestination(point, v);
	}

	@Override
	public void onAddressSelectedFromHistory(ConnectionPoint point, View v){
		askForOriginOrDestination(point, v);
	}

	@Override
	public void onTicketSelectedFromHistory(String buyLink){

	}

	@Override
	public void onPOISelectedFromFavorites(ConnectionPoint point, View v){
		askForOriginOrDestination(point, v);
	}

	@Override
	public void onPOISelectedFromHistory(ConnectionPoint point, View v){
		askForOriginOrDestination(point, v);
	}

	/**
	 * With the permission granted, location listening starts; without it, any current-location
	 * point is cleared because it could never be resolved.
	 */
	protected void checkLocationPermission(){
		if (permissionHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			myLocation.enableListening();
		}
		else {
			if (origin.isCurrentLocation()) setOrigin(null);
			if (destination.isCurrentLocation()) setDestination(null);
		}
	}

	/**
	 * The rationale text is shown on the main layout view, and the request code comes back to
	 * createPermissionsListener.
	 */
	protected void requestLocationPermission(int permissionRequestCode){
		String permissionRationaleMessage = getString(R.string.id_3746);
		View viewToAttachToSnackBar = getView().findViewById(R.id.main_layout);
		permissionHelper.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, permissionRationaleMessage, viewToAttachToSnackBar, permissionRequestCode);
	}

	/**
	 * Fragment pager adapter for fragments loaded in the pager
	 */
	private class PagerAdapter extends FragmentPagerAdapter {

		/**
		 * Builds pages from PAGER_FRAGMENTS by position; each page gets its own class name in a
		 * one-element "FragmentIdentifier" list.
		 */
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Log.i(LOG_TAG, String.valueOf(position));
			// Creates a new fragment instance from its class name, so every page class needs a
			// public no-argument constructor.
			Fragment fragment = Fragment.instantiate(getActivity(), PAGER_FRAGMENTS[position]);
			Bundle b = new Bundle();
			ArrayList<String> list = new ArrayList<String>();
			list.add(fragment.getClass().getName());
			b.putStringArrayList("FragmentIdentifier", list);
			fragment.setArguments(b);
			return fragment;
		}

		@Override
		public int getCount() {
			// The page count always matches the array, so a position passed to getItem stays
			// inside its bounds.
			return PAGER_FRAGMENTS.length;
		}

	}
}
