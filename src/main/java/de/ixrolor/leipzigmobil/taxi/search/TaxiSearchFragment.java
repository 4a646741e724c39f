/*
 * Drives a taxi order screen: the user picks a pickup point, a destination, a start date and time,
 * optional equipment, a name and a phone number, asks the server for a price and pickup time, then
 * books the ride. onCreateView inflates the layout. onActivityCreated restores the two points from
 * saved state or shared preferences, wires the listeners, creates the location helper and loads
 * the taxi data. onStart shows the points again and checks the location permission.
 * searchConnection validates the input, fills in current-location coordinates or waits for a fix,
 * runs TaxiSearchTask, shows the result and arms the book button. bookButtonClicked and
 * goToTaxiBookMapFragment then send the booking. Edits to the addresses, time, equipment, name or
 * phone call resetPriceAndTime and buttonNotClickabled, so a booking needs a fresh search.
 */
package de.ixrolor.leipzigmobil.taxi.search;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.PermissionHelper;
import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.shortcut.BaseShortCut;
import de.ixrolor.baselib.logic.objects.shortcut.GeoShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.PoiShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.StationShortCutData;
import de.ixrolor.baselib.logic.objects.taxi.TaxiCity;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.server.json.RegionJSONParser;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;
import de.ixrolor.leipzigmobil.objects.taxi.DataTransfer;
import de.ixrolor.leipzigmobil.objects.taxi.TaxiEquipmentTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiBookingTask;
import de.ixrolor.leipzigmobil.server.taxi.TaxiDataTask;
import de.ixrolor.leipzigmobil.server.taxi.TaxiPartnerTask;
import de.ixrolor.leipzigmobil.server.taxi.TaxiPriceTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiSearchAddressTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiSearchTask;
import de.ixrolor.leipzigmobil.taxi.TaxiDateAndTimeDialogProvider;
import de.ixrolor.leipzigmobil.ui.SelectExistingShortCutActivity;
import de.ixrolor.leipzigmobil.ui.base.LMLocationFragment;
import de.ixrolor.leipzigmobil.ui.taxi.TaxiAvailableTaxisActivity;
import de.ixrolor.leipzigmobil.ui.taxi.dialog.TaxiEquipmentDialog;
import de.ixrolor.logic.DateAndTime;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.LocationSearchAutoCompleteTextView;
import de.ixrolor.logic.objects.SearchFromGeo;
import de.ixrolor.logic.objects.SearchFromMap;
import de.ixrolor.logic.objects.SearchFromShortcuts;
import de.ixrolor.payment.ui.registration.LoginActivity;
import de.ixrolor.ui.departure.SearchMapActivity;
import de.ixrolor.ui.views.BaseInfoWindow;
import de.greenrobot.event.EventBus;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.location.MyLocation;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;
import de.tormetra.tafdroid.ui.ViewTools;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import server.ServerTask;

/**
 * Takes region, getApp, rest, startWaiting, finishWaiting and the location hooks overridden below
 * from LMLocationFragment. region must be set before onActivityCreated, which dereferences it
 * without a null check.
 */
public class TaxiSearchFragment extends LMLocationFragment {

	/**
	 * Adds no methods to the base listener. It only gives hosts of this fragment a type of their
	 * own.
	 */
	public interface TaxiSearchListener extends IxroLorBaseFragment.IxroLorBaseListener {
	}

	/**
	 * Has the same text as PREFERENCES_NAME, so log entries and the preferences file share one
	 * name.
	 */
	private static final String LOG_TAG = "ConnectionFragment";

	/** request code for onActivityResult */
	protected static final int REQUEST_SELECT_PLACE = 8;
	/** request code for onActivityResult */
	protected static final int REQUEST_DIALOG_EQUIPMENT = 105;
	/** request code for the location permission */
	protected static final int REQUEST_LOCATION_PERMISSION = 1;
	/** request code for onActivityResult */
	protected static final int REQUEST_ENABLE_LOCATION_AS_ORIGIN = 1;
	/** request code for onActivityResult */
	protected static final int REQUEST_ENABLE_LOCATION_AS_DESTINATION = 2;

	/**
	 * Permission request codes go through permissionHelper, not onActivityResult, so they can
	 * share values with the activity request codes above. Within the permission listener's switch,
	 * 1, 2 and 3 stay distinct.
	 */
	private static final int REQUEST_LOCATION_PERMISSION_FOR_DESTINATION = 3;
	private static final int REQUEST_LOCATION_PERMISSION_FOR_ORIGIN = 2;

	/**
	 * Activity request codes handled in onActivityResultNotHandledByListener; each value must stay
	 * unique among the activity codes.
	 */
	protected static final int REQUEST_DIALOG_NO_DATA = 107;
	protected static final int REQUEST_SETTINGS = 108;
	protected static final int REQUEST_MAP = 109;

	/**
	 * Set by onShowShortcuts from its askForOrigin flag, so the result handler knows which field
	 * gets the chosen favorite.
	 */
	private static final int REQUEST_SELECT_SHORTCUT_ORIGIN = 10;
	private static final int REQUEST_SELECT_SHORTCUT_DESTINATION = 11;
	protected static final int REQUEST_CODE_BOOK = 112;
	protected static final int REQUEST_LOGIN_FOR_SEARCH = 113;
	protected static final int REQUEST_LOGIN_FOR_GET_BOOKINGS = 114;
	protected static final int REQUEST_SELECT_SHORTCUT = 115;

	/** Maximum age of a cached current location in milliseconds */
	private static final long MAX_GEO_AGE = 1000L * 60L;

	/** Accuracy for current location */
	private static final float MIN_GEO_ACCURACY = 250F;

	/**
	 * Created in onActivityCreated. onStart, onPause, setOrigin and setDestination use it, so it
	 * must exist before the first onStart.
	 */
	private PermissionHelper permissionHelper;

	/**
	 * Taxi data loaded by getData. It stays null until that task succeeds. showEquipmentDialog and
	 * startSearch check it before use.
	 */
	private DataTransfer dataTransfer;

	/**
	 * One slot shared by startSearch and onShowMap. Each cancels the task held here before
	 * starting its own, and onPause cancels it too.
	 */
	private ServerTask mServerTask;
	/**
	 * The running TaxiDataTask. getData and onPause cancel it before it is replaced or dropped.
	 */
	private TaxiDataTask mGetDataTask;

	/**
	 * Read from the phone field in searchConnection and bookButtonClicked, and passed to
	 * TaxiBookingTask.
	 */
	private String userPhone1;

	private String userName1;
	/**
	 * Set true only by setTaxiPriceAndTime and by a successful search result. buttonNotClickabled
	 * clears it. The book button's click listener checks it at click time.
	 */
	boolean searchComplete = false;

	/**
	 * Records how the last point was chosen (DIRECT, MAP, ...). It is restored from saved state or
	 * preferences in onActivityCreated.
	 */
	protected SourceParam source = SourceParam.UNKNOWN;

	/**
	 * Either point may be null until onStart, which passes null through setOrigin and
	 * setDestination. Those turn null into an empty ConnectionPoint, and onResume and
	 * searchConnection rely on that.
	 */
	protected ConnectionPoint start;
	protected ConnectionPoint target;

	/**
	 * Both fields are looked up again by id in several places. The lookups always return the same
	 * views from the inflated layout.
	 */
	private LocationSearchAutoCompleteTextView startTextView;
	private LocationSearchAutoCompleteTextView targetTextView;

	/**
	 * openedFromMap is set by setStation. If it is already true when onActivityCreated runs, the
	 * bookings button is hidden.
	 */
	private boolean searchFromLocation = false;
	private boolean openedFromMap = false;

	/**
	 * onResume replaces a null or past value with the current time, adjusted by
	 * DateAndTime.taxiTime.
	 */
	private DateTime startTime;
	/**
	 * True while a search waits for a location fix. onLocationChanged then runs searchConnection
	 * again. Most setters and searchConnection itself clear it, so a stale wait does not restart a
	 * search.
	 */
	private boolean searchConnectionOnLocationChanged = false;
	/**
	 * Its name and id are blanked whenever a stop comes from the map or from a favorite.
	 */
	private TaxiCity selectedCity = new TaxiCity();

	private boolean searchFromShortcut;

	/**
	 * Holds at most one stop, replaced on each setStation(SearchPoi) call.
	 */
	private List<SearchPoi> selectedStations;

	/**
	 * Passed to the equipment dialog and to the search and booking tasks. onActivityCreated
	 * replaces it with a new empty list.
	 */
	private List<TaxiEquipmentTransfer> selectedEquipments;

	/**
	 * Bundle keys for the saved points, the source and the region they belong to.
	 */
	protected static final String KEY_START = "start";
	protected static final String KEY_TARGET = "target";
	protected static final String KEY_SOURCE = "source";
	protected static final String KEY_REGION = "connectionRegion";

	private static final String PREFERENCES_NAME = "ConnectionFragment";

	/**
	 * Preference keys inside PREFERENCES_NAME. PREF_REGION ties the stored points to one region.
	 */
	private static final String PREF_START = "start";
	private static final String PREF_TARGET = "target";
	private static final String PREF_SOURCE = "source";
	private static final String PREF_REGION = "connectionRegion";

	/**
	 * Filled only when the description field is clicked.
	 */
	private TextView description;

	/**
	 * Kept by setTaxiPriceAndTime. resetPriceAndTime does not clear it, so onStart can show the
	 * previous price and time again.
	 */
	protected String connectionPrice;

	protected String connectionPickupTime;

	protected TaxiPriceTransfer price;

	/**
	 * The numeric amount from the last search. It is left unchanged when a result has no price.
	 */
	private double searchResultPrice;

	private String pickupTime;

	/**
	 * Root of the inflated layout. Every label lookup in resetPriceAndTime, setTaxiPriceAndTime
	 * and the task callbacks goes through it.
	 */
	private View mRoot;

	/**
	 * The book button. buttonNotClickabled assigns it, so it is null until onCreateView has run.
	 */
	private Button button;

	private TaxiSearchPresenter searchPresenter;

	/**
	 * The logged-in user's MSISDN, copied into the phone field in onActivityCreated.
	 */
	private String userPhone;

	/**
	 * Set by the date and time fields. onEvent applies a picked time to startTime only while this
	 * is true.
	 */
	private boolean isStartTimeSelected;

	/**
	 * First holds the partner text from setPartnerText. bookButtonClicked later overwrites it with
	 * the description and then with the booking comment, which goToTaxiBookMapFragment sends.
	 */
	private String text;

	/**
	 * Created once in onActivityCreated. It forwards each fix to onLocationChanged.
	 */
	protected MyLocation myLocation;
	/**
	 * 30000 ms, that is 30 seconds, passed as the timeout to getCurrentLocation in
	 * searchConnection.
	 */
	private static final long GET_CUERRENT_LOCATION_TIMEOUT = 30000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mRoot must be set first, because resetPriceAndTime and buttonNotClickabled find their
		// views under it. setPartnerText only starts an async request.
		mRoot = inflater.inflate(R.layout.taxi_search_fragment, container, false);
		resetPriceAndTime();
		buttonNotClickabled();
		setPartnerText();
		return mRoot;
	}

	/**
	 * Puts "-" into the price and pickup-time format strings. connectionPrice and
	 * connectionPickupTime keep their values.
	 */
	public void resetPriceAndTime() {

		((TextView) mRoot.findViewById(R.id.price)).setText(getString(R.string.price, "-"));
		((TextView) mRoot.findViewById(R.id.pickUpTime)).setText(getString(R.string.pickUpTime, "-"));
	}

	/**
	 * Also assigns the button field. setTaxiPriceAndTime and the search result handler use that
	 * field, so this must run before either of them, as onCreateView does. Clears searchComplete,
	 * so a changed route, time or customer is booked only after a new search.
	 */
	public void buttonNotClickabled() {
		searchComplete = false;
		button = (Button) mRoot.findViewById(R.id.lm_book_action);
		// The button stays disabled and not clickable. setTaxiPriceAndTime and the search result
		// only change its text color and listener.
		button.setEnabled(false);
		button.setClickable(false);
		button.setTextColor(Color.GRAY);
	}

	/**
	 * A null price or time is shown as "-". For example (null, "12:30") shows the price as "-" and
	 * the time as "12:30", and stores both for onStart.
	 */
	public void setTaxiPriceAndTime(String taxiPrice, String pickupTime) {
		this.connectionPrice = taxiPrice == null ? "-" : taxiPrice;
		this.connectionPickupTime = pickupTime == null ? "-" : pickupTime;
		((TextView) mRoot.findViewById(R.id.price)).setText(getString(R.string.price,
				this.connectionPrice));
		((TextView) mRoot.findViewById(R.id.pickUpTime)).setText(getString(R.string.pickUpTime,
				this.connectionPickupTime));

		searchComplete = true;

		button.setTextColor(Color.WHITE);
		// The listener checks searchComplete again on click. Later edits only clear the flag and
		// do not remove the listener.
		this.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (searchComplete) {
					bookButtonClicked();
				}
			}
		});

	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public String getTitle() {
		return "Taxi";
	}

	/**
	 * Returns the same fixed label as getTitle.
	 */
	@Override
	public String getPiwikTyp() {
		return "Taxi";
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_taxi, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		setHasOptionsMenu(true);
	}

	/**
	 * Both menu items fall through to the superclass, and its result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_info) {
			showInfoDialog();
		} else if (item.getItemId() == R.id.menu_show_map) {
			showMap();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the given list as it is. onActivityCreated later replaces the field with an empty
	 * list, so a call made before then does not last.
	 */
	public void setSelectedEquipments(List<TaxiEquipmentTransfer> selectedEquipments) {
		this.selectedEquipments = selectedEquipments;
	}

	private void showInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle);
		builder.setTitle(R.string.id_720);
		View layout = getActivity().getLayoutInflater().inflate(R.layout.info_dialog, null);
		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText(R.string.id_727);
		title.setVisibility(View.VISIBLE);
		TextView text = (TextView) layout.findViewById(R.id.text);
		// The resource text is passed through PhoneNumberUtils.formatNumber before it is shown.
		text.setText(PhoneNumberUtils.formatNumber(getString(R.string.id_805)));
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setView(layout);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showMap() {
		// The map's answer comes back under REQUEST_MAP, where a "station" extra becomes the
		// selected stop.
		Intent intent = new Intent(getActivity(), getApp().getClassFor(SearchMapActivity.class));
		intent.putExtra("callOrigin",
				BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.FMS);
		startActivityForResult(intent, REQUEST_MAP);
	}

	public void setStartTime(DateTime startTime) {
		this.startTime = startTime;
	}

	/**
	 * Replaces the selection with a one-element list. Setting openedFromMap before
	 * onActivityCreated makes that method hide the bookings button.
	 */
	public void setStation(SearchPoi station) {
		selectedStations =  new ArrayList<>();
		selectedStations.add(station);
		searchFromLocation = false;
		openedFromMap = true;		
	}
	
	/**
	 * Parses the favorite's JSON shortcut data with Gson, choosing the data class by the type
	 * string. An unknown type leaves cp null, and nothing changes.
	 */
	public void setStation(final HomeScreenFavorite favorite) {
		BaseShortCut shortCut = favorite.getShortCut();
		String type = shortCut.getType();
		ConnectionPoint cp = null;
		SearchPoi station = new SearchPoi();
		station.setName(favorite.name);
		switch (type) {
		
		case "STATION":
			StationShortCutData stationData = new Gson().fromJson(shortCut.getData(), StationShortCutData.class);
			cp = stationData.createObject();
			break;

		case "GEO":
			GeoShortCutData geoData = new Gson().fromJson(shortCut.getData(), GeoShortCutData.class);
			cp = geoData.createObject();
			break;

		case "POI":
			PoiShortCutData poiData = new Gson().fromJson(shortCut.getData(), PoiShortCutData.class);
			cp = (ConnectionPoint) poiData.createObject();
			break;
			
		default:
			break;
		}
		
		// Only a point with both latitude and longitude becomes the selected stop. Its name comes
		// from the favorite, and its POI type is fixed to "HALTESTELLE".
		if(cp!=null && cp.getLatitude() != null && cp.getLongitude() != null) {
			station.setLatitude(cp.getLatitude());
			station.setLongitude(cp.getLongitude());
			station.setPoiType("HALTESTELLE");
			setStation(station);
			updateStations();
		}
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registers for EventBus, so onEvent(DateTime) gets the picked date or time. onStop
		// unregisters, so picks are only handled while started.
		EventBus.getDefault().register(this);

		// Booking is disabled on every start, because a new search is needed.
		buttonNotClickabled();
		// Re-enables the view tree under the activity's content root, which the booking task's
		// failure paths also re-enable.
		ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
		ViewTools.setViewGroupEnabled(true, viewGroup, R.id.homeLayout);

		// A current-location point goes through setCurrentLocationAsOrigin, so the permission is
		// asked again. Any other value, including null, goes through setOrigin, which leaves start
		// non-null.
		if (start != null && start.isCurrentLocation()) {
			setCurrentLocationAsOrigin();
		} else {
			setOrigin(start);
		}

		if (target != null && target.isCurrentLocation()) {
			setCurrentLocationAsDestination();
		} else {
			setDestination(target);
		}

		// Runs after setOrigin and setDestination, which reset the labels, so the stored price and
		// time are shown again.
		if (connectionPrice != null && connectionPickupTime != null)
			setTaxiPriceAndTime(connectionPrice, connectionPickupTime);

		// Must run after start and target are non-null, because it reads isCurrentLocation on
		// both.
		checkLocationPermission();
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		
		// Cancel listening for location
		startTextView.cancelSearch();
		// Cleared before listening stops, so no pending wait resumes a search after the fragment
		// is stopped.
		searchConnectionOnLocationChanged = false;
		myLocation.disableListening();
		startTextView.cancelSearch();
		targetTextView.cancelSearch();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels the running tasks with interruption allowed and drops the references.
		if (mServerTask != null) {
			mServerTask.cancel(true);
			mServerTask = null;
		}
		if (mGetDataTask != null) {
			mGetDataTask.cancel(true);
			mGetDataTask = null;
		}
		// Closes open suggestion lists so they do not stay over a paused screen.
		startTextView.dismissDropDown();
		targetTextView.dismissDropDown();
		permissionHelper.cancel(REQUEST_LOCATION_PERMISSION_FOR_DESTINATION);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must be created before onStart, whose checkLocationPermission call uses it.
		permissionHelper = new PermissionHelper(this, createPermissionsListener());

		// For a logged-in user the phone field is prefilled with the profile's MSISDN.
		if (getApp().getUserProfile().isLoggedIn()) {
			UserProfile userProfile = getApp().getUserProfile();
			userPhone = userProfile.getMsisdn();
			((TextView) getView().findViewById(R.id.lm_user_phone)).setText(userPhone);
			((TextView) mRoot.findViewById(R.id.partnerText)).setText(getString(R.string.partnerText, "-"));
		}

		// Read values from instance state
		if (savedInstanceState != null) {
			// Saved points are reused only when the saved region short name matches the current
			// one, ignoring case, so "LE" matches "le". Any other region clears both points.
			if (region.getShortName().equalsIgnoreCase(savedInstanceState.getString(KEY_REGION))) {
				// A point already set on the fragment before this runs takes precedence over the
				// saved one.
				if (start == null) {
					start = (ConnectionPoint) savedInstanceState.getParcelable(KEY_START);
				}
				if (target == null) {
					target = (ConnectionPoint) savedInstanceState.getParcelable(KEY_TARGET);
				}
			} else {
				start = null;
				target = null;
			}
			// A missing KEY_SOURCE falls back to UNKNOWN. A present value must be an enum constant
			// name, because valueOf throws on an unknown name.
			source = SourceParam.valueOf(savedInstanceState.getString(KEY_SOURCE, SourceParam.UNKNOWN.toString()));
		} else {
			// Read values from preferences
			try {
				// Uses the same rule as saved state: points are taken from preferences only for
				// the matching region. Any exception here, such as valueOf on an unknown source
				// name, is caught and logged, and the fields keep what was set before it.
				SharedPreferences pref = getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
				if (pref.contains(PREF_REGION)
						&& pref.getString(PREF_REGION, "").equalsIgnoreCase(region.getShortName())) {
					if (start == null && pref.contains(PREF_START)) {
						this.start = (ConnectionPoint) BaseApp.getInstance().getPrefUtility()
								.getObjectFromPreferences(PREFERENCES_NAME, PREF_START, ConnectionPoint.class);

						// A stored point without a type is discarded, so onStart treats it like no
						// point.
						if (!start.hasType()) {
							start = null;
						}
					}
					if (target == null && pref.contains(PREF_TARGET)) {
						this.target = (ConnectionPoint) BaseApp.getInstance().getPrefUtility()
								.getObjectFromPreferences(PREFERENCES_NAME, PREF_TARGET, ConnectionPoint.class);
						if (!target.hasType()) {
							target = null;
						}
					}
				}

				// The stored source is used only when no source was set before.
				if (source.equals(SourceParam.UNKNOWN)) {
					source = SourceParam.valueOf(pref.getString(PREF_SOURCE, SourceParam.UNKNOWN.toString()));
				}
				getApp().getPrefUtility();
			}

			catch (Exception e) {
				Log.e(LOG_TAG, "Failed to read preferences", e);
			}
		}

		// Inherited field that sets the text of the location-provider dialog's negative button.
		locationDialogNegativeButtonTextRessource = R.string.id_806;

		if (openedFromMap) { // Bookings button only make sense if there is no
			// prefilled station
			getView().findViewById(R.id.lm_taxi_bookings).setVisibility(View.GONE);
		}

		// Sets click and text listeners. prepareControls later sets search listeners on the same
		// two address views again.
		initializeOnClickListener();

		attachNewTextWatcherStart();
		attachNewTextWatcherTarget();

		// Always starts with an empty selection here, so updateEquipments shows nothing until the
		// dialog returns.
		selectedEquipments = new ArrayList<>();

		// Kept when the fragment outlives its activity, so only one location helper exists per
		// fragment instance.
		if (myLocation == null) {
			// Get the current location
			LocationManager locationManager = (LocationManager) getApp()
					.getSystemService(Context.LOCATION_SERVICE);
			myLocation = new MyLocation(locationManager) {
				@Override
				public void onMyLocationChanged(Location location) {
					super.onMyLocationChanged(location);
					TaxiSearchFragment.this.onLocationChanged(location);
				}
			};
		}

		// Loads the taxi data asynchronously. A failed load disables the search button.
		getData();

		// Listening stays off here. checkLocationPermission in onStart turns it on when the
		// permission is granted.
		myLocation.disableListening();

		updateStations();

		searchConnectionOnLocationChanged = false;

		// Also resets the labels and disables booking, so a freshly created screen never offers a
		// stale booking.
		prepareControls();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Focuses the first point whose text was typed but not resolved, meaning it is invalid and
		// has a non-empty name. Otherwise focus is cleared from both fields.
		if (!this.start.isValid() && !TextUtils.isEmpty(start.getName())) {
			startTextView.requestFocus();
		} else if (!this.target.isValid() && !TextUtils.isEmpty(target.getName())) {
			targetTextView.requestFocus();
		} else {
			startTextView.clearFocus();
			targetTextView.clearFocus();
		}

		// A stored time in the past is replaced. For example, after resuming at 14:10 with
		// startTime 13:00, the time becomes now, adjusted by taxiTime.
		if (startTime == null || startTime.isBeforeNow()) {
			startTime = DateTime.now();
			startTime = DateAndTime.getInstance().taxiTime(startTime);
		}

		updateDateView();
		updateTimeView();

	}

	private void attachNewTextWatcherStart() {
		this.startTextView = (LocationSearchAutoCompleteTextView) getView().findViewById(R.id.lm_taxi_start);
		startTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only an empty field matches, so only clearing the text resets the price and
				// disables booking. Other edits are handled by the search listeners.
				if (TaxiSearchFragment.this.startTextView.getText().toString().equalsIgnoreCase("")) {

					resetPriceAndTime();
					buttonNotClickabled();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}

	private void attachNewTextWatcherTarget() {
		this.targetTextView = (LocationSearchAutoCompleteTextView) getView().findViewById(R.id.lm_taxi_target);
		targetTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same rule as for the start field: only clearing the destination text resets the
				// shown result.
				if (TaxiSearchFragment.this.targetTextView.getText().toString().equalsIgnoreCase("")) {
					resetPriceAndTime();
					buttonNotClickabled();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

	}

	/**
	 * Each tap on an address, date, time or equipment field, and each edit of the name or phone,
	 * clears the result and disables booking. The search listeners set here on both address views
	 * are set again by prepareControls.
	 */
	private void initializeOnClickListener() {
		// Source view
		getView().findViewById(R.id.lm_taxi_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTextView = (LocationSearchAutoCompleteTextView) getView().findViewById(R.id.lm_taxi_start);
				resetPriceAndTime();
				buttonNotClickabled();
			}
		});

		((LocationSearchAutoCompleteTextView) getView().findViewById(R.id.lm_taxi_start))
				.setOnSearchListener(new LocationSearchAutoCompleteTextView.OnSearchListener() {
					@Override
					public void onStartSearch() {
						if (isAdded()) {
							getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
						}
					}

					@Override
					public void onStopSearch() {
						getActionBarActivity().setSupportProgressBarIndeterminateVisibility(true);
					}

					@Override
					public void onItemSelected(ConnectionPoint connectionPoint) {
						setOrigin(connectionPoint);
						setSource(SourceParam.DIRECT);
					}

					@Override
					public void onTextChanged(CharSequence s) {
						// FIXME really?
						Log.v(LOG_TAG, "onOriginTextChanged");
						target = new ConnectionPoint();
						searchConnectionOnLocationChanged = false;
					}

					@Override
					public void onRestError(ServerRequest request) {
						TaxiSearchFragment.this.onRestError(request);
					}

					@Override
					public void onSelectFromMap() {
						onShowMap(true);
					}

					@Override
					public void onSelectFromShortcuts() {
						// TODO Add Code
					}

					@Override
					public void onCurrentLocationSelected() {
						setCurrentLocationAsOrigin();
					}
				});

		// Target view
		getView().findViewById(R.id.lm_taxi_target).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				targetTextView = (LocationSearchAutoCompleteTextView) getView().findViewById(R.id.lm_taxi_target);
				resetPriceAndTime();
				buttonNotClickabled();
			}
		});
		((LocationSearchAutoCompleteTextView) getView().findViewById(R.id.lm_taxi_target))
				.setOnSearchListener(new LocationSearchAutoCompleteTextView.OnSearchListener() {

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
					public void onItemSelected(ConnectionPoint connectionPoint) {
						setDestination(connectionPoint);
						setSource(SourceParam.DIRECT);
					}

					@Override
					public void onTextChanged(CharSequence s) {
						// FIXME really?
						Log.v(LOG_TAG, "onOriginTextChanged");
						target = new ConnectionPoint();
						searchConnectionOnLocationChanged = false;
					}

					@Override
					public void onRestError(ServerRequest request) {
						TaxiSearchFragment.this.onRestError(request);
					}

					@Override
					public void onSelectFromMap() {
						onShowMap(true);
					}

					@Override
					public void onSelectFromShortcuts() {
						// TODO Add Code
					}

					@Override
					public void onCurrentLocationSelected() {
						setCurrentLocationAsOrigin();
					}
				});

		getView().findViewById(R.id.lm_taxi_date_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Lets onEvent apply the picked value. The provider starts from the current
				// startTime, and the result arrives via EventBus.
				isStartTimeSelected = true;
				resetPriceAndTime();
				buttonNotClickabled();
				TaxiDateAndTimeDialogProvider.getInstance().setDateTime(startTime);
				TaxiDateAndTimeDialogProvider.getInstance().showDateDialog(getContext());
			}
		});

		getView().findViewById(R.id.lm_taxi_time_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				isStartTimeSelected = true;
				resetPriceAndTime();
				buttonNotClickabled();
				TaxiDateAndTimeDialogProvider.getInstance().setDateTime(startTime);
				TaxiDateAndTimeDialogProvider.getInstance().showTimeDialog(getContext());

			}
		});

		// The dialog result comes back under REQUEST_DIALOG_EQUIPMENT and refreshes the equipment
		// label.
		getView().findViewById(R.id.lm_taxi_equipment_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEquipmentDialog();
				resetPriceAndTime();
				buttonNotClickabled();
			}
		});
		((EditText) getView().findViewById(R.id.lm_user_phone)).addTextChangedListener(new TextWatcher() {

			// Name and phone are sent with the booking, so any change to them invalidates the last
			// search.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				resetPriceAndTime();
				buttonNotClickabled();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		((EditText) getView().findViewById(R.id.lm_user_name)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				resetPriceAndTime();
				buttonNotClickabled();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		((TextView) getView().findViewById(R.id.lm_description)).setOnClickListener(new View.OnClickListener() {
			// Only caches the description view. Its text is read at booking time.
			@Override
			public void onClick(View v) {

				description = (TextView) getView().findViewById(R.id.lm_description);
			}
		});

		// Search button
		getView().findViewById(R.id.search_action).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchConnection();
			}
		});

		// Bookings button
		getView().findViewById(R.id.lm_taxi_bookings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBookingsClicked();
			}
		});
	}

	/**
	 * Handles permission results by request code. A denial of the general request clears any
	 * current-location point. A grant for origin or destination sets a coordinate-less
	 * current-location point only if enableListening returns true. The coordinates are filled in
	 * at search time.
	 */
	protected PermissionHelper.OnPermissionsListener createPermissionsListener() {
		return new PermissionHelper.OnPermissionsListener() {

			@Override
			public void onRequestPermissionsResult(int requestCode, boolean granted) {
				switch (requestCode) {
				case REQUEST_LOCATION_PERMISSION:
					if (!granted) {
						if (TaxiSearchFragment.this.start.isCurrentLocation()) {
							setOrigin(null);
						}
						if (TaxiSearchFragment.this.target.isCurrentLocation()) {
							setDestination(null);
						}
					}
					break;
				case REQUEST_LOCATION_PERMISSION_FOR_ORIGIN:
					if (granted && TaxiSearchFragment.this.myLocation.enableListening()) {
						setOrigin(new ConnectionPoint(true));
						setSource(SourceParam.DIRECT);
					}
					break;
				case REQUEST_LOCATION_PERMISSION_FOR_DESTINATION:
					if (granted && myLocation.enableListening()) {
						setDestination(new ConnectionPoint(true));
						setSource(SourceParam.DIRECT);
					}
					break;
				default:
					break;
				}
			}

		};
	}

	private void getData() {

		// Cancels an earlier load so only the newest result is stored.
		if (mGetDataTask != null) {
			mGetDataTask.cancel(true);
			mGetDataTask = null;
		}
		mGetDataTask = new TaxiDataTask(getActionBarActivity()) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// On success the data is stored for the equipment dialog and startSearch.
				// Otherwise the search button is disabled until a REQUEST_DIALOG_NO_DATA result
				// with OK calls getData again.
				if (dataTransfer != null) {
					TaxiSearchFragment.this.dataTransfer = dataTransfer;
				} else {
					TaxiSearchFragment.this.getView().findViewById(R.id.search_action).setEnabled(false);
				}
			}
		};

		mGetDataTask.execute();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the result to permissionHelper, which calls the listener from
		// createPermissionsListener with the same request code.
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Called again after a login started for a search completes with a logged-in user.
	 */
	private void searchButtonClicked() {
		searchConnection();
	}

	public void setPartnerText() {
		// The result may arrive after the fragment has left its activity, hence the isAdded check
		// before getString and the view update.
		new TaxiPartnerTask(getActivity()) {

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (TaxiSearchFragment.this.isAdded()) {
					if (partnerTransfer != null) {
						TaxiSearchFragment.this.text = partnerTransfer.getPartnerText();
						((TextView) TaxiSearchFragment.this.mRoot.findViewById(R.id.partnerText))
								.setText(TaxiSearchFragment.this.getString(R.string.partnerText,
										TaxiSearchFragment.this.text));
					} else {
						((TextView) TaxiSearchFragment.this.mRoot.findViewById(R.id.partnerText))
								.setText(TaxiSearchFragment.this.getString(R.string.partnerText, "-"));
					}
				}
			}
		}.execute();
	}

	/**
	 * Method which triggers the search for a connection.
	 */
	protected void searchConnection() {

		// Cleared at entry, so a call made from onLocationChanged goes on to search instead of
		// waiting again.
		searchConnectionOnLocationChanged = false;

		// Without a resolved start point a dialog is shown, and dismissing it moves focus to the
		// start field.
		if (!this.start.isValid()) {
			new CustomDialogBuilder(getActivity(), getString(R.string.id_2659)) {

				@Override
				protected void buttonDismissed() {
					startTextView.requestFocus();
				}

			}.showDialog();

		} else {

			// Rejects a route whose ends are both the current location, or whose names match
			// ignoring case, such as "Markt" and "markt".
			boolean multipleCurrentLocation = false;
			boolean equalPoints = false;

			if (start.isCurrentLocation()) {
				if (target.isCurrentLocation()) {
					multipleCurrentLocation = true;
				}
			} else {
				if (start.getName().equalsIgnoreCase(target.getName())) {
					equalPoints = true;
				}
			}

			if (multipleCurrentLocation || equalPoints) {
				new CustomDialogBuilder(getActivity(), getString(R.string.id_3104)).showDialog();
				return;
			}
			
			// determine location first if we have at last one current location
			// and no current location in the cache
			if (start.isCurrentLocation() || target.isCurrentLocation()) {
				// Takes a fix no older than 60 s with accuracy within 250 m. A null result starts
				// the asynchronous wait below.
				Location currentLocation = myLocation.getCurrentLocation(MAX_GEO_AGE, MIN_GEO_ACCURACY,
						GET_CUERRENT_LOCATION_TIMEOUT);
				if (currentLocation != null) {
					if (start.isCurrentLocation()) {
						// Swaps the placeholder for a current-location point that carries the
						// fix's coordinates, which TaxiSearchAddressTransfer then receives.
						start = new ConnectionPoint(true, currentLocation.getLatitude(), currentLocation
								.getLongitude());

					}
					if (target.isCurrentLocation()) {
						target = new ConnectionPoint(true, currentLocation.getLatitude(), currentLocation.getLongitude());
					}
				} else {
					// We start the async wait for location data, when finished
					// we restart the search
					searchConnectionOnLocationChanged = true;
					// The wait ends in onLocationChanged, which runs this method again, or in
					// setOrigin and setDestination, which call finishWaiting.
					startWaiting();
				}
			}

			// An empty name is reported before an empty phone, and only one dialog is shown.
			userName1 = ((TextView) getView().findViewById(R.id.lm_user_name)).getText().toString();

			userPhone1 = ((TextView) getView().findViewById(R.id.lm_user_phone)).getText().toString();

			if (StringUtils.isEmpty(userName1)) {
				new CustomDialogBuilder(getActivity(), getString(R.string.taxi_search_no_username_selected))
						.showDialog();
			} else if (StringUtils.isEmpty(userPhone1)) {
				new CustomDialogBuilder(getActivity(), getString(R.string.taxi_search_no_phone_selected)).showDialog();
			} else {
				// Search only if we are not waiting for the current location
				if (!searchConnectionOnLocationChanged) {
					// Skipped while waiting for a fix; the repeated call after the fix sends it.
					new TaxiSearchTask(getActivity(), new TaxiSearchAddressTransfer(start), new TaxiSearchAddressTransfer(
							target), null, startTime, selectedEquipments)

					{
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);

							// Failure cases: with a result and no error message, the result's
							// failure text is shown. Otherwise the task's error message is shown,
							// which also covers a null result.
							if (availableSearchTransfer == null || availableSearchTransfer.getFailure() != null) {
								if (availableSearchTransfer != null && TextUtils.isEmpty(getErrorMessage())) {
									if (availableSearchTransfer != null) {
										if (availableSearchTransfer.getFailure() != null) {
											Toast.makeText(
													getActivity(),
													availableSearchTransfer.getFailure() == null ? TaxiSearchFragment.this.getString(R.string.id_051)
															: availableSearchTransfer.getFailure().getText(),
													Toast.LENGTH_LONG).show();
										}
									}
									return;
								} else {
									Toast.makeText(getActivity(), getErrorMessage(), Toast.LENGTH_LONG).show();
									return;
								}
							}

							// A missing price or amount leaves searchResultPrice unchanged; a missing
							// price is shown as "-". The pickup time is always shown.
							if (availableSearchTransfer.getPrice() != null && availableSearchTransfer.getPrice().getAmount() != null) {
								TaxiSearchFragment.this.searchResultPrice = availableSearchTransfer.getPrice().getAmount();
							}
							TaxiSearchFragment.this.pickupTime = availableSearchTransfer.getPickupTime();
							((TextView) TaxiSearchFragment.this.mRoot.findViewById(R.id.price)).setText(TaxiSearchFragment.this.getString(R.string.price,
									(availableSearchTransfer.getPrice() != null) ? availableSearchTransfer.getPrice()
											.getPriceText() : "-"));

							((TextView) TaxiSearchFragment.this.mRoot.findViewById(R.id.pickUpTime)).setText(TaxiSearchFragment.this.getString(R.string.pickUpTime,
									availableSearchTransfer.getPickupTime()));

							// Unlike setTaxiPriceAndTime, this does not store connectionPrice or
							// connectionPickupTime, so onStart does not restore these labels.
							TaxiSearchFragment.this.searchComplete = true;

							TaxiSearchFragment.this.button.setTextColor(Color.WHITE);
							TaxiSearchFragment.this.button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (TaxiSearchFragment.this.searchComplete) {

										TaxiSearchFragment.this.bookButtonClicked();
									}

								}
							});

						}
					}.execute();
				}

			}

		}
	}

	/**
	 * Re-reads name, phone and description, because the booking uses the values at this moment
	 * rather than those from the search.
	 */
	private void bookButtonClicked() {
		searchConnectionOnLocationChanged = false;

		userName1 = ((TextView) getView().findViewById(R.id.lm_user_name)).getText().toString();

		userPhone1 = ((TextView) getView().findViewById(R.id.lm_user_phone)).getText().toString();

		text = ((TextView) getView().findViewById(R.id.lm_description)).getText().toString();

		if (searchComplete) {
			// Uses equals(""), so a name of only spaces passes this check.
			if (userName1.equals("") || userPhone1.equals("")) {
				new CustomDialogBuilder(getActivity(), getString(R.string.id_10185)).showDialog();
			} else {
				if (getApp().getUserProfile().isLoggedIn()) {

					final EditText input = new EditText(getActivity());
					if (!text.equals("")) {
						input.setText(text);
					}

					// Shows the current-location label when the inherited getCurrentLocation
					// returns a fix, otherwise the start field's text. The input is prefilled with
					// the description.
					new AlertDialog.Builder(getActivity()).setTitle("Hinweis")
							.setMessage(getString(R.string.id_10186, (getCurrentLocation() != null) ? getString(R.string.id_2657)

									: (startTextView.getText())))
							.setView(input)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								// Confirming stores the trimmed comment and sends the booking.
								public void onClick(DialogInterface dialog, int whichButton) {
									if (input.getText() != null) {

										text = input.getText().toString().trim();

									}
									goToTaxiBookMapFragment();

								}
							}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								// Declining writes the trimmed comment back into the description
								// field and books nothing.
								public void onClick(DialogInterface dialog, int whichButton) {
									if (input.getText() != null) {
										text = input.getText().toString().trim();
									}
									((TextView) getView().findViewById(R.id.lm_description)).setText(text);

								}
							}).show();

				} else {
					// Booking needs a logged-in user. Otherwise a dialog is shown and the progress
					// indicator is hidden.
					new CustomDialogBuilder(getActivity(), getString(R.string.id_10193)).showDialog();
					getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
				}
			}
		}
	}

	protected void goToTaxiBookMapFragment() {

		// The comment travels with the pickup address. Name, phone, time and equipment come from
		// the fields last read in bookButtonClicked.
		new TaxiBookingTask(getActivity(), new TaxiSearchAddressTransfer(start, text),
				new TaxiSearchAddressTransfer(target), startTime, selectedEquipments, userName1, userPhone1) {

			@Override
			protected void onPostExecute(Void result) {
				// Success means a result without a failure. Every other outcome shows a generic
				// message and re-enables the screen.
				if (availableBookingTransfer != null && availableBookingTransfer.getFailure() == null) {

					availableBookingTransfer.getMessageId();
					availableBookingTransfer.getOrderId();

					if (TaxiSearchFragment.this.getApp().getUserProfile().isLoggedIn()) {
						Intent i = new Intent(getActivity(), TaxiBookMapActivity.class);
						i.putExtra("orig", true);
						// Concatenating with "" turns the order id into a String extra, whatever
						// its type.
						i.putExtra("orderId", "" + availableBookingTransfer.getOrderId());
						i.putExtra("messageId", availableBookingTransfer.getMessageId());
						i.putExtra("serviceOrderId", availableBookingTransfer.getServiceOrderId());
						i.putExtra("start", TaxiSearchFragment.this.start);
						i.putExtra("target", TaxiSearchFragment.this.target);

						// The price text extra is added only when the booking result has one.
						if (availableBookingTransfer.getPriceTransfer() != null
								&& availableBookingTransfer.getPriceTransfer().getPriceText() != null) {
							i.putExtra("priceText", "" + availableBookingTransfer.getPriceTransfer().getPriceText());
						}
						TaxiSearchFragment.this.startActivity(i);
						TaxiSearchFragment.this.getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);

					} else {
						new CustomDialogBuilder(getActivity(), TaxiSearchFragment.this.getString(R.string.id_10187)).showDialog();
						TaxiSearchFragment.this.getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);

						// Re-enables the view tree under the task's activity content root. Errors
						// here are printed and do not stop the callback.
						try {
							ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content))
									.getChildAt(0);
							if (viewGroup != null) {
								ViewTools.setViewGroupEnabled(true, viewGroup);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} else {
					Toast.makeText(getActivity(), TaxiSearchFragment.this.getString(R.string.id_051), Toast.LENGTH_LONG).show();
					TaxiSearchFragment.this.getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);

					try {
						ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content))
								.getChildAt(0);
						if (viewGroup != null) {
							ViewTools.setViewGroupEnabled(true, viewGroup);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}.execute();

	}

	private void getBookingsClicked() {

		// Without a login the login screen opens first. Its result handler calls this again once
		// the user is logged in.
		if (!getApp().getUserProfile().isLoggedIn()) {
			Intent intent = new Intent(getActivity(), getApp().getClassFor(LoginActivity.class));
			startActivityForResult(intent, REQUEST_LOGIN_FOR_GET_BOOKINGS);
		} else {
			Intent i = new Intent(getActivity(), TaxiHistoryActivity.class);
			startActivity(i);
		}
	}

	@Override
	protected void onNegativeClickLocationProviderDialog() {
		super.onNegativeClickLocationProviderDialog();
		// Without location the search still runs, with a null location.
		startSearch(selectedEquipments, startTime, null);
	}

	@Override
	protected void onLocationFound(Location currentLocation) {
		startSearch(selectedEquipments, startTime, currentLocation);
	}

	public void onEvent(DateTime event) {
		DateTime time = event;
		// A picked time in the past becomes now. For example, 09:00 picked at 09:20 is stored as
		// 09:20. Both labels update even when the time is not applied.
		if (event.isBeforeNow()) {
			time = DateTime.now();
		}
		if (this.isStartTimeSelected) {
			this.startTime = time;
		}

		updateTimeView();
		updateDateView();
	}

	protected void showEquipmentDialog() {
		// Without taxi data the showNoDataDialog hook is called. It is empty here.
		if (dataTransfer == null) {
			showNoDataDialog();
		} else {
			TaxiEquipmentDialog dialog = new TaxiEquipmentDialog();
			List<TaxiEquipmentTransfer> equipments = dataTransfer.getEquipments();
			dialog.setAvailableEquipments(equipments);
			dialog.setSelectedEquipments(selectedEquipments);

			dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
			// The target fragment is set right after show, so the dialog can report back under
			// REQUEST_DIALOG_EQUIPMENT.
			dialog.setTargetFragment(this, REQUEST_DIALOG_EQUIPMENT);
		}
	}

	/**
	 * Hook with no body here; showEquipmentDialog calls it when the taxi data is missing.
	 */
	protected void showNoDataDialog() {
	}

	/**
	 * Hook with no body here; onActivityCreated and the stop-selection paths call it.
	 */
	public void updateStations() {
	}

	private void updateEquipments() {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		// Joins long names with ", ": [A, B, C] gives "A, B, C", one item gives "A", and an empty
		// list clears the label.
		for (TaxiEquipmentTransfer tmpEquipment : selectedEquipments) {
			if (i != 0) {
				sb.append(", ");
			}
			sb.append(tmpEquipment.getLongName());
			i++;
		}
		((TextView) getView().findViewById(R.id.lm_taxi_equipment)).setText(sb.toString());
	}

	@Override
	public void onActivityResultNotHandledByListener(int requestCode, int resultCode, Intent data) {
		super.onActivityResultNotHandledByListener(requestCode, resultCode, data);

		switch (requestCode) {
		// Runs the current-location flow again whatever the result code, which asks for the
		// permission once more.
		case REQUEST_ENABLE_LOCATION_AS_ORIGIN:
			setCurrentLocationAsOrigin();
			break;
		case REQUEST_ENABLE_LOCATION_AS_DESTINATION:
			setCurrentLocationAsDestination();
			break;
		case REQUEST_SELECT_PLACE:
			// The result code says which end the chosen place is for. Any other code is ignored.
			if (resultCode == SearchMapActivity.RESULT_ORIGIN) {
				ConnectionPoint connectionPoint = data.getParcelableExtra("station");
				setOrigin(connectionPoint);
				setSource(SourceParam.MAP);
			} else if (resultCode == SearchMapActivity.RESULT_DESTINATION) {
				ConnectionPoint connectionPoint = data.getParcelableExtra("station");
				setDestination(connectionPoint);
				setSource(SourceParam.MAP);
			}
			break;
		case REQUEST_SELECT_SHORTCUT_ORIGIN:
			if (resultCode == Activity.RESULT_OK) {
				selectShortcutFromIntent(data, true);
			}
			break;
		case REQUEST_SELECT_SHORTCUT_DESTINATION:
			if (resultCode == Activity.RESULT_OK) {
				selectShortcutFromIntent(data, false);
			}
			break;

		case REQUEST_DIALOG_EQUIPMENT:
			// The dialog may change the list in both cases, so the label is refreshed on OK and on
			// cancel.
			if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
				updateEquipments();
			}
			break;
		case REQUEST_DIALOG_NO_DATA:
			if (resultCode == Activity.RESULT_OK) {
				getData();
			}
			break;
		case REQUEST_SETTINGS:
			updateDateView();
			break;
		case REQUEST_MAP:
			// A null intent or one without a "station" extra leaves the selection as it is.
			if (data != null) {
				SearchPoi station = null;
				if (data.hasExtra("station")) {
					ConnectionPoint cp = data.getParcelableExtra("station");
					station = new SearchPoi();
					station.setName(cp.getName());
					station.setPoiType("HALTESTELLE");
					station.setLatitude(cp.getLatitude());
					station.setLongitude(cp.getLongitude());

					// Leave city name blank
					selectedCity.setName("");
					selectedCity.setId(null);

					searchFromShortcut = true;
				}

				if (station != null) {
					setStation(station);
					updateStations();
				}
			}
			break;
		case REQUEST_CODE_BOOK:

			// Only an OK result from the available-taxis list goes on.
			if (resultCode == Activity.RESULT_OK) {

				Intent i = new Intent(getActivity(), TaxiBookMapFragment.class);
				startActivity(i);
			}

			break;
		case REQUEST_LOGIN_FOR_SEARCH:
			// The search runs only if the login actually succeeded.
			if (getApp().getUserProfile().isLoggedIn()) {
				searchButtonClicked();
			}
			break;
		case REQUEST_LOGIN_FOR_GET_BOOKINGS:
			if (getApp().getUserProfile().isLoggedIn()) {
				getBookingsClicked();
			}
			break;
		case REQUEST_SELECT_SHORTCUT:
			if (resultCode == Activity.RESULT_OK) {
				// A favorite clears the city, marks the search as coming from a shortcut and
				// becomes the selected stop.
				if (data.hasExtra("favorite")) {

					HomeScreenFavorite favorite = data
							.getParcelableExtra("favorite");

					selectedCity.setName("");
					selectedCity.setId(null);
					searchFromShortcut = true;

					setStation(favorite);			
				}
			}

			break;

		default:
			break;
		}
	}

	private void updateDateView() {
		// Needs the fragment's view, so it is called only once the view exists.
		String timeString = DateAndTime.getInstance().getDateString(getContext(), startTime, true);
		TextView et = (TextView) getView().findViewById(R.id.lm_taxi_date_start);
		et.setText(timeString);
	}

	private void updateTimeView() {
		String timeString = DateAndTime.getInstance().getTimeString(getContext(), startTime);
		TextView et = (TextView) getView().findViewById(R.id.lm_taxi_time_start);
		et.setText(timeString);
	}

	private void startSearch(List<TaxiEquipmentTransfer> selectedEquipments, DateTime startTime, Location location) {
		// Does nothing until the taxi data has loaded.
		if (dataTransfer != null) {

			// Cancels any search or region task still running in the shared slot.
			if (mServerTask != null) {
				mServerTask.cancel(true);
				mServerTask = null;
			}

			TaxiSearchTransfer searchTransfer = new TaxiSearchTransfer();

			searchTransfer.setLocation(location);
			searchTransfer.setSelectedEquipment(selectedEquipments);

			searchTransfer.setStartTime(startTime);

			TaxiSearchAddressTransfer startAddress = new TaxiSearchAddressTransfer(start);
			TaxiSearchAddressTransfer targetAddress = new TaxiSearchAddressTransfer(target);

			mServerTask = new TaxiSearchTask(getActivity(), startAddress, targetAddress, null, startTime,
					selectedEquipments) {
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);

					// A result opens the list of taxis with the raw JSON response. Without one,
					// the task's error message is shown, or a generic one if it is empty.
					if (availableSearchTransfer != null) {
						TaxiSearchFragment.this.showResults(this.serverRequest.getResponse());

					} else if (!TextUtils.isEmpty(getErrorMessage())) {
						Toast.makeText(getActivity(), getErrorMessage(), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(), TaxiSearchFragment.this.getString(R.string.id_051), Toast.LENGTH_LONG).show();
					}
				}

			};

			mServerTask.execute();
		}
	}

	private void showResults(String jsonString) {
		Intent intent = new Intent(getActivity(), TaxiAvailableTaxisActivity.class);
		// The JSON travels as a string extra, and the list's answer comes back under
		// REQUEST_CODE_BOOK.
		intent.putExtra("taxis", jsonString);
		startActivityForResult(intent, REQUEST_CODE_BOOK);
	}

	@Override
	protected void onLocationTimeout() {
		Toast.makeText(getActivity(), R.string.id_2664, Toast.LENGTH_LONG).show();
		// After the timeout message, the search still runs without a location.
		startSearch(selectedEquipments, this.startTime, null);

	}

	/**
	 * Requests the location permission
	 */
	protected void requestLocationPermission(int requestCode) {
		// The rationale text and the main_layout anchor go to permissionHelper. The answer reaches
		// the listener with the given request code.
		permissionHelper.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.id_3746),
				getView().findViewById(R.id.main_layout), requestCode);
	}

	/**
	 * When attached, the origin is cleared first and set to the current location only on a granted
	 * permission. When not attached, the placeholder is set directly and no permission is asked.
	 */
	protected void setCurrentLocationAsOrigin() {
		resetPriceAndTime();
		buttonNotClickabled();
		if (isAdded()) {
			setOrigin(null);
			requestLocationPermission(REQUEST_LOCATION_PERMISSION_FOR_ORIGIN);
		} else {
			this.start = new ConnectionPoint(true);
			setOrigin(start);
			setSource(SourceParam.DIRECT);
		}
	}

	/**
	 * Same flow as for the origin. When not attached, the source is left unchanged.
	 */
	protected void setCurrentLocationAsDestination() {
		resetPriceAndTime();
		buttonNotClickabled();
		if (isAdded()) {
			setDestination(null);
			requestLocationPermission(REQUEST_LOCATION_PERMISSION_FOR_DESTINATION);
		} else {
			target = new ConnectionPoint(true);
			setDestination(target);
		}
	}

	/**
	 * @param connectionPoint
	 *            the new destination
	 */
	public void setDestination(ConnectionPoint connectionPoint) {

		resetPriceAndTime();
		buttonNotClickabled();

		// A null argument becomes an empty point, so target is never null after this call.
		if (connectionPoint == null) {
			connectionPoint = new ConnectionPoint();
		}
		this.target = connectionPoint;
		if (isAdded()) {
			if (targetTextView != null) {
				if (!connectionPoint.isCurrentLocation()) {
					// Drops a pending destination permission request, so a late grant cannot
					// overwrite a point the user just chose.
					permissionHelper.cancel(REQUEST_LOCATION_PERMISSION_FOR_DESTINATION);
				}
				// Three cases: typed text that is not resolved is shown as typed, the current
				// location shows an empty field with the current-location hint, and anything else
				// shows the point's name.
				if (!this.target.isValid() && !TextUtils.isEmpty(target.getName())) {
					targetTextView.setInitialText(target.getName(), false);
				} else if (this.target.isCurrentLocation()) {
					this.target = new ConnectionPoint(true);
					targetTextView.setInitialText("");
					targetTextView.setHint(R.string.id_2657);
				} else {
					targetTextView.setInitialText(this.target.getName());
				}
				searchConnectionOnLocationChanged = false;

				// Ends any wait for a location fix, because the route has changed.
				finishWaiting();

			}
		}
	}

	/**
	 * @param connectionPoint
	 *            the new origin
	 */
	public void setOrigin(ConnectionPoint connectionPoint) {
		resetPriceAndTime();
		buttonNotClickabled();

		// A null argument becomes an empty point, so start is never null after this call.
		if (connectionPoint == null) {
			connectionPoint = new ConnectionPoint();
		}
		this.start = connectionPoint;
		if (isAdded()) {
			if (startTextView != null) {
				if (!connectionPoint.isCurrentLocation()) {
					// Drops a pending origin permission request, so a late grant cannot replace
					// the new origin.
					permissionHelper.cancel(REQUEST_LOCATION_PERMISSION_FOR_ORIGIN);
				}
				if (!this.start.isValid() && !TextUtils.isEmpty(this.start.getName())) {
					startTextView.setInitialText(start.getName(), false);
				} else if (this.start.isCurrentLocation()) {
					this.start = new ConnectionPoint(true);
					startTextView.setInitialText("");
					startTextView.setHint(R.string.id_2657);
				} else {
					startTextView.setInitialText(this.start.getName());
				}
				searchConnectionOnLocationChanged = false;
				finishWaiting();
			}
		}
	}

	/** Location has changed. */
	@Override
	protected void onLocationChanged(Location location) {
		// Fixes arriving when no search is waiting are ignored. A null fix ends the wait with a
		// message and a reset result.
		if (searchConnectionOnLocationChanged) {
			finishWaiting();
			if (location != null) {
				searchConnection();
			} else {
				new CustomDialogBuilder(getActivity(), getString(R.string.id_2664)).showDialog();
				resetPriceAndTime();
				buttonNotClickabled();
			}
		}
	}

	protected void checkLocationPermission() {
		// With the permission granted, listening starts. Without it, current-location points are
		// cleared, so no search waits for a fix that cannot arrive.
		if (permissionHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			myLocation.enableListening();
		} else { // no permission
			if (start.isCurrentLocation()) {
				setOrigin(null);
			}
			if (target.isCurrentLocation()) {
				setDestination(null);
			}
		}
	}

	public void setSource(SourceParam source) {
		this.source = source;
	}

	protected void prepareControls() {

		resetPriceAndTime();
		buttonNotClickabled();

		// The map, favorites and current-position items are shared by both fields. The
		// current-position item uses the same label as the current-location hint.
		SearchFromMap mapItem = new SearchFromMap();
		mapItem.setName(getString(R.string.id_3410));

		SearchFromShortcuts shortcutsItem = new SearchFromShortcuts();
		shortcutsItem.setName(getString(R.string.search_from_favorites));

		SearchFromGeo currentPosItem = new SearchFromGeo();
		currentPosItem.setName(getString(R.string.id_2657));

		this.startTextView = (LocationSearchAutoCompleteTextView) getView().findViewById(R.id.lm_taxi_start);
		// Limits suggestions to the current region's short name.
		startTextView.setRegion(region.getShortName());
		startTextView.addDefaulItem(mapItem);
		startTextView.addDefaulItem(shortcutsItem);
		startTextView.addDefaulItem(currentPosItem);
		startTextView.enableMyLocation(true);

		startTextView.setOnSearchListener(new LocationSearchAutoCompleteTextView.OnSearchListener() {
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
			public void onItemSelected(ConnectionPoint connectionPoint) {
				setOrigin(connectionPoint);
				setSource(SourceParam.DIRECT);
				// Focus target if there is no value before
				if (!TaxiSearchFragment.this.target.isValid() && !TextUtils.isEmpty(target.getName())) {
					targetTextView.requestFocus();
				}
			}

			@Override
			public void onTextChanged(CharSequence s) {
				// FIXME really?
				Log.v(LOG_TAG, "onOriginTextChanged");
				start = new ConnectionPoint();
				searchConnectionOnLocationChanged = false;
			}

			@Override
			public void onRestError(ServerRequest request) {
				TaxiSearchFragment.this.onRestError(request);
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
		// Hides the keyboard when the suggestion list is touched. Returning false lets the list
		// still handle the touch.
		startTextView.setDropDownOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Prevent keyboard from overlaying the dropdown, when focus is
				// lost
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager
						.hideSoftInputFromWindow(startTextView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		this.targetTextView = (LocationSearchAutoCompleteTextView) getView().findViewById(R.id.lm_taxi_target);
		targetTextView.setRegion(region.getShortName());
		targetTextView.addDefaulItem(mapItem);
		targetTextView.addDefaulItem(shortcutsItem);
		targetTextView.addDefaulItem(currentPosItem);
		targetTextView.enableMyLocation(true);

		targetTextView.setOnSearchListener(new LocationSearchAutoCompleteTextView.OnSearchListener() {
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
			public void onItemSelected(ConnectionPoint connectionPoint) {
				setDestination(connectionPoint);
				setSource(SourceParam.DIRECT);
				// Focus start if there is no value before
				if (!TaxiSearchFragment.this.start.isValid() && !TextUtils.isEmpty(start.getName())) {
					startTextView.requestFocus();
				}
			}

			@Override
			public void onTextChanged(CharSequence s) {
				// FIXME really?
				Log.v(LOG_TAG, "onDestinationTextChanged");
				target = new ConnectionPoint();
				searchConnectionOnLocationChanged = false;
			}

			@Override
			public void onRestError(ServerRequest request) {
				TaxiSearchFragment.this.onRestError(request);
			}

			@Override
			public void onSelectFromMap() {
				// Both the map and the favorites entry pass false here, so the chosen place goes
				// to the destination.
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
		targetTextView.setDropDownOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Prevent keyboard from overlaying the dropdown, when focus is
				// lost
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager
						.hideSoftInputFromWindow(targetTextView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
	}

	/**
	 * askForOrigin is unboxed, so passing null throws a NullPointerException.
	 */
	public void onShowShortcuts(Boolean askForOrigin) {
		Intent intent = new Intent(getActivity(), SelectExistingShortCutActivity.class);
		startActivityForResult(intent, askForOrigin ? REQUEST_SELECT_SHORTCUT_ORIGIN
				: REQUEST_SELECT_SHORTCUT_DESTINATION);

	}

	protected void onRestError(ServerRequest request) {
		// Skipped once the fragment has left its activity, because getActivity would then return
		// null.
		if (isAdded()) {
			getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);

			String message = rest().getErrorMessage(getActivity(), request);
			new CustomDialogBuilder(getActivity(), message).showDialog();
		}
	}

	protected void startMapActivity() {
		// Built on the application context, with CONNECTION as the call origin. The chosen place
		// returns under REQUEST_SELECT_PLACE. The 0, 0 transition turns off the opening animation.
		Intent intent = new Intent().setClass(getActionBarActivity().getApplicationContext(),
				getApp().getClassFor(SearchMapActivity.class));
		intent.putExtra("callOrigin", BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.CONNECTION);
		startActivityForResult(intent, REQUEST_SELECT_PLACE);
		getActivity().overridePendingTransition(0, 0);
	}

	/**
	 * Shows map for choosing point on map.
	 * 
	 * @param askForOrigin
	 */
	public void onShowMap(Boolean askForOrigin) {
		ServerModules.ServerModule searchModule = region.getModules().getModule(ServerModules.ModuleType.SEARCH);

		// The map opens directly only when the region has a search module and POI categories.
		// Otherwise the region configuration is fetched again first.
		if (searchModule != null && region.getPoiContainer() != null
				&& region.getPoiContainer().getPoiCategories() != null) {
			// Directly start map activity
			startMapActivity();
		} else {
			// If search module is not available, try to update the region
			if (mServerTask != null) {
				mServerTask.cancel(true);
			}
			// Uses the same slot as startSearch, so starting this cancels a running search.
			mServerTask = new ServerTask(getActivity()) {

				private Region newRegion = null;

				@Override
				protected Void doInBackground(Void... params) {
					// Runs off the main thread. A JSON error is only logged and leaves newRegion
					// null.
					serverRequest = BaseApp.getInstance()
							.rest()
							.base()
							.getRegionConfig(TaxiSearchFragment.this.region.getId(),
									null, null);
					if (serverRequest.isSuccesfullRequest()) {
						try {
							newRegion = RegionJSONParser.getRegion(new JSONObject(serverRequest.getResponse()));
						} catch (JSONException e) {
							Log.e("ServerTask", "Failed to update the region");
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// Shows the server error on a failed request. The new region is kept only if
					// it has a search module; otherwise a generic error is shown.
					if (!serverRequest.isSuccesfullRequest()) {
						String message = TaxiSearchFragment.this.rest().getErrorMessage(appContext, serverRequest);
						new CustomDialogBuilder(TaxiSearchFragment.this.getActivity(), message).showDialog();
					} else if (newRegion != null
							&& newRegion.getModules().getModule(ServerModules.ModuleType.SEARCH) != null) {
						TaxiSearchFragment.this.getApp().setRegion(newRegion);
						TaxiSearchFragment.this.startMapActivity();
					} else {
						String message = TaxiSearchFragment.this.getString(R.string.message_unknown_error);
						new CustomDialogBuilder(TaxiSearchFragment.this.getActivity(), message).showDialog();
					}
				};
			};
			mServerTask.execute();
		}
	}

	/**
	 * Reads the favorite the same way as setStation(HomeScreenFavorite), but sets the origin or
	 * destination directly, without a coordinate check. A missing intent, a missing extra or an
	 * unknown type changes nothing.
	 */
	protected void selectShortcutFromIntent(Intent data, boolean asOrigin) {
		if (data != null) {
			if (data.hasExtra("favorite")) {
				HomeScreenFavorite favorite = data
						.getParcelableExtra("favorite");
				BaseShortCut shortCut = favorite.getShortCut();
				String type = shortCut.getType();
				ConnectionPoint cp = null;
				switch (type) {
				case "STATION":
					StationShortCutData stationData = new Gson().fromJson(shortCut.getData(),
							StationShortCutData.class);
					cp = stationData.createObject();
					break;

				case "GEO":
					GeoShortCutData geoData = new Gson().fromJson(shortCut.getData(), GeoShortCutData.class);
					cp = geoData.createObject();
					break;

				case "POI":
					PoiShortCutData poiData = new Gson().fromJson(shortCut.getData(), PoiShortCutData.class);
					cp = (ConnectionPoint) poiData.createObject();
					break;
				}

				if (cp != null) {
					if (asOrigin) {
						setOrigin(cp);
					} else {
						setDestination(cp);
					}
				}
			}
		}
	}

}
