/*
 * Runs a car-sharing search screen. It keeps the search criteria in fields: city, up to three
 * stations or the device position, car classes, equipment, and start and end time. It shows these
 * in the layout and hands them to a server search task, whose JSON response opens a results
 * screen. Car classes and equipment load once through a data task when the activity is created;
 * until they arrive, startSearch does nothing and the class and equipment frames open a no-data
 * dialog. Picked times come in as DateTime events on the EventBus, which is registered only
 * between onStart and onStop. Results from launched screens and dialogs return through
 * onActivityResultNotHandledByListener, keyed by the request codes below.
 */
package de.ixrolor.leipzigmobil.teilauto.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import de.ixrolor.baselib.logic.PermissionHelper;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.shortcut.BaseShortCut;
import de.ixrolor.baselib.logic.objects.shortcut.GeoShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.PoiShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.StationShortCutData;
import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoAdditionalInfo;
import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoCity;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;
import de.ixrolor.leipzigmobil.objects.teilauto.CarClassTransfer;
import de.ixrolor.leipzigmobil.objects.teilauto.DataTransfer;
import de.ixrolor.leipzigmobil.objects.teilauto.EquipmentTransfer;
import de.ixrolor.leipzigmobil.server.teilauto.TeilAutoDataTask;
import de.ixrolor.leipzigmobil.server.teilauto.TeilAutoSearchTask;
import de.ixrolor.leipzigmobil.teilauto.TeilAutoDateAndTimeDialogProvider;
import de.ixrolor.leipzigmobil.teilauto.city.TeilAutoCityAdapter;
import de.ixrolor.leipzigmobil.teilauto.station.TeilAutoStationAdapter;
import de.ixrolor.leipzigmobil.ui.LMSearchMapActivity;
import de.ixrolor.leipzigmobil.ui.SelectExistingShortCutActivity;
import de.ixrolor.leipzigmobil.ui.base.LMLocationFragment;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoAvailableCarsActivity;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoBookingsActivity;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoSettingsActivity;
import de.ixrolor.leipzigmobil.ui.teilauto.dialog.CarClassDialog;
import de.ixrolor.leipzigmobil.ui.teilauto.dialog.EquipmentDialog;
import de.ixrolor.leipzigmobil.ui.teilauto.dialog.NoVehicleDataDialog;
import de.ixrolor.logic.DateAndTime;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.payment.ui.registration.LoginActivity;
import de.ixrolor.ui.departure.SearchMapActivity;
import de.ixrolor.ui.views.BaseInfoWindow;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.DateTime;

public class TeilAutoSearchFragment extends LMLocationFragment {
    /**
     * REQUEST_LOCATION_PERMISSION goes through PermissionHelper and comes back in the listener
     * from createPermissionsListener. The other codes key the switch in
     * onActivityResultNotHandledByListener, and the dialog codes are set as target-fragment
     * request codes.
     */
    protected static final int REQUEST_CODE_BOOK = 112;
    protected static final int REQUEST_LOGIN_FOR_SEARCH = 113;
    protected static final int REQUEST_LOGIN_FOR_GET_BOOKINGS = 114;
    protected static final int REQUEST_SELECT_SHORTCUT = 115;
    protected static final int REQUEST_LOCATION_PERMISSION = 1;
    protected static final int REQUEST_DIALOG_CAR_CLASS = 104;
    protected static final int REQUEST_DIALOG_EQUIPMENT = 105;
    protected static final int REQUEST_DIALOG_NO_DATA = 107;
    protected static final int REQUEST_SETTINGS = 108;
    protected static final int REQUEST_MAP = 109;

    /**
     * Set in onResume, onEvent and after settings. Unless the user picks an end, the end is the
     * start plus userPeriod hours.
     */
    private DateTime startTime;
    private DateTime endTime;
    /**
     * Hours per booking, read from the "leipzig_mobil" preferences under "carsharing_period" with
     * a default of 2. It is reread on resume and after settings.
     */
    private int userPeriod;
    private List<EquipmentTransfer> selectedEquipments;
    private List<CarClassTransfer> selectedCarClasses;

    /**
     * Can be null after a city pick. The station dialog caps additions at three, and names are
     * compared to detect duplicates.
     */
    private List<SearchPoi> selectedStations;
    private boolean searchFromLocation = false;
    /**
     * Set after a map or shortcut pick. The next opening of the station dialog then clears the
     * stations and restores the default city.
     */
    private boolean searchFromShortcut;
    /**
     * setStation(SearchPoi) sets this flag. It only hides the bookings entry if it is set before
     * onActivityCreated runs.
     */
    private boolean openedFromMap = false;

    private DataTransfer dataTransfer;

    /**
     * Tells onEvent whether the next picked DateTime replaces the start or the end.
     */
    private boolean isStartTimeSelected;

    /**
     * Each task is cancelled in onPause and before a new one of the same kind starts, so at most
     * one of each is kept.
     */
    private TeilAutoSearchTask mServerTask;
    private TeilAutoDataTask mGetDataTask;
    private TeilAutoSearchPresenter searchPresenter;
    private PermissionHelper permissionHelper;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.teilauto_search_fragment, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public String getTitle() {
        return getString(R.string.id_001);
    }

    @Override
    public String getPiwikTyp() {
        return "Carsharing";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_teilauto, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings result resets both times (see REQUEST_SETTINGS). The map result can replace
        // the station selection.
        if (item.getItemId() == R.id.menu_teilauto_settings) {
            Intent i = new Intent(getActivity(), TeilAutoSettingsActivity.class);
            startActivityForResult(i, REQUEST_SETTINGS);
        } else if (item.getItemId() == R.id.menu_info) {
            showInfoDialog();
        } else if (item.getItemId() == R.id.menu_show_map) {
            showMap();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Never null after onActivityCreated, which creates a default when none was set. Location, map
     * and shortcut flows blank its name to "" and set its id to null instead of replacing the
     * object.
     */
    private TeilAutoCity selectedCity;

    /**
     * onActivityCreated replaces both selection lists with empty ones, so values set through these
     * setters before then do not survive.
     */
    public void setSelectedEquipments(List<EquipmentTransfer> selectedEquipments) {
        this.selectedEquipments = selectedEquipments;
    }

    public void setSelectedCarClasses(List<CarClassTransfer> selectedCarClasses) {
        this.selectedCarClasses = selectedCarClasses;
    }

    public TeilAutoCity getSelectedCity() {
        return selectedCity;
    }

    /**
     * A city set before onActivityCreated is kept, because the default is only created when this
     * field is null.
     */
    public void setSelectedCity(TeilAutoCity selectedCity) {
        this.selectedCity = selectedCity;
    }

    /**
     * Created lazily and linked back to this fragment, so city and station clicks and list
     * filtering all go through one presenter.
     */
    private TeilAutoSearchPresenter getSearchPresenter() {
        if (searchPresenter == null) {
            searchPresenter = new TeilAutoSearchPresenter();
            searchPresenter.setSearchFragment(this);
        }
        return searchPresenter;
    }

    private void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle);
        builder.setTitle(R.string.id_001);
        View layout = getActivity().getLayoutInflater().inflate(R.layout.info_dialog, null);
        TextView text = (TextView) layout.findViewById(R.id.text);
        // The string resource is formatted with a phone number from another resource, run through
        // PhoneNumberUtils, and rendered as HTML.
        text.setText(Html.fromHtml(getResources().getString(R.string.id_087, PhoneNumberUtils.formatNumber(getString(R.string.id_805)))));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(layout);
        builder.create().show();
    }

    private void showMap() {
        // getApp().getClassFor resolves the map activity class. The callOrigin extra tells it the
        // call comes from this screen, and its pick comes back under REQUEST_MAP.
        Intent intent = new Intent(getActivity(), getApp().getClassFor(SearchMapActivity.class));
        intent.putExtra("callOrigin", BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.TEILAUTO);
        startActivityForResult(intent, REQUEST_MAP);
    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }

    /**
     * Replaces the whole selection with this one station and leaves location mode. The map-result
     * and favorite paths also call this, so they set openedFromMap too.
     */
    public void setStation(SearchPoi station) {
        selectedStations = new ArrayList<>();
        selectedStations.add(station);
        searchFromLocation = false;
        openedFromMap = true;
    }

    /**
     * Parses the favorite's JSON data according to its type. An unknown type leaves the point
     * null, and a point lacking latitude or longitude changes nothing. Only a complete point
     * replaces the selection and refreshes the label.
     */
    public void setStation(HomeScreenFavorite favorite) {
        BaseShortCut shortCut = favorite.getShortCut();
        String type = shortCut.getType();
        SearchPoi station = new SearchPoi();
        station.setName(favorite.name);
        ConnectionPoint cp = null;
        switch (type) {
            case "STATION":
                StationShortCutData data = new Gson().fromJson(shortCut.getData(),  StationShortCutData.class);
                cp = data.createObject();
                break;
            case "GEO":
                GeoShortCutData data1 = new Gson().fromJson(shortCut.getData(), GeoShortCutData.class);
                cp = data1.createObject();
                break;
            case "POI":
                PoiShortCutData data2 = new Gson().fromJson(shortCut.getData(),  PoiShortCutData.class);
                // The created object is cast to ConnectionPoint here; the STATION and GEO branches
                // assign it without a cast.
                cp = (ConnectionPoint) data2.createObject();
                break;
            default:
                break;
        }

        if (cp != null && cp.getLatitude() != null && cp.getLongitude() != null) {
            station.setLatitude(cp.getLatitude());
            station.setLongitude(cp.getLongitude());
            // Uses the same poi type that the REQUEST_MAP branch gives a picked stop.
            station.setPoiType("HALTESTELLE");
            setStation(station);
            updateStations();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration happens after the presenter starts. onStop unregisters first and stops the
        // presenter last, mirroring this order.
        getSearchPresenter().onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        getSearchPresenter().onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending tasks are cancelled and dropped here. Nothing restarts them on resume: getData
        // runs only from onActivityCreated or after the no-data dialog, and a search only on a new
        // request.
        if (mServerTask != null) {
            mServerTask.cancel(true);
            mServerTask = null;
        }
        if (mGetDataTask != null) {
            mGetDataTask.cancel(true);
            mGetDataTask = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // PermissionHelper is created only here, so the current-position button and
        // searchButtonClicked rely on onActivityCreated having run.
        permissionHelper = new PermissionHelper(this, createPermissionsListener());

        // Label for the negative button of the base class's location-provider dialog. Clicking it
        // runs onNegativeClickLocationProviderDialog, which searches without a location.
        locationDialogNegativeButtonTextRessource = R.string.id_806;

        // Hides the bookings entry and its divider when a station was handed in through setStation
        // before the view existed.
        if (openedFromMap) {
            getView().findViewById(R.id.lm_teilauto_bookings).setVisibility(View.GONE);
            getView().findViewById(R.id.lm_teilauto_divider).setVisibility(View.GONE);
        }

        initializeOnClickListener();

        if (selectedCity == null) {
            selectedCity = new TeilAutoCity();
            selectedCity.setName("Leipzig");
            selectedCity.setId(null);
        }

        updateCityView();

        // Both lists start empty. updateCarClasses later fills the class list with every class
        // once data arrives.
        selectedCarClasses = new ArrayList<>();
        selectedEquipments = new ArrayList<>();

        // Keeps a station preset through setStation, which can run before this method.
        selectedStations = selectedStations != null ? selectedStations : new ArrayList<SearchPoi>();

        getData();

        // No position is tracked from the start. The no-argument startSearch from the base class
        // is used for a position search, and it ends in onLocationFound, onLocationTimeout or the
        // provider dialog's negative button.
        myLocation.disableListening();

        updateStations();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so a period changed elsewhere applies here.
        userPeriod = getActionBarActivity().getSharedPreferences("leipzig_mobil", 0).getInt("carsharing_period", 2);

        // A start that is still in the future is kept. A missing or past start is moved to the
        // next quarter hour.
        if (startTime == null || startTime.isBeforeNow()) {
            startTime = DateTime.now();
            //e.g. round 16:22 to 16:30
            startTime = DateAndTime.getInstance().roundMinutesToNextQuarterHour(startTime);
        }

        // The end is always recomputed from the start, so a hand-picked end is lost on resume. For
        // example, a start of 16:30 with period 2 gives an end of 18:30.
        endTime = new DateTime(startTime.getMillis() + (userPeriod * 60 * 60 * 1000));

        updateDateView();

        updateTimeView();
    }

    /**
     * Each date or time field records which end it edits and seeds the shared dialog provider with
     * the current value. The chosen value comes back through onEvent.
     */
    private void initializeOnClickListener() {
        getView().findViewById(R.id.lm_search_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchButtonClicked();
            }
        });
        getView().findViewById(R.id.lm_teilauto_bookings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBookingsClicked();
            }
        });

        getView().findViewById(R.id.lm_teilauto_date_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartTimeSelected = true;
                TeilAutoDateAndTimeDialogProvider.getInstance().setDateTime(startTime);
                TeilAutoDateAndTimeDialogProvider.getInstance().showDateDialog(getContext());
            }
        });
        getView().findViewById(R.id.lm_teilauto_time_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartTimeSelected = true;
                TeilAutoDateAndTimeDialogProvider.getInstance().setDateTime(startTime);
                TeilAutoDateAndTimeDialogProvider.getInstance().showTimeDialog(getContext());
            }
        });

        getView().findViewById(R.id.lm_teilauto_date_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartTimeSelected = false;
                TeilAutoDateAndTimeDialogProvider.getInstance().setDateTime(endTime);
                TeilAutoDateAndTimeDialogProvider.getInstance().showDateDialog(getContext());
            }
        });
        getView().findViewById(R.id.lm_teilauto_time_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartTimeSelected = false;
                TeilAutoDateAndTimeDialogProvider.getInstance().setDateTime(endTime);
                TeilAutoDateAndTimeDialogProvider.getInstance().showTimeDialog(getContext());
            }
        });
        getView().findViewById(R.id.lm_teilauto_station_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSearchPresenter().onStationClicked();
            }
        });
        getView().findViewById(R.id.lm_teilauto_category_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCarClassesDialog();
            }
        });
        getView().findViewById(R.id.lm_teilauto_equipment_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEquipmentDialog();
            }
        });
        getView().findViewById(R.id.lm_teilauto_city_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSearchPresenter().onCityClicked();
            }
        });
        getView().findViewById(R.id.teilauto_search_fragment_button_shortcut).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectExistingShortCutActivity.class);
                startActivityForResult(intent, REQUEST_SELECT_SHORTCUT);
            }
        });
        getView().findViewById(R.id.teilauto_search_fragment_button_current_position).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for fine location with a rationale string anchored to the main layout. The
                // answer reaches the listener from createPermissionsListener under
                // REQUEST_LOCATION_PERMISSION.
                permissionHelper.requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.id_3746), getView().findViewById(R.id.teilauto_search_fragment_main), REQUEST_LOCATION_PERMISSION);
            }
        });
    }

    /**
     * When permission is granted, the screen switches to location mode. The city is blanked, and
     * the station list is replaced by one entry with id "-1", city "-1" and a fixed name string,
     * so checkInput sees a non-empty list. When it is denied, location mode is turned off and the
     * stations stay as they are. The label is refreshed in both cases.
     */
    protected PermissionHelper.OnPermissionsListener createPermissionsListener() {
        return new PermissionHelper.OnPermissionsListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, boolean granted) {
                if (requestCode == REQUEST_LOCATION_PERMISSION) {
                    searchFromLocation = granted;
                    if (granted) {
                        selectedCity.setName("");
                        selectedCity.setId(null);
                        ((TextView) getView().findViewById(R.id.lm_teilauto_city)).setText("");
                        selectedStations = new ArrayList<>();
                        SearchPoi currentPositionItem = new SearchPoi();
                        currentPositionItem.setId("-1");
                        currentPositionItem.setName(getString(R.string.id_077));
                        currentPositionItem.setCity("-1");
                        currentPositionItem.setPoiType("HALTESTELLE");
                        selectedStations.add(currentPositionItem);
                    }
                    updateStations();
                }
            }
        };
    }

    private void getData() {
        if (mGetDataTask != null) {
            mGetDataTask.cancel(true);
            mGetDataTask = null;
        }
        mGetDataTask = new TeilAutoDataTask(getActionBarActivity()) {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The unqualified dataTransfer is the task's own member, copied into the
                // fragment's field of the same name.
                if (dataTransfer != null) {
                    TeilAutoSearchFragment.this.dataTransfer = dataTransfer;
                    updateCarClasses();
                } else {
                    // Nothing re-enables the button here. Confirming the no-data dialog calls
                    // getData again.
                    getView().findViewById(R.id.lm_search_action).setEnabled(false);
                }
            }
        };
        mGetDataTask.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the helper can match the code and call the permission listener.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * checkInput runs first and also drops seconds from both times. A position search needs both a
     * granted permission and location mode; otherwise the stations are searched with a null
     * location.
     */
    private void searchButtonClicked() {
        if (checkInput()) {
            if (permissionHelper.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) && searchFromLocation) {
                startSearch();
            } else {
                startSearch(selectedCarClasses, selectedEquipments, selectedStations, startTime, endTime, null);
            }
        }
    }

    private void getBookingsClicked() {
        // Without a login, the login screen opens first. Its result under
        // REQUEST_LOGIN_FOR_GET_BOOKINGS calls this method again if the user is then logged in.
        if (!getApp().getUserProfile().isLoggedIn()) {
            Intent intent = new Intent(getActivity(), getApp().getClassFor(LoginActivity.class));
            startActivityForResult(intent, REQUEST_LOGIN_FOR_GET_BOOKINGS);
        } else {
            Intent i = new Intent(getActivity(), TeilAutoBookingsActivity.class);
            startActivity(i);
        }
    }

    @Override
    protected void onNegativeClickLocationProviderDialog() {
        super.onNegativeClickLocationProviderDialog();
        startSearch(selectedCarClasses, selectedEquipments, selectedStations, startTime, endTime, null);
    }

    @Override
    protected void onLocationFound(Location currentLocation) {
        // The station list is still sent along with the found position.
        startSearch(selectedCarClasses, selectedEquipments, selectedStations, startTime, endTime, currentLocation);
    }

    /**
     * Fails with a toast when the station list is empty. Both times then lose their seconds and
     * milliseconds, and the end must be strictly after the start. For example, 16:30:45 and
     * 16:30:10 both become 16:30:00, which are equal, so the check fails.
     */
    private boolean checkInput() {
        if ((!searchFromLocation && selectedStations == null) || selectedStations.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.id_044), Toast.LENGTH_LONG).show();
            return false;
        }

        startTime = startTime.withMillisOfSecond(0).withSecondOfMinute(0);
        endTime = endTime.withMillisOfSecond(0).withSecondOfMinute(0);

        // isAfter is false for equal instants, so a zero-length period counts as an error.
        boolean error = !endTime.isAfter(startTime);

        if (error) {
            Toast.makeText(getActivity(), getString(R.string.id_045), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Receives the DateTime posted by the date and time dialogs. A past value becomes the next
     * quarter hour from now. Picking a start moves the end to start plus userPeriod hours; for
     * example, a start of 10:00 with period 3 gives 13:00. Picking an end sets only the end, and
     * its order is checked later in checkInput.
     */
    public void onEvent(DateTime event) {

        DateTime time = event;
        if (event.isBeforeNow()) {
            time = DateTime.now();
            //e.g. round 16:22 to 16:30
            time = DateAndTime.getInstance().roundMinutesToNextQuarterHour(time);
        }
        if (isStartTimeSelected) {
            startTime = time;

            endTime = new DateTime(startTime.getMillis() + (userPeriod * 60 * 60 * 1000));
        } else {
            endTime = time;
        }
        updateTimeView();
        updateDateView();
    }

    /**
     * Each query filters the full list passed in, not the previous result. A pick sets the city,
     * leaves location mode and clears the stations.
     */
    public void showCitySearchDialog(final List<TeilAutoCity> cities) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.LMPickerStyle);

        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final TeilAutoCityAdapter cityAdapter = new TeilAutoCityAdapter(getContext());
        cityAdapter.setCities(cities);
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.teilauto_city_dialog, null, false);
        alertDialogBuilder.setTitle(R.string.title_city);
        alertDialogBuilder.setView(inflate);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        final ListView cityList = (ListView) inflate.findViewById(R.id.teilauto_city_dialog_city_list);
        cityList.setAdapter(cityAdapter);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) getView().findViewById(R.id.lm_teilauto_city)).setText(cityAdapter.getItem(position).getName());
                selectedCity = cityAdapter.getItem(position);
                searchFromLocation = false;
                // Null rather than empty. updateStations shows an empty label for it, and
                // addSelectedStations creates a new list on the next pick.
                selectedStations = null;
                updateStations();
                alertDialog.dismiss();
            }
        });
        SearchView searchView = (SearchView) inflate.findViewById(R.id.teilauto_city_dialog_search_view);
        // The query listener is attached after this call, so the list first shows every city.
        searchView.setQuery(selectedCity.getName(), false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                cityAdapter.setCities(getSearchPresenter().searchCites(cities, query));
                // Returning false leaves submit handling to the SearchView itself.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                cityAdapter.setCities(getSearchPresenter().searchCites(cities, newText));
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * The dialog gets the current selection list and reports under REQUEST_DIALOG_EQUIPMENT, which
     * refreshes the label. The target is set after show().
     */
    protected void showEquipmentDialog() {
        if (dataTransfer == null) {
            showNoDataDialog();
        } else {
            EquipmentDialog dialog = new EquipmentDialog();
            dialog.setAvailableEquipments(dataTransfer.getEquipments());
            dialog.setSelectedEquipments(selectedEquipments);
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            dialog.setTargetFragment(this, REQUEST_DIALOG_EQUIPMENT);
        }
    }

    protected void showCarClassesDialog() {
        if (dataTransfer == null) {
            showNoDataDialog();
        } else {
            CarClassDialog dialog = new CarClassDialog();
            dialog.setAvailableClasses(dataTransfer.getCarClasses());
            dialog.setSelectedClasses(selectedCarClasses);
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            dialog.setTargetFragment(this, REQUEST_DIALOG_CAR_CLASS);
        }
    }

    /**
     * Leaving location or shortcut mode starts from an empty list and the default city. Clicks
     * change selectedStations at once. OK refreshes the station and city labels, while Cancel only
     * closes the dialog and does not restore the previous list.
     */
    protected void showStationSearchDialog(final List<ISearchResult> availableStations) {
        if (searchFromLocation) {
            searchFromLocation = false;
            selectedStations = new ArrayList<>();
            selectedCity.setName("Leipzig");
            selectedCity.setId(null);
        }
        if (searchFromShortcut) {
            searchFromShortcut = false;
            selectedStations = new ArrayList<>();
            selectedCity.setName("Leipzig");
            selectedCity.setId(null);
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.LMPickerStyle);
        final TeilAutoStationAdapter stationAdapter = new TeilAutoStationAdapter(getContext());
        stationAdapter.setStations(availableStations, selectedStations);

        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                updateStations();
                updateCityView();

            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final View inflate = LayoutInflater.from(getContext()).inflate(R.layout.teil_auto_station_dialog, null, false);
        updateStationsView(inflate);
        alertDialogBuilder.setTitle(R.string.id_026);
        alertDialogBuilder.setView(inflate);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // A working copy that holds the current filter result, so the adapter refresh after a
        // click keeps the filter.
        final List<ISearchResult> stationsToShow = new ArrayList<>(availableStations);

        final ListView stationList = (ListView) inflate.findViewById(R.id.teilauto_station_dialog_station_list);
        stationList.setAdapter(stationAdapter);
        stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checkbox is found by a tag equal to the station name and then toggled by
                // hand.
                CheckBox viewWithTag = (CheckBox) view.findViewWithTag(stationAdapter.getItem(position).getName());
                viewWithTag.setChecked(!viewWithTag.isChecked());

                if (viewWithTag.isChecked()) {
                    // May refuse when three stations are already chosen, and then unchecks the box
                    // again.
                    addSelectedStations(stationAdapter.getItem(position), viewWithTag);
                } else {
                    removeSelectedStation(stationAdapter.getItem(position));
                }
                stationAdapter.setStations(stationsToShow, selectedStations);
                updateStationsView(inflate);
            }
        });
        SearchView searchView = (SearchView) inflate.findViewById(R.id.teilauto_station_dialog_search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                stationsToShow.clear();
                stationsToShow.addAll(getSearchPresenter().searchStations(availableStations, query));
                stationAdapter.setStations(stationsToShow, selectedStations);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                stationsToShow.clear();
                stationsToShow.addAll(getSearchPresenter().searchStations(availableStations, newText));
                stationAdapter.setStations(stationsToShow, selectedStations);
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * Lists the chosen names one per line, or hides the frame when there are none.
     */
    private void updateStationsView(View stationDialog) {
        LinearLayout layout = (LinearLayout) stationDialog.findViewById(R.id.teilauto_station_dialog_stations_frame);
        if (selectedStations != null && !selectedStations.isEmpty()) {
            layout.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            for (ISearchResult result : selectedStations) {
                sb.append(result.getName()).append("\n");
            }
            TextView text = (TextView) stationDialog.findViewById(R.id.teilauto_station_dialog_selected_stations);
            text.setText(sb.toString());
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Stations are matched by name, and only the first match is removed. The loop breaks right
     * after the removal, before the iterator moves on.
     */
    private void removeSelectedStation(ISearchResult item) {
        if (item != null) {
            if (selectedStations != null && !selectedStations.isEmpty()) {
                for (ISearchResult searchResult : selectedStations) {
                    if (searchResult.getName().equals(item.getName())) {
                        selectedStations.remove(searchResult);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A null or empty list is replaced by a new list holding the item. Otherwise the item is added
     * only if fewer than three are chosen and no entry has the same name. For example, with three
     * chosen, a fourth gives a toast and its box is unchecked. The item is cast to SearchPoi.
     */
    private void addSelectedStations(ISearchResult item, CheckBox selectedCheckbox) {
        if (item != null) {
            if (selectedStations != null && !selectedStations.isEmpty()) {
                if (selectedStations.size() < 3) {
                    boolean exits = false;
                    for (ISearchResult searchResult : selectedStations) {
                        if (searchResult.getName().equals(item.getName())) {
                            exits = true;
                            break;
                        }
                    }
                    if (!exits) {
                        selectedStations.add((SearchPoi) item);
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.id_040), Toast.LENGTH_LONG).show();
                    selectedCheckbox.setChecked(false);
                }
            } else {
                selectedStations = new ArrayList<>();
                selectedStations.add((SearchPoi) item);
            }
        }
    }

    /**
     * Reports under REQUEST_DIALOG_NO_DATA, where OK reloads the data.
     */
    protected void showNoDataDialog() {
        NoVehicleDataDialog dialog = new NoVehicleDataDialog();
        dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
        dialog.setTargetFragment(this, REQUEST_DIALOG_NO_DATA);
    }

    /**
     * Location mode shows a fixed string. Otherwise the names are joined with ", ". As a side
     * effect, selectedCity takes the city from the car-sharing info of a selected station, and the
     * last such station wins.
     */
    public void updateStations() {
        TextView stations = (TextView) getView().findViewById(R.id.lm_teilauto_station);
        if (searchFromLocation) {
            stations.setText(R.string.id_077);
        } else {
            StringBuilder sb = new StringBuilder();
            if (selectedStations != null && !selectedStations.isEmpty()) {
                int i = 0;
                for (ISearchResult tmpResult : selectedStations) {
                    if (tmpResult instanceof SearchPoi
                            && ((SearchPoi) tmpResult).getAdditionalInfoTransfer() instanceof TeilAutoAdditionalInfo) {
                        SearchPoi poi = (SearchPoi) tmpResult;
                        selectedCity = ((TeilAutoAdditionalInfo) poi.getAdditionalInfoTransfer()).getCity();
                    }
                    if (i != 0) {
                        sb.append(", ");
                    }
                    sb.append(tmpResult.getName());
                    i++;
                }
                stations.setText(sb.toString());
            } else {
                stations.setText("");
            }
        }
    }

    private void updateEquipments() {
        // An empty selection clears the label text.
        if (CollectionUtils.isEmpty(selectedEquipments)) {
            ((TextView) getView().findViewById(R.id.lm_teilauto_equipment)).setText("");
        } else {
            // Joins the long names with ", ".
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (EquipmentTransfer tmpEquipment : selectedEquipments) {
                if (i != 0) {
                    sb.append(", ");
                }
                sb.append(tmpEquipment.getLongName());
                i++;
            }
            ((TextView) getView().findViewById(R.id.lm_teilauto_equipment)).setText(sb.toString());
        }
    }

    /**
     * An empty selection is filled with every class from dataTransfer, so it needs loaded data.
     * Both callers ensure this: the data task's success, and the class dialog, which opens only
     * when data exists.
     */
    private void updateCarClasses() {
        StringBuilder sb = new StringBuilder();
        if (CollectionUtils.isEmpty(selectedCarClasses)) {
            selectedCarClasses = new ArrayList<>();
            selectedCarClasses.addAll(dataTransfer.getCarClasses());
        }
        int i = 0;
        for (CarClassTransfer tmpcarClass : selectedCarClasses) {
            if (i != 0) {
                sb.append(", ");
            }
            sb.append(tmpcarClass.getName());
            i++;
        }
        ((TextView) getView().findViewById(R.id.lm_teilauto_category)).setText(sb.toString());
    }

    @Override
    public void onActivityResultNotHandledByListener(int requestCode, int resultCode, Intent data) {
        super.onActivityResultNotHandledByListener(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DIALOG_CAR_CLASS:
                // Either result code refreshes the label from selectedCarClasses.
                if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                    updateCarClasses();
                }
                break;
            case REQUEST_DIALOG_EQUIPMENT:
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
                // Unlike onResume, this resets the start to the next quarter hour even when a
                // future start was set, then recomputes the end with the period that may have
                // changed.
                userPeriod = getActionBarActivity().getSharedPreferences("leipzig_mobil", 0).getInt("carsharing_period", 2);
                startTime = DateTime.now();
                //e.g. round 16:22 to 16:30
                startTime = DateAndTime.getInstance().roundMinutesToNextQuarterHour(startTime);

                endTime = new DateTime(startTime.getMillis() + (userPeriod * 60 * 60 * 1000));

                updateTimeView();

                updateDateView();
                break;
            case REQUEST_MAP:
                // A point picked on the map becomes the only station, clears the city and marks
                // the selection as coming from a shortcut. A car-sharing place comes back as it is
                // (LMSearchMapActivity.PARAM_TEILAUTO), any other point as a stop.
                if (data != null) {
                    SearchPoi station = null;
                    if (data.hasExtra("station")) {
                        ConnectionPoint cp = data.getParcelableExtra("station");
                        station = new SearchPoi();
                        station.setName(cp.getName());
                        station.setPoiType("HALTESTELLE");
                        station.setLatitude(cp.getLatitude());
                        station.setLongitude(cp.getLongitude());
                    } else if (data.hasExtra(LMSearchMapActivity.PARAM_TEILAUTO)) {
                        station = data.getParcelableExtra(LMSearchMapActivity.PARAM_TEILAUTO);
                    }

                    // setStation replaces the list and leaves location mode. updateStations runs
                    // before updateCityView so that a city taken from the station's car-sharing
                    // info shows in the city field.
                    if (station != null) {
                        selectedCity.setName("");
                        selectedCity.setId(null);
                        searchFromShortcut = true;
                        setStation(station);
                        updateStations();
                        updateCityView();
                    }
                }
                break;
            case REQUEST_CODE_BOOK:
                // After a successful booking, the bookings list opens.
                if (resultCode == Activity.RESULT_OK) {
                    Intent i = new Intent(getActivity(), TeilAutoBookingsActivity.class);
                    startActivity(i);
                }
                break;
            case REQUEST_LOGIN_FOR_SEARCH:
                // Repeats the search that needed a login, but only if the login succeeded.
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
                // The city is blanked before the favorite is applied.
                // setStation(HomeScreenFavorite) refreshes the station label by itself, and only
                // when the favorite yields coordinates.
                if (resultCode == Activity.RESULT_OK && data.hasExtra("favorite")) {
                    HomeScreenFavorite favorite = data.getParcelableExtra("favorite");
                    selectedCity.setName("");
                    selectedCity.setId(null);
                    searchFromShortcut = true;
                    updateCityView();
                    setStation(favorite);
                }
                break;
            default:
                break;
        }
    }

    private void updateCityView() {
        ((TextView) getView().findViewById(R.id.lm_teilauto_city)).setText(selectedCity.getName());
    }

    private void updateDateView() {
        // Shows the start and end dates side by side, formatted by the shared DateAndTime helper.
        String dateString = DateAndTime.getInstance().getDateString(getContext(), startTime, true);
        TextView et = (TextView) getView().findViewById(R.id.lm_teilauto_date_start);
        et.setText(dateString);

        dateString = DateAndTime.getInstance().getDateString(getContext(), endTime, true);
        et = (TextView) getView().findViewById(R.id.lm_teilauto_date_end);
        et.setText(dateString);
    }

    private void updateTimeView() {
        String timeString = DateAndTime.getInstance().getTimeString(getContext(), startTime);
        TextView et = (TextView) getView().findViewById(R.id.lm_teilauto_time_start);
        et.setText(timeString);

        timeString = DateAndTime.getInstance().getTimeString(getContext(), endTime);
        et = (TextView) getView().findViewById(R.id.lm_teilauto_time_end);
        et.setText(timeString);
    }

    /**
     * Does nothing until the data has loaded. A running search is cancelled first. The city comes
     * from the field, not a parameter, and an empty or null class list is replaced by every class.
     * The time and station arguments are sent as passed.
     */
    private void startSearch(List<CarClassTransfer> selectedCarClasses, List<EquipmentTransfer> selectedEquipments, List<SearchPoi> selectedStations,
                             DateTime startTime, DateTime endTime, Location location) {
        if (dataTransfer != null) {
            if (mServerTask != null) {
                mServerTask.cancel(true);
                mServerTask = null;
            }

            TeilAutoSearchTransfer searchTransfer = new TeilAutoSearchTransfer();

            searchTransfer.setSelectedCity(selectedCity);
            searchTransfer.setLocation(location);
            searchTransfer.setSelectedStations(selectedStations);
            searchTransfer.setSelectedEquipment(selectedEquipments);
            searchTransfer.setSelectedClasses(selectedCarClasses == null || selectedCarClasses.isEmpty() ? dataTransfer.getCarClasses() : selectedCarClasses);
            searchTransfer.setStartTime(startTime);
            searchTransfer.setEndTime(endTime);

            mServerTask = new TeilAutoSearchTask(getActivity(), searchTransfer) {
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // availableSearchTransfers and serverRequest are members of the task. A
                    // non-empty result opens the results screen with the raw response. Otherwise
                    // the server's error text is shown, or a generic message when that text is
                    // empty.
                    if (availableSearchTransfers != null && !availableSearchTransfers.isEmpty()) {
                        showResults(this.serverRequest.getResponse());
                    } else {
                        if (!TextUtils.isEmpty(getErrorMessage())) {
                            Toast.makeText(getActivity(), getErrorMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), TeilAutoSearchFragment.this.getString(R.string.id_051), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            };
            mServerTask.execute();
        }
    }

    private void showResults(String jsonString) {
        Intent intent = new Intent(getActivity(), TeilAutoAvailableCarsActivity.class);
        intent.putExtra("cars", jsonString);
        // Uses REQUEST_CODE_BOOK, so a booking made there opens the bookings list on return.
        startActivityForResult(intent, REQUEST_CODE_BOOK);
    }

    @Override
    protected void onLocationTimeout() {
        // Warns the user and then searches the stations without a position.
        Toast.makeText(getActivity(), R.string.id_2664, Toast.LENGTH_LONG).show();
        startSearch(selectedCarClasses, selectedEquipments, selectedStations, startTime, endTime, null);
    }

    /**
     * Adds no methods of its own to the base listener.
     */
    public interface TeilAutoSearchListener extends IxroLorBaseFragment.IxroLorBaseListener {
    }
}
