/*
 * Lets the user pick a place, either as a map or as a list of nearby places, and hands the chosen
 * place back to the calling screen as an activity result. Typing into the action-bar SearchView
 * runs a location search whose hits appear as suggestions. The map fragment asks for places inside
 * a bounding box or for a reverse-geocoded address through startPlaceSearch and
 * startReverseSearch, and each server reply is pushed to both mMapFragment and mListFragment.
 * onStart starts location listening, and onStop stops it, cancels the running tasks and stores the
 * class of the shown fragment. The POI filter comes from the intent, can be replaced by the filter
 * fragment, and is passed along with every search and to every fragment this class sets up.
 */
package de.ixrolor.ui.departure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.PoiCategory;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.SearchAddress;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.search.SearchRefinement;
import de.ixrolor.baselib.logic.objects.search.SearchStation;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.baselib.ui.fragments.OsmdroidMapFragment;
import de.ixrolor.baselib.util.osmdroid.MyLocationProviderAdapter;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.FragmentCache;
import de.ixrolor.logic.SearchLocation;
import de.ixrolor.ui.PlacesAdapter;
import de.ixrolor.ui.fragments.INearStationsFragment;
import de.ixrolor.ui.fragments.INearStationsListener;
import de.ixrolor.ui.fragments.NearStationsListFragment;
import de.ixrolor.ui.fragments.PlacesFilterFragment;
import de.ixrolor.ui.fragments.SearchMapFragment;
import de.ixrolor.ui.views.BaseInfoWindow;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.location.MyLocation;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.ArrayList;

import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import server.GetNearPlacesTask;
import server.ReverseGeocodingTask;

public class SearchMapActivity extends IxroLorActionBarActivity implements IxroLorBaseFragment.IxroLorBaseListener, OsmdroidMapFragment.OsmdroidMapListener, INearStationsListener, BaseFragment.FragmentListenerProxy, PlacesFilterFragment.PlacesFilterListener
{
    /**
     * Preference key under which onStop stores the class name of the fragment being shown.
     */
    protected static final String KEY_FRAGMENT = "fragment";
    private static final String PREFERENCES_NAME = "ConnectionFragment";
    private static final long GET_CURRENT_LOCATION_TIMEOUT = 15000; // milliseconds
    private static final long MAX_GEO_AGE = 60000; // maximal 1 minute old
    private static final float MIN_GEO_ACCURACY = 250; // meters
    private static final String LOG_TAG = "NearStations";

    // result codes for a place chosen as origin or destination
    public static final int RESULT_ORIGIN = 11;
    public static final int RESULT_DESTINATION = 12;
    /**
     * Request code for the station monitor; onActivityResult matches it to refresh both fragments.
     */
    private static final int RESULT_STATIONMONITOR = 20;

    /**
     * Intent extras: PARAM_CALL_ORIGIN picks the search types and the fragment setup, and
     * PARAM_POI_FILTER seeds poiFilter; PARAM_STATION and PARAM_SOURCE carry the place out in
     * results and in the station monitor intent.
     */
    public static final String PARAM_CALL_ORIGIN = "callOrigin";
    public static final String PARAM_SOURCE = "source";
    public static final String PARAM_STATION = "station";
    public static final String PARAM_POI_FILTER = "poiFilter";

    /**
     * Non-null only while a bounding-box request runs; getNearPlacesFromServer uses it as a busy
     * flag.
     */
    private GetNearPlacesTask getNearPlacesTask;
    private ReverseGeocodingTask getAddressForCoordinateTask;
    protected MyLocation myLocation;

    protected static final int REQUEST_ENABLE_LOCATION_SERVICE = 1;
    /**
     * The fragment now shown in near_stations_content, set only by switchContent.
     */
    private Fragment mContent;

    private Fragment mMapFragment;
    private Fragment mListFragment;

    protected static final int MIN_LENGTH_FOR_SEARCH = 3;
    private SearchView mSearchView;
    private SearchLocation mSearchLocation;
    /**
     * Last place list that arrived without error; the error paths only check whether it is
     * non-empty to pick the dialog form.
     */
    private ArrayList<ISearchResult> resultList;
    private FragmentCache fragmentCache;
    /**
     * Whether a POI filter is active; onPrepareOptionsMenu uses it to choose the filter icon.
     */
    private boolean mFilterSet;
    private ArrayList<String> poiFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // call first
        fragmentCache = new FragmentCache(this);

        super.onCreate(savedInstanceState);

        Log.v("Densitiy", "densitiy="+getResources().getDisplayMetrics().density);

        setContentView(R.layout.search_map_activity);

        // MyLocation is subclassed here so a location fix goes to this activity's
        // onLocationChanged hook and a GPS timeout reaches both fragments, whichever one is on
        // screen.
        LocationManager locationManager = (LocationManager) getApp().getSystemService(Context.LOCATION_SERVICE);
        myLocation = new MyLocation(locationManager)
        {
            @Override
            public void onMyLocationChanged(Location location)
            {
                super.onMyLocationChanged(location);
                SearchMapActivity.this.onLocationChanged(location);
            }

            @Override
            public void onTimeoutOccured()
            {
                super.onTimeoutOccured();
                if (mMapFragment != null)
                {
                    ((INearStationsFragment) mMapFragment).onGPSTimeOut();
                }
                if (mListFragment != null)
                {
                    ((INearStationsFragment) mListFragment).onGPSTimeOut();
                }
            }
        };
        // Both fragments are prepared up front so results can be pushed to each of them, not only
        // to the visible one; prepareFragment reuses an instance the fragment manager still holds
        // under the class-name tag.
        mMapFragment = prepareFragment((Class)getClassFor(SearchMapFragment.class));
        mListFragment = prepareFragment(NearStationsListFragment.class);

        // The list is shown only if the stored value names NearStationsListFragment; anything
        // else, including no stored value, shows the map.
        String prefFragment = getApp().getPrefUtility().getStringFromPreferences(PREFERENCES_NAME, KEY_FRAGMENT);

        if (NearStationsListFragment.class.getName().equals(prefFragment))
        {
            switchContent(mListFragment);
        }
        else
        {
            switchContent(mMapFragment);
        }

        if (getIntent() != null)
        {
            poiFilter = getIntent().getStringArrayListExtra(PARAM_POI_FILTER);
        }
    }

    /**
     * Built lazily by the first startSearch; the call origin from the intent limits which kinds of
     * location the search returns.
     */
    protected void prepareSearchLocation()
    {
        mSearchLocation = new SearchLocation(getApplicationContext(), new SearchLocation.OnResultListener()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onResult(ArrayList<ISearchResult> resultList)
            {
                // Only results are handled; start, cancel and REST errors from the search are
                // ignored.
                onSearchResult(resultList);

            }

            @Override
            public void onCancelled()
            {
            }

            @Override
            public void onRestError(ServerRequest serverRequest)
            {
            }
        });

        // Origins are compared by reference because they are enum constants; an origin not listed
        // here leaves the types SearchLocation starts with.
        if (getIntent().getSerializableExtra(PARAM_CALL_ORIGIN) == BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.CONNECTION)
        {
            mSearchLocation.setSearchLocationTypes(new SearchLocation.SearchLocationType[]
                    {SearchLocation.SearchLocationType.Station, SearchLocation.SearchLocationType.Address, SearchLocation.SearchLocationType.POI});
        }
        else if (getIntent().getSerializableExtra(PARAM_CALL_ORIGIN) == BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.STATION)
        {
            mSearchLocation.setSearchLocationTypes(new SearchLocation.SearchLocationType[]
                    {SearchLocation.SearchLocationType.Station});
        }
        else if (getIntent().getSerializableExtra(PARAM_CALL_ORIGIN) == BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.NEXTBIKE)
        {
            mSearchLocation.setSearchLocationTypes(new SearchLocation.SearchLocationType[]
                    {SearchLocation.SearchLocationType.POI});

        }
        else if (getIntent().getSerializableExtra(PARAM_CALL_ORIGIN) == BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.TEILAUTO)
        {
            mSearchLocation.setSearchLocationTypes(new SearchLocation.SearchLocationType[]
                    {SearchLocation.SearchLocationType.Station, SearchLocation.SearchLocationType.POI});
        }
        else if (getIntent().getSerializableExtra(PARAM_CALL_ORIGIN) == BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.FMS)
        {
            mSearchLocation.setSearchLocationTypes(new SearchLocation.SearchLocationType[]
                    {SearchLocation.SearchLocationType.Station, SearchLocation.SearchLocationType.POI});
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // A location is requested only if enableListening reports success, accepting a fix at most
        // 60 s old and 250 m accurate, or giving up after 15 s.
        if (myLocation.enableListening())
        {
            myLocation.getCurrentLocation(MAX_GEO_AGE, MIN_GEO_ACCURACY, GET_CURRENT_LOCATION_TIMEOUT);
        }

    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // The search is cancelled and listening stopped when the activity leaves the screen, so no
        // callback reaches it while stopped.
        if (mSearchLocation != null) mSearchLocation.cancel();
        myLocation.disableListening();

        cancelGetNearStationsTask();
        cancelGetAddressFromCoordinateTask();

        if (mContent != null)
        {
            // The class name is saved so the next onCreate can reopen the same kind of view.
            getApp().getPrefUtility().writeStringToPreferences(KEY_FRAGMENT, mContent.getClass().getName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_search_map, menu);
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Both view-switch items are hidden on every prepare; the filter item is made visible here
        // only for the CONNECTION origin.
        menu.findItem(R.id.menu_show_map).setVisible(false);
        menu.findItem(R.id.menu_show_list).setVisible(false);
        if (getIntent().getSerializableExtra(PARAM_CALL_ORIGIN) == BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.CONNECTION){
            menu.findItem(R.id.menu_filter).setVisible(true);
        }

        menu.findItem(R.id.menu_filter).setIcon(mFilterSet ? R.drawable.filter_on : R.drawable.filter_off);

        // Runs on every menu prepare, so mSearchView always refers to the SearchView of the
        // current menu.
        setupSearchView(menu.findItem(R.id.menu_search));

        return super.onPrepareOptionsMenu(menu);

    }
    public void addFragmentListener(String tag, BaseFragment.BaseListener listener)
    {
        fragmentCache.addListener(tag, listener);
    }

    protected BaseFragment.BaseListener getFragmentListener(String tag)
    {
        return fragmentCache.getListener(tag);
    }

    /**
     * Both the online and the offline path first get the current poiFilter, so a filter changed
     * through onFilterSet applies to the next query.
     */
    protected void startSearch(String text, boolean addContacts)
    {
        if (mSearchLocation == null)
        {
            prepareSearchLocation();
        }

        String region = getApp().getRegion().getShortName();
        mSearchLocation.setPoiFilter(poiFilter);
        // An empty region short name switches to the offline search.
        if (TextUtils.isEmpty(region))
        {
            mSearchLocation.searchOffline(text, addContacts);
        }
        else
        {
            mSearchLocation.searchOnline(text, addContacts);
        }
    }

    /**
     * Results that arrive after the activity has stopped are dropped.
     */
    private void onSearchResult(final ArrayList<ISearchResult> resultList)
    {
        if (isStarted())
        {
            String text = "text";

            // The "_id" column is the row's index in resultList, so a suggestion position maps
            // straight to its ISearchResult.
            String[] columnNames = new String[] {"_id", text};

            MatrixCursor cursor = new MatrixCursor(columnNames);
            String[] temp = new String[2];
            // Names are copied first and then added as rows: for three results the cursor holds
            // rows (0, name0), (1, name1), (2, name2).
            String[] array = new String[resultList.size()];

            for (int i = 0; i < resultList.size(); i++)
            {
                array[i] = resultList.get(i).getName();
            }
            int index = 0;
            for (String item : array) {
                temp[0] = String.valueOf(index++);
                temp[1] = item;
                cursor.addRow(temp);
            }

            String[] from = new String[] {text};
            int[] to = new int[] {R.id.list_item_text};

            PlacesAdapter placesAdapter =
                    new PlacesAdapter(this, R.layout.search_result_row, cursor, from, to, 0x2, resultList);

            if (mSearchView != null)
            {
                mSearchView.setSuggestionsAdapter(placesAdapter);

                // A new listener is set on each result so the click handler reads the list that
                // built the current adapter.
                mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener()
                {
                    @Override
                    public boolean onSuggestionSelect(int i)
                    {
                        return false;
                    }

                    @Override
                    public boolean onSuggestionClick(int position)
                    {
                        ISearchResult item = resultList.get(position);
                        // Picking a refinement does not choose a place: it runs a narrower online
                        // search whose results replace these suggestions through onSearchResult.
                        if (item instanceof SearchRefinement)
                        {
                            SearchRefinement refinement = (SearchRefinement) item;
                            mSearchLocation.searchOnline(refinement.getSearchString(), refinement.getRefineId(), false);
                        }
                        else
                        {
                            // Any other hit is pushed to both fragments as the single selected
                            // result.
                            setSearchResult(item);
                        }

                        return true;
                    }
                });
                // reopen the autocomplete drop-down
                View v = mSearchView.getFocusedChild();
                while(v instanceof ViewGroup)
                {
                    v = ((ViewGroup) v).getFocusedChild();
                }
                if(v instanceof AutoCompleteTextView)
                {
                    ((AutoCompleteTextView) v).showDropDown();
                }
            }
        }
    }


    private void setupSearchView(final MenuItem searchItem)
    {

        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        mSearchView.setQueryHint(getString(R.string.id_3409));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting the query does nothing here; suggestions come only from text changes.
                return false;

            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Searching starts at three characters: "Ha" does nothing, "Hau" starts a search;
                // returning false keeps SearchView's own handling.
                if(s.length() >= MIN_LENGTH_FOR_SEARCH)
                {
                    startSearch(s, false);
                }
                return false;

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        // Swaps the shown fragment for the map and list menu items; any other item goes to the
        // superclass.
        if (item.getItemId() == R.id.menu_show_map)
        {
            switchContent(mMapFragment);
        }
        else if (item.getItemId() == R.id.menu_show_list)
        {
            switchContent(mListFragment);
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Looks up by class name, the tag switchContent uses, so a fragment the manager still holds is
     * reused rather than created again.
     */
    protected Fragment prepareFragment(Class<? extends Fragment> fragmentClass)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());

        if (fragment != null)
        {
            Log.v(LOG_TAG, "fragment already exists: " + fragmentClass);
        }
        else
        {
            fragment = Fragment.instantiate(this, fragmentClass.getName());
        }

        return fragment;
    }

    /**
     * Same lookup as the Class overload, keyed by the given fragment's runtime class; when none is
     * found a new instance of that class is created, not the object passed in.
     */
    protected Fragment prepareFragment(Fragment newFragment)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(newFragment.getClass().getName());

        if (fragment != null)
        {
            Log.v(LOG_TAG, "fragment already exists: " + newFragment.getClass());
        }
        else
        {
            fragment = Fragment.instantiate(this, newFragment.getClass().getName());
        }

        return fragment;
    }

    private void switchContent(Fragment fragment)
    {
        mContent = fragment;
        // The fragment is retained across configuration changes, and the class-name tag lets
        // prepareFragment find it again.
        mContent.setRetainInstance(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.near_stations_content, fragment, fragment.getClass().getName()).commit();

        // The menu is rebuilt because the menu items depend on the shown content.
        supportInvalidateOptionsMenu();
    }

    /**
     * The positive button opens the system location settings under requestCode; the negative
     * button cancels the activity and closes it.
     */
    protected void showNoLocationProviderDialog(final int requestCode)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.LMPickerStyle);
        dialog.setTitle(getString(R.string.id_3170));
        dialog.setMessage(R.string.id_2656);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                onPositiveClickLocationProviderDialog(requestCode);
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                onNegativeClickLocationProviderDialog();
            }
        });
        dialog.show();
    }

    protected void onPositiveClickLocationProviderDialog(int requestCode)
    {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, requestCode);
    }

    protected void onNegativeClickLocationProviderDialog()
    {
        // With no location source the screen is closed and the caller gets RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Hook called for every fix from myLocation; empty here.
     */
    protected void onLocationChanged(Location location)
    {
        // nothing to do here
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only an OK return from the station monitor triggers a refresh of both fragments; every
        // result still goes to the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_STATIONMONITOR)
        {
            if (mMapFragment != null)
            {
                ((INearStationsFragment) mMapFragment).updateViewAfterStationMonitor();
            }
            if (mListFragment != null)
            {
                ((INearStationsFragment) mListFragment).updateViewAfterStationMonitor();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getAddressFromCoordinate(double latitude, double longitude)
    {
        // Any pending lookup is cancelled first, so only the newest coordinate's address reaches
        // showResult.
        if (getAddressForCoordinateTask != null)
        {
            getAddressForCoordinateTask.cancel(true);
        }

        getAddressForCoordinateTask = new ReverseGeocodingTask(this, latitude, longitude)
        {
            @Override
            protected void onPostExecute(Void result)
            {
                super.onPostExecute(result);
                SearchMapActivity.this.showResult(serverRequest, searchResult);
            }
        };
        getAddressForCoordinateTask.execute();
    }

    private boolean getNearPlacesFromServer(BoundingBoxE6 boundingBox, ArrayList<String> poiFilter)
    {
        boolean started = false;

        // Only one places request runs at a time; a call made while one is pending is ignored and
        // returns false to the fragment.
        if (getNearPlacesTask != null)
        {
            Log.v(LOG_TAG, "task is already running");
        }
        else
        {
            getNearPlacesTask = new GetNearPlacesTask(this, boundingBox, poiFilter)
            {
                @Override
                protected void onPostExecute(Void result)
                {
                    super.onPostExecute(result);
                    // The field is cleared before the results are shown so the next
                    // startPlaceSearch can start a new task.
                    SearchMapActivity.this.getNearPlacesTask = null;
                    // The task's own boundingBox and poiFilter are used, so the reply is shown for
                    // the area and filter it was asked for.
                    SearchMapActivity.this.showResults(serverRequest, resultList, this.boundingBox.getCenter(), this.poiFilter);
                }
            };
            getNearPlacesTask.execute();
            started = true;
        }

        return started;
    }

    protected void showResult(ServerRequest serverRequest, ISearchResult searchResult)
    {
        // Integer division keeps the hundreds digit: 200 to 299 give 2 and count as success, 404
        // gives 4 and counts as an error.
        if (serverRequest.getRequestStatus()/100 != 2)
        {
            // On error the selected result is cleared in both fragments before the error dialog is
            // shown.
            setSearchResult(null);
            onRestError(serverRequest, (resultList != null && resultList.size() > 0));
        }
        else
        {
            setSearchResult(searchResult);
        }
    }

    /**
     * The parameter resultList shadows the field; this.resultList is the last good list and is
     * only replaced on success.
     */
    protected void showResults(ServerRequest serverRequest, ArrayList<ISearchResult> resultList, GeoPoint geoPoint, ArrayList<String> poiFilter)
    {

        if (serverRequest.getRequestStatus()/100 != 2)
        {
            onRestError(serverRequest, (this.resultList != null && this.resultList.size() > 0));
        }
        else if (resultList == null)
        {
            // A 2xx reply without a list is shown as an update error with a fixed message.
            onUpdateError(getString(R.string.id_2675), (this.resultList != null && this.resultList.size() > 0));
        }

        else
        {
            this.resultList = resultList;
            setSearchResults(resultList, poiFilter);
        }
    }

    /**
     * Pushes the result, or null, to every fragment that exists, visible or not.
     */
    protected void setSearchResult(ISearchResult result)
    {
        if (mMapFragment != null)
        {
            ((INearStationsFragment) mMapFragment).setResult(result);
        }
        if (mListFragment != null)
        {
            ((INearStationsFragment) mListFragment).setResult(result);
        }
    }

    protected void setSearchResults(ArrayList<ISearchResult> resultList, ArrayList<String> poiFilter)
    {
        if (mMapFragment != null)
        {
            ((INearStationsFragment) mMapFragment).setResultList(resultList, poiFilter);
        }
        if (mListFragment != null)
        {
            ((INearStationsFragment) mListFragment).setResultList(resultList, poiFilter);
        }
    }

    /**
     * The field is set to null after cancelling, so getNearPlacesFromServer no longer treats a
     * cancelled task as running.
     */
    protected void cancelGetNearStationsTask()
    {
        if (getNearPlacesTask != null)
        {
            getNearPlacesTask.cancel(true);
            getNearPlacesTask = null;
        }

    }

    protected void cancelGetAddressFromCoordinateTask()
    {
        if (getAddressForCoordinateTask != null)
        {
            getAddressForCoordinateTask.cancel(true);
            getAddressForCoordinateTask = null;
        }
    }

    /**
     * Turns the failed request into a message and shows it through onUpdateError.
     */
    private void onRestError(ServerRequest serverRequest, boolean hasStations)
    {
        String message = rest().getErrorMessage(this, serverRequest);

        onUpdateError(message, hasStations);
    }

    private void onUpdateError(String message, boolean hasStations)
    {
        // Which CustomDialogBuilder constructor is used depends on whether earlier places are on
        // screen.
        if (hasStations)
        {
            new CustomDialogBuilder(this, message).showDialog();
        }
        else
        {
            new CustomDialogBuilder(this, message, 0).showDialog();
        }
    }
    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState)
    {
        // Freshly created fragments get the call origin from the intent and the current POI
        // filter.
        if (fragment instanceof SearchMapFragment)
        {
            SearchMapFragment nearStationsMapFragment = (SearchMapFragment)fragment;
            nearStationsMapFragment.setCallOrigin((BaseInfoWindow.INFOWINDOW_CALL_ORIGIN)getIntent().getSerializableExtra(PARAM_CALL_ORIGIN));
            nearStationsMapFragment.setPoiFilter(poiFilter);

        }

        if (fragment instanceof PlacesFilterFragment)
        {
            PlacesFilterFragment placesFilterFragment = (PlacesFilterFragment) fragment;
            placesFilterFragment.setPoiFilter(poiFilter);
        }
    }
    @Override
    public void onDestroyView(BaseFragment fragment)
    {
        // NOP
    }
    @Override
    public void userInput(BaseFragment fragment)
    {
        // NOP
    }
    @Override
    public void onResume(BaseFragment fragment)
    {
        // NOP
    }
    /**
     * Fragment results are never consumed here.
     */
    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    @Override
    public void finish()
    {
        super.finish();
        // Called after super.finish so the closing uses the fade-out animation with no enter
        // animation.
        overridePendingTransition(0, R.anim.activity_fade_out);
    }
    @Override
    public ITileSource getMapTileSource(OsmdroidMapFragment currentFragment)
    {
        ITileSource tileSource = null;

        // download map tiles
        if (!TextUtils.isEmpty(getApp().getRegion().getTilesURI()))
        {
            // The source name is the hash code of the URI, so each URI gets its own name; zoom
            // runs 0 to 20 with 256-pixel PNG tiles.
            tileSource = new XYTileSource(String.valueOf(getApp().getRegion().getTilesURI().hashCode()), 0, 20, 256, ".png", new String[]
                    {getApp().getRegion().getTilesURI()});
        }

        return tileSource;
    }

    @Override
    public void onMapInitialized(OsmdroidMapFragment fragment, MapView mapView)
    {
        // false keeps the overlay from starting or stopping the provider; onStart and onStop of
        // this activity do that.
        boolean controlStartStopOfLocationProvider = false;
        // add location overlay; starting and stopping the location provider stays with this activity
        fragment.addMyLocationOverlay(new MyLocationProviderAdapter(myLocation, controlStartStopOfLocationProvider));
    }

    @Override
    public void onMapViewInitialized(OsmdroidMapFragment fragment, int measuredWidth, int measuredHeight)
    {
        // nothing to do here
    }

    @Override
    public boolean onMapLongPress(OsmdroidMapFragment fragment, MotionEvent motionEvent, MapView mapView)
    {
        // Long presses on the map are not handled here.
        return false;
    }

    @Override
    public void onRequestLocationPermissionsResult(boolean permissionGranted)
    {
        if (permissionGranted)
        {
            // With permission granted but no provider available to listen on, the user is offered
            // the location settings.
            if (!myLocation.enableListening())
            {
                showNoLocationProviderDialog(REQUEST_ENABLE_LOCATION_SERVICE);
            }
        }
    }

    @Override
    public void onRequestStoragePermissionsResult(boolean permissionGranted)
    {
    }

    @Override
    public void onPlaceSelected(Fragment fragment, ISearchResult station)
    {
        onPlaceSelected(fragment, station, null);
    }

    @Override
    public void onPlaceSelected(Fragment fragment, ISearchResult station, SearchMapFragment.PLACE_TYPE placeType)
    {
        // A place that is none of the three known types is returned as an empty ConnectionPoint.
        ConnectionPoint cp = new ConnectionPoint();
        if (station instanceof SearchStation)
        {
            cp = new ConnectionPoint((SearchStation) station);
        }
        else if (station instanceof SearchPoi)
        {
            cp = new ConnectionPoint((SearchPoi) station);
        }
        else if (station instanceof SearchAddress)
        {
            cp = new ConnectionPoint((SearchAddress) station);
        }

        SourceParam source = SourceParam.MAP;
        // The source tells the caller whether the place came from the list (DIRECT) or from the
        // map (MAP).
        if (fragment instanceof NearStationsListFragment)
        {
            source = SourceParam.DIRECT;
        }

        Intent result = new Intent();

        result.putExtra(PARAM_STATION, cp);
        result.putExtra(PARAM_SOURCE, source.name());

        // A null place type gives RESULT_OK, ORIGIN gives RESULT_ORIGIN (11), DESTINATION gives
        // RESULT_DESTINATION (12); the activity then finishes in every case.
        if (placeType == null)
        {
            setResult(Activity.RESULT_OK, result);
        }
        else if (placeType == SearchMapFragment.PLACE_TYPE.ORIGIN)
        {
            setResult(RESULT_ORIGIN, result);

        }
        else if (placeType == SearchMapFragment.PLACE_TYPE.DESTINATION)
        {
            setResult(RESULT_DESTINATION, result);
        }

        finish();
    }

    @Override
    public void onOpenStation(Fragment fragment, ISearchResult station)
    {
        SearchStation searchStation = (SearchStation) station;
        // A station with an empty id does not open the monitor.
        if (!TextUtils.isEmpty(searchStation.getId()))
        {
            ConnectionPoint cp = new ConnectionPoint(searchStation);

            Intent intent = new Intent().setClass(this, getApp().getClassFor(StationMonitorActivity.class));
            // CLEAR_TOP with SINGLE_TOP reuses an existing monitor instance in the task instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(PARAM_STATION, cp);
            intent.putExtra(PARAM_SOURCE, SourceParam.MAP.name());
            // Started for a result so onActivityResult can refresh the fragments when the monitor
            // returns OK.
            startActivityForResult(intent, RESULT_STATIONMONITOR);
        }
    }

    @Override
    public void onPoiAction(SearchMapFragment searchMapFragment, SearchPoi poi, Object returnObject)
    {

    }

    @Override
    public void onTaxiPoiAction(SearchMapFragment searchMapFragment, SearchPoi poi, Object returnObject)
    {

    }

    @Override
    public void onTaxiStationAction(SearchMapFragment searchMapFragment, SearchStation station, Object returnObject)
    {

    }

    @Override
    public void onTaxiAddressAction(SearchMapFragment searchMapFragment, SearchAddress address, Object returnObject)
    {

    }


    // Proxy of listener in fragment
    @Override
    public BaseFragment.BaseListener getListener(BaseFragment base, ArrayList<String> parent)
    {
        return getFragmentListener(parent.get(0));
    }

    @Override
    public boolean startPlaceSearch(BoundingBoxE6 boundingBox, ArrayList<String> poiFilter)
    {
        // The boolean is false when a request is already running.
        return getNearPlacesFromServer(boundingBox, poiFilter);
    }

    @Override
    public void startReverseSearch(double latitude, double longitude)
    {
        getAddressFromCoordinate(latitude, longitude);
    }

    @Override
    public void onUpdatePoiFilter(ArrayList<String> poiFilter, PoiCategory poiCategory, boolean active)
    {
        // Filter changes go only to the map fragment.
        if (mMapFragment != null)
        {
            ((INearStationsFragment)mMapFragment).onUpdatePoiFilter(poiFilter, poiCategory, active);
        }
    }

    @Override
    public void onUpdateAfterLongpress(ArrayList<String> poiFilter, PoiCategory poiCategory)
    {
        if (mMapFragment != null)
        {
            ((INearStationsFragment)mMapFragment).onUpdateAfterLongPress(poiFilter, poiCategory);
        }
    }

    @Override
    public void onFilterSet(boolean filterSet, ArrayList<String> poiFilter)
    {
        // The new filter applies to the next search and to fragments set up after this point;
        // rebuilding the menu switches the filter icon.
        this.mFilterSet = filterSet;
        this.poiFilter = poiFilter;
        supportInvalidateOptionsMenu();

    }
}
