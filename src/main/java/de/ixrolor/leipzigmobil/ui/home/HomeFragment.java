/*
 * Builds a home screen of ten round slots laid out on a circle: slot 0 is the trip destination,
 * slot 5 the origin, slot 9 opens shortcut management, and the rest show saved favorites. Dragging
 * a slot onto another, via DragDropHandler and the listener from initDragDropListener, swaps or
 * fills origin and destination, and dropping origin or destination on the trash view clears it.
 * Taps open selection screens whose results come back through
 * onActivityResultNotHandledByListener. A sliding tray holds a map fragment that calls back into
 * this class, which runs near-place and reverse-geocoding tasks and feeds their results to the
 * map. searchConnections checks origin and destination, waits for a location fix through
 * MyLocation when needed, and passes the points and stored filter values to the host's
 * HomeFragmentListener.
 */
package de.ixrolor.leipzigmobil.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.evlalio.android.view.SlidingTray;
import com.evlalio.util.Side;

import de.ixrolor.baselib.logic.PermissionHelper;
import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.PoiCategory;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.SearchAddress;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.search.SearchRefinement;
import de.ixrolor.baselib.logic.objects.search.SearchStation;
import de.ixrolor.baselib.logic.objects.shortcut.BaseShortCut;
import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoAdditionalInfo;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.baselib.ui.fragments.OsmdroidMapFragment;
import de.ixrolor.baselib.util.BasePreferencesUtility;
import de.ixrolor.baselib.util.osmdroid.MyLocationProviderAdapter;
import de.ixrolor.leipzigmobil.InfoScreenWrongUseFavouriteHelper;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;
import de.ixrolor.leipzigmobil.ui.LMHomeSearchMapFragment;
import de.ixrolor.leipzigmobil.ui.LMHomeSlidingTray;
import de.ixrolor.leipzigmobil.ui.base.DragDropHandler;
import de.ixrolor.leipzigmobil.ui.base.DragDropItem;
import de.ixrolor.leipzigmobil.ui.fragment.LMSearchMapFragment;
import de.ixrolor.leipzigmobil.ui.views.LMHomeSliderLayout;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.HomeEvent;
import de.ixrolor.logic.NavigationDrawerActivity;
import de.ixrolor.logic.SearchLocation;
import de.ixrolor.ui.PlacesAdapter;
import de.ixrolor.ui.departure.StationMonitorActivity;
import de.ixrolor.ui.fragments.INearStationsListener;
import de.ixrolor.ui.fragments.PlacesFilterFragment;
import de.ixrolor.ui.fragments.SearchMapFragment;
import de.ixrolor.ui.views.BaseInfoWindow;
import de.greenrobot.event.EventBus;
import de.tormetra.tafdroid.BitmapHelper;
import de.tormetra.tafdroid.location.MyLocation;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.views.MapView;

import server.GetNearPlacesTask;
import server.ReverseGeocodingTask;

/**
 * Implements the tray open and close listeners and the map, near-station and places-filter
 * callbacks, so the tray and child fragments report back here.
 */
public class HomeFragment extends IxroLorBaseFragment implements SlidingTray.OnDrawerCloseListener, SlidingTray.OnDrawerOpenListener, LMSearchMapFragment.LMSearchMapListener, INearStationsListener,
        PlacesFilterFragment.PlacesFilterListener {

    /**
     * onQueryTextChange starts a search only from this many characters on. For example, "Le" does
     * nothing and "Lei" searches.
     */
    protected static final int MIN_LENGTH_FOR_SEARCH = 3;
    private static final String LOG_TAG = "HomeFragment";
    /**
     * Handle raise in dp. initMapSlidingTray converts it to pixels and negates it into the tray's
     * bottom offset.
     */
    private static final float MAP_OFFSET = 20;
    /**
     * The request codes must stay distinct, because onActivityResultNotHandledByListener and the
     * permission callback tell results apart by these values alone.
     */
    protected static final int REQUEST_ENABLE_STORAGE_SERVICE = 20;
    protected static final int REQUEST_ENABLE_LOCATION_SERVICE = 19;
    protected static final int REQUEST_CONFIGURE_FAVORITE = 10;
    protected static final int REQUEST_MANAGE_SHORTCUTS = 18;
    public static final int REQUEST_SELECT_ORIGIN = 16;
    public static final int REQUEST_SELECT_DESTINATION = 17;
    public static final String REQUEST_KEY = "REQUEST_KEY";
    /**
     * Request code used when the station monitor is opened from the map.
     */
    private static final int RESULT_STATIONMONITOR = 1000;
    /**
     * Slot positions on the circle: the loop counter i in addHomeScreenFavorites and the index
     * stored in each slot's DragDropItem. They are not favorite-list indices.
     */
    private static final int MANAGEMENT_ID = 9;
    private static final int DESTINATION_ID = 0;
    private static final int ORIGIN_ID = 5;
    /**
     * Number of slots around the circle. It also sets the angular step to 360/10 = 36 degrees.
     */
    private static final int NUMBER_HOMESCREEN_FAVORITES = 10;
    private HomeFragmentListener homeFragmentListener;
    /**
     * View id given to every slot, so that a later rebuild can find and remove the old slots.
     */
    private static final int HOME_SCREEN_LAYOUT_ID = 100;
    /**
     * Tag of the slot where the current drag began. It is set in onDragDropStart.
     */
    private DragDropItem currentOriginItem;
    /**
     * Tag of the drop view under the dragged copy after the last move, or null when it is over
     * none. The release handler reads it.
     */
    private DragDropItem currentDestinationItem;
    private RelativeLayout trashView;
    private SearchLocation mSearchLocation;
    private SearchView mSearchView;
    /**
     * Chooses between the filter_on and filter_off icons in onPrepareOptionsMenu.
     */
    private boolean mFilterSet;
    /**
     * detectCollision sets trash and match on each move and onDragDropReleased reads them. Both
     * are cleared when the dragged copy is over no target.
     */
    private boolean trash;
    private boolean match;
    private LMHomeSliderLayout mSliderLayout;
    private LMHomeSearchMapFragment mSearchMapFragment;
    private LMHomeSlidingTray mMapSlider;
    private RelativeLayout mainLayout;
    private de.ixrolor.leipzigmobil.ui.base.DragDropHandler.DragDropListener listener;
    private RelativeLayout connectionOriginLayout;
    private RelativeLayout connectionDestinationLayout;
    /**
     * Origin defaults to a current-location point. The destination starts empty, meaning its
     * connection point is null.
     */
    private HomeConnectionPoint origin = new HomeConnectionPoint(true);
    private HomeConnectionPoint destination = new HomeConnectionPoint();
    private boolean showMapOnResume;
    private AlertDialog dialog;
    /**
     * When true, the next location update starts the connection search. It is set while no fresh
     * fix is available and cleared by a new drag or by onStop.
     */
    private boolean searchConnectionOnLocationChanged;
    private DateTime searchDate;
    /**
     * Transport filters, search mode and date go with every connection search. searchConnections
     * resets the mode to "DEP" and clears the date after each search, but keeps the filters.
     */
    private String ivTransportType = "";
    private String ptTransportType = "";
    private String searchMode = "DEP";

    protected MyLocation myLocation;

    private GetNearPlacesTask getNearPlacesTask;
    private ReverseGeocodingTask getAddressForCoordinateTask;
    /**
     * Views that can receive a drop: the slots holding a favorite, the origin and destination
     * slots, and finally the trash view. Rebuilt on every addHomeScreenFavorites call.
     */
    private ArrayList<View> dropViews;
    private PermissionHelper permissionHelperStorage;
    private int dwellingTime;
    /**
     * Maximum age, minimum accuracy and timeout passed to MyLocation.getCurrentLocation when
     * origin or destination is the current location.
     */
    private static final long MAX_GEO_AGE = 60000;
    private static final float MIN_GEO_ACCURACY = 250;
    private static final long GET_CUERRENT_LOCATION_TIMEOUT = 30000;
    private ArrayList<String> poiFilter;
    /**
     * Counts releases on favorite slots that neither matched a target nor hit the trash. Every
     * second such release shows the info screen, at most three times per fragment instance.
     */
    private int clickCount;
    private int infoCount;
    private boolean returnJourney;
    /**
     * Car-class preference read in onActivityCreated, -1 when unset, and passed with every
     * connection search.
     */
    private int favoriteCarClass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. The slots, tray and trash setup need the activity and happen
        // in onActivityCreated.
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    /**
     * Registers itself as listener for the map and filter fragments before super.onAttach. After
     * that it requires the listener the base class holds to be a HomeFragmentListener, and
     * rethrows the cast failure with a message naming that listener.
     */
    @Override
    public void onAttach(Activity activity) {

        ((NavigationDrawerActivity) activity).addFragmentListener(LMHomeSearchMapFragment.class.getName(), this);
        ((NavigationDrawerActivity) activity).addFragmentListener(PlacesFilterFragment.class.getName(), this);

        super.onAttach(activity);
        try {
            homeFragmentListener = (HomeFragmentListener) mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(mListener + " must implement ConnectionFragmentListener");
        }
    }

    /**
     * Starts with no pending location-triggered search, no chosen date and zeroed tap counters.
     */
    public HomeFragment() {
        clickCount = 0;
        infoCount = 0;
        searchConnectionOnLocationChanged = false;
        searchDate = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The storage helper must see the result so that its listener, which builds the slots, can
        // run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //check if permissions are granted
        permissionHelperStorage.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The callback reacts to the storage request code whatever the grant result, so the slots
        // are laid out even when permission is refused.
        permissionHelperStorage = new PermissionHelper(this, new PermissionHelper.OnPermissionsListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, boolean granted) {
                if (requestCode == REQUEST_ENABLE_STORAGE_SERVICE) {
                    addHomeScreenFavorites();
                }
            }
        });

        // The trash view and the drag listener must exist before the slots are built:
        // addHomeScreenFavorites passes listener to each DragDropHandler and adds trashView to
        // dropViews.
        initTrashView();
        initDragDropListener();

        // The slots appear only once this request reports back, through the helper's callback.
        permissionHelperStorage.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.id_37454), getView(), REQUEST_ENABLE_STORAGE_SERVICE);

        // Applies favorites handed in before the fragment was added. If the slots do not exist
        // yet, setOrigin only stores the values, and addHomeScreenFavorites shows them later, so
        // either order leaves the display right.
        if (startOrigin != null) {
            setOrigin(startOrigin);
            startOrigin = null;
        }

        if (startDestination != null) {
            setDestination(startDestination);
            startDestination = null;
        }

        initMapSlidingTray();

        // MyLocation is created once and kept across stop and start. Each update is forwarded to
        // onLocationChanged, which may start a waiting connection search.
        if (myLocation == null) {
            LocationManager locationManager = (LocationManager) getApp().getSystemService(Context.LOCATION_SERVICE);
            myLocation = new MyLocation(locationManager) {
                @Override
                public void onMyLocationChanged(Location location) {
                    super.onMyLocationChanged(location);
                    HomeFragment.this.onLocationChanged(location);
                }

            };
        }
        searchConnectionOnLocationChanged = false;
        favoriteCarClass = getActivity().getSharedPreferences("leipzig_mobil", Context.MODE_PRIVATE).getInt("carsharing_favorite_car_class_id", -1);
    }

    @Override
    public String getPiwikTyp() {
        return "App";
    }

    /**
     * Registers for HomeEvent delivery to onEvent. onStop unregisters, so events reach this
     * fragment only while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Shows the misuse info screen until the is_info_shown preference is true.
        if (!getApp().getPrefUtility().getBooleanFromPreferences("is_info_shown", false)) {
            InfoScreenWrongUseFavouriteHelper.showInfoScreen(getView(), R.id.home_fragment_layout, getApp().getPrefUtility());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending storage permission request while the fragment is not in the
        // foreground.
        permissionHelperStorage.cancel(REQUEST_ENABLE_STORAGE_SERVICE);
    }

    /**
     * Undoes onStart and stops all background work: both server tasks are cancelled, location
     * listening stops and any dialog is closed. The transport filters are saved for onResume to
     * read back.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

        cancelGetNearStationsTask();
        cancelGetAddressFromCoordinateTask();
        myLocation.disableListening();

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
        searchConnectionOnLocationChanged = false;

        BasePreferencesUtility prefUtil = getApp().getPrefUtility();
        prefUtil.writeStringToPreferences("connection_pt_filter", ptTransportType);
        prefUtil.writeStringToPreferences("connection_iv_filter", ivTransportType);
        searchDate = null;
    }

    /**
     * HOME events close the map tray if it is open. Other event types are ignored.
     */
    public void onEvent(HomeEvent event) {
        if (event.getType() == HomeEvent.TYPE.HOME) {
            if (mMapSlider.isOpened()) {
                mMapSlider.close();
            }
        }
    }

    /*
     * Inits the trash view incl. its position
     * The trash view cannot be moved
     */
    private void initTrashView() {
        trashView = (RelativeLayout) getView().findViewById(R.id.trashView);
        DragDropItem trashItem = new DragDropItem();
        trashItem.setType(DragDropItem.TYPE.TRASH);
        trashView.setTag(trashItem);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) trashView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
    }

    /*
     * Inits the drag&drop listener
     * Detects the drag&drop gestures and handles the operations
     */
    private void initDragDropListener() {
        // Drag protocol: onDragDropStart records the source, onDragDropMovement updates match,
        // trash and currentDestinationItem on every move, and onDragDropReleased acts on the last
        // state.
        listener = new DragDropHandler.DragDropListener() {

            @Override
            public void onDragDropStart(View v) {
                // Starting a drag abandons a connection search that is waiting for a location fix
                // and hides its spinner.
                if (searchConnectionOnLocationChanged) {
                    searchConnectionOnLocationChanged = false;
                    getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
                }

                currentOriginItem = (DragDropItem) v.getTag();
                Log.v(LOG_TAG, "currentOriginItem index=" + currentOriginItem.getIndex());
                // Only origin and destination can be trashed, so the trash view appears only when
                // one of them is dragged.
                if (currentOriginItem.getType() == DragDropItem.TYPE.CONNECTIONPOINT) {
                    trashView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDragDropReleased(View v, boolean movementOccured) {
                // Undoes the half-transparent highlight that detectCollision puts on targets.
                trashView.setVisibility(View.INVISIBLE);
                for (View view : dropViews) {
                    view.setAlpha(1);
                }

                // Needs a matched target and real movement. A drag between origin and destination
                // swaps them. For example, origin at current location and destination empty swap
                // into an empty origin, reset to current location, and a current-location
                // destination, reset to empty, so nothing changes.
                if (match && currentDestinationItem != null && movementOccured) {
                    int originIndex = currentOriginItem.getIndex();
                    if (originIndex == DESTINATION_ID || originIndex == ORIGIN_ID) {
                        HomeConnectionPoint tmp = origin;
                        origin = destination;
                        destination = tmp;

                        if (origin.isEmpty()) {
                            origin = new HomeConnectionPoint(true);
                        }
                        if (destination.isCurrentLocation()) {
                            destination = new HomeConnectionPoint();
                        }
                        showOrigin(origin);
                        showDestination(destination);
                    } else {
                        HomeScreenFavorite originFavorite = currentOriginItem.getFavorite();
                        int destIndex = currentDestinationItem.getIndex();
                        if (destIndex == DESTINATION_ID) {
                            setDestination(originFavorite);
                        } else if (destIndex == ORIGIN_ID) {
                            setOrigin(originFavorite);
                        } else {
                            setOrigin(originFavorite);
                            setDestination(currentDestinationItem.getFavorite());
                        }
                    }
                } else if (trash && movementOccured) {
                    trashOccured(v);
                } else {
                    if (currentOriginItem.getIndex() != DESTINATION_ID && currentOriginItem.getIndex() != ORIGIN_ID) {
                        clickCount += 1;
                        if (clickCount >= 2 && infoCount < 3) {
                            infoCount += 1;
                            clickCount = 0;
                            InfoScreenWrongUseFavouriteHelper.showInfoScreen(getView(), R.id.home_fragment_layout, getApp().getPrefUtility());
                        }
                    }
                }

                // A tap without movement on origin or destination opens SelectConnectionPoint. The
                // request code also goes in the extras, and the result returns through
                // onActivityResultNotHandledByListener.
                if (!movementOccured) {
                    if (currentOriginItem.getType() == DragDropItem.TYPE.CONNECTIONPOINT) {
                        Intent i = new Intent(getActivity(), SelectConnectionPoint.class);
                        if (currentOriginItem.getIndex() == DESTINATION_ID) {
                            i.putExtra(REQUEST_KEY, REQUEST_SELECT_DESTINATION);
                            startActivityForResult(i, REQUEST_SELECT_DESTINATION);
                        } else if (currentOriginItem.getIndex() == ORIGIN_ID) {
                            i.putExtra(REQUEST_KEY, REQUEST_SELECT_ORIGIN);
                            startActivityForResult(i, REQUEST_SELECT_ORIGIN);
                        }
                    }
                }
            }

            @Override
            public void onDragDropMovement(View originalView, View recycleView) {
                // Collision is re-checked on every move, so the state at release reflects the last
                // position.
                detectCollision(originalView, recycleView);
            }
        };
    }

    /*
     * Inits the sliding tray with the map
     */
    private void initMapSlidingTray() {
        // inflate the info-tray layout...
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Touch stays off while the tray is closed. onDrawerOpened and onDrawerClosed toggle it.
        mSliderLayout = (LMHomeSliderLayout) inflater.inflate(R.layout.home_slider_tray, null);
        mSliderLayout.setTouchEnabled(false);

        // ...inflate its handle...
        final View sliderHandle = inflater.inflate(R.layout.home_slider_handle, null);

        // calculate a negative bottom offset to raise the handle a bit
        final DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // Negative offset in pixels. At a density of 2.0, 20 dp becomes -40 px.
        final int offset = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAP_OFFSET, metrics);

        // create the tray...
        mMapSlider = new LMHomeSlidingTray(getActivity(), sliderHandle, mSliderLayout, 3);

        mainLayout = (RelativeLayout) getView().findViewById(R.id.home_fragment_layout);

        // center the handle...
        mMapSlider.setHandlePosition(Side.CENTER);
        mMapSlider.setBottomOffset(offset);

        // add it to the main layout...
        mainLayout.addView(mMapSlider, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // respond to drawer events...
        mMapSlider.setOnDrawerCloseListener(this);
        mMapSlider.setOnDrawerOpenListener(this);


        // A map fragment already registered under that id is reused. Otherwise a new one is
        // created with its own class name in the FragmentIdentifier argument and set up for
        // connection-origin info windows.
        mSearchMapFragment = (LMHomeSearchMapFragment) getFragmentManager().findFragmentById(R.id.lm_map_fragment);
        if (mSearchMapFragment == null) {
            mSearchMapFragment = (LMHomeSearchMapFragment) Fragment.instantiate(getActivity(), LMHomeSearchMapFragment.class.getName());
            Bundle args = new Bundle();
            ArrayList<String> fragmentIdentifier = new ArrayList<String>();
            fragmentIdentifier.add(mSearchMapFragment.getClass().getName());
            args.putStringArrayList("FragmentIdentifier", fragmentIdentifier);
            mSearchMapFragment.setArguments(args);
            mSearchMapFragment.setCallOrigin(BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.CONNECTION);
            getChildFragmentManager().beginTransaction().replace(R.id.lm_map_fragment, mSearchMapFragment, mSearchMapFragment.getClass().getSimpleName()).commit();
        }
    }

    public void openMap() {
        // The tray is built in onActivityCreated, so calls made earlier are ignored instead of
        // failing.
        if (mMapSlider != null) {
            mMapSlider.open();
        }
    }

    public void closeMap() {
        if (mMapSlider != null) {
            mMapSlider.close();
        }
    }

    /**
     * Only the origin and destination slots react. Origin resets to current location and
     * destination to empty. Favorite indices fall to the default branch and change nothing.
     */
    private void trashOccured(View v) {
        DragDropItem item = (DragDropItem) v.getTag();
        switch (item.getIndex()) {
            case DESTINATION_ID:
                destination = new HomeConnectionPoint();
                showDestination(destination);
                break;
            case ORIGIN_ID:
                origin = new HomeConnectionPoint(true);
                showOrigin(origin);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
    }

    /**
     * Runs again on every supportInvalidateOptionsMenu call: after the drawer opens or closes and
     * after onFilterSet. That keeps the filter icon current and re-wires the search view.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The info item is always hidden on this screen.
        menu.findItem(R.id.menu_info).setVisible(false);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        setupSearchView(searchItem);

        menu.findItem(R.id.menu_filter).setIcon(mFilterSet ? R.drawable.filter_on : R.drawable.filter_off);
    }

    /*
     * Detects the drag&drop gestures and handles the operations
     */
    private void detectCollision(View originalView, View recycleView) {
        // Rectangle of the dragged copy's image in parent coordinates. getX and getY include the
        // copy's translation while it moves; the fixed drop views use getLeft and getTop.
        CircularImageView recycleImage = (CircularImageView) recycleView.findViewById(R.id.image);
        Rect recycleRect = new Rect((int) recycleView.getX() + recycleImage.getLeft(), (int) recycleView.getY() + recycleImage.getTop(), (int) recycleView.getX() + recycleImage.getLeft() + recycleImage.getWidth(), (int)
                recycleView.getY() + recycleImage.getTop() + recycleImage.getHeight());

        for (Iterator<View> iterator = dropViews.iterator(); iterator.hasNext(); ) {
            View tmpView = iterator.next();
            CircularImageView tmpImage = (CircularImageView) tmpView.findViewById(R.id.image);
            Rect tmpRect = new Rect(tmpView.getLeft() + tmpImage.getLeft(), tmpView.getTop() + tmpImage.getTop(), tmpView.getLeft() + tmpImage.getLeft() + tmpImage.getWidth(),
                    tmpView.getTop() + tmpImage.getTop() + tmpImage.getHeight());

            boolean collision = false;
            boolean topLeft, topRight, bottomLeft, bottomRight;

            // A hit needs at least one corner of the dragged image inside the target image.
            // Dragged (100,100)-(200,200) against target (150,150)-(250,250) hits through corner
            // (200,200).
            topLeft = tmpRect.contains(recycleRect.left, recycleRect.top);
            topRight = tmpRect.contains(recycleRect.right, recycleRect.top);
            bottomLeft = tmpRect.contains(recycleRect.left, recycleRect.bottom);
            bottomRight = tmpRect.contains(recycleRect.right, recycleRect.bottom);
            collision = topLeft || topRight || bottomLeft || bottomRight;

            // Only the first hit other than the dragged view counts, because of the break below.
            // Views checked before it have their flags, alpha and target cleared in the else
            // branch.
            if (collision && tmpView != originalView) {
                if (tmpView.getId() == R.id.trashView) {
                    match = false;
                    trash = true;
                } else {
                    match = true;
                    trash = false;
                }
                currentDestinationItem = (DragDropItem) tmpView.getTag();
                Log.v(LOG_TAG, "currentDestinationItem index=" + currentDestinationItem.getIndex());
                // Allowed drops: origin or destination onto the other one or onto the trash, and a
                // favorite onto another favorite or onto origin or destination. Other pairs keep
                // match false and get no highlight.
                if (currentOriginItem.getType() == DragDropItem.TYPE.CONNECTIONPOINT) {
                    if (currentDestinationItem != null && (currentDestinationItem.getType() == DragDropItem.TYPE.CONNECTIONPOINT || currentDestinationItem.getType() == DragDropItem.TYPE.TRASH)) {
                        tmpView.setAlpha(0.5f);
                    } else {
                        match = false;
                    }
                } else if (currentOriginItem.getType() == DragDropItem.TYPE.HOMESCREENFAVORITE) {
                    if (currentDestinationItem != null && (currentDestinationItem.getType() == DragDropItem.TYPE.HOMESCREENFAVORITE || currentDestinationItem.getType() == DragDropItem.TYPE.CONNECTIONPOINT)) {
                        tmpView.setAlpha(0.5f);
                    } else {
                        match = false;
                    }
                }
                break;
            } else {
                match = false;
                trash = false;
                tmpView.setAlpha(1);
                currentDestinationItem = null;
            }
        }
    }

    /**
     * Favorites passed to setOrigin or setDestination before the fragment is added wait here.
     * onActivityCreated applies them and clears them.
     */
    HomeScreenFavorite startOrigin = null;
    HomeScreenFavorite startDestination = null;

    /*
     * Sets the given favorite as the new origin, reuse the values of the given favorite
     */
    public void setOrigin(HomeScreenFavorite favorite) {

        if (!isAdded()) {
            startOrigin = favorite;
            return;
        }

        String caption;
        Drawable drawable;
        String imagePath;
        ConnectionPoint cp;

        if (favorite != null) {
            caption = favorite.name;
            imagePath = favorite.imagePath;
            Bitmap bmp = BitmapHelper.decodeSampledBitmapFromResource(imagePath, 300, 300);
            if (bmp != null) {
                drawable = new BitmapDrawable(getResources(), bmp);
            } else {
                drawable = getResources().getDrawable(R.drawable.home_favorite_active);
            }
            BaseShortCut shortCut;
            shortCut = favorite.getShortCut();
            cp = (ConnectionPoint) shortCut.getEquivalentObject();
        } else {
            caption = "";
            drawable = getResources().getDrawable(R.drawable.home_plus_active);
            cp = null;
            imagePath = null;
        }

        setOrigin(cp, caption, imagePath, drawable);
    }

    /**
     * Stores the values in the shared origin holder. It redraws only when the origin slot exists;
     * otherwise addHomeScreenFavorites shows the stored values once it builds the slots.
     */
    private void setOrigin(ConnectionPoint point, String caption, String imagePath, Drawable drawable) {
        origin.setConnectionPoint(point);
        origin.setImagePath(imagePath);
        origin.setDrawable(drawable);
        origin.setCaption(caption);

        if (connectionOriginLayout != null) {
            showOrigin(origin);
        }
    }

    /**
     * Current location always shows the origin icon without a caption, and a missing drawable
     * falls back to the favorite icon. It also makes the bottom label visible, which the slot loop
     * had hidden.
     */
    private void showOrigin(HomeConnectionPoint origin) {
        // Add the origin to the homescreen
        CircularImageView image = (CircularImageView) connectionOriginLayout.findViewById(R.id.image);
        TextView text = (TextView) connectionOriginLayout.findViewById(R.id.textBottom);
        String caption = origin.getCaption();
        Drawable drawable = origin.getDrawable();

        if (origin.isCurrentLocation()) {
            caption = "";
            drawable = getResources().getDrawable(R.drawable.home_origin_active);
        } else if (drawable == null) {
            drawable = getResources().getDrawable(R.drawable.home_favorite_active);
        }

        image.setImageDrawable(drawable);
        text.setText(caption);
        text.setTextColor(getResources().getColor(R.color.lm_turquoise));
        text.setVisibility(View.VISIBLE);
    }

    /*
     * Sets the given favorite as the new destination, reuse the values of the given favorite
     */
    public void setDestination(HomeScreenFavorite favorite) {
        if (!isAdded()) {
            startDestination = favorite;
            return;
        }

        String caption;
        Drawable drawable;
        String imagePath = null;
        ConnectionPoint cp;

        if (favorite != null) {
            caption = favorite.name;
            imagePath = favorite.imagePath;
            Bitmap bmp = BitmapHelper.decodeSampledBitmapFromResource(imagePath, 300, 300);
            if (bmp != null) {
                drawable = new BitmapDrawable(getResources(), bmp);
            } else {
                drawable = getResources().getDrawable(R.drawable.home_favorite_active);
            }
            BaseShortCut shortCut;
            shortCut = favorite.getShortCut();
            cp = (ConnectionPoint) shortCut.getEquivalentObject();
        } else {
            caption = "";
            drawable = getResources().getDrawable(R.drawable.home_plus_active);
            cp = null;
        }

        setDestination(cp, caption, imagePath, drawable);
    }

    /**
     * Stores into the destination holder and redraws only once the destination slot exists.
     */
    private void setDestination(ConnectionPoint point, String caption, String imagePath, Drawable drawable) {
        destination.setConnectionPoint(point);
        destination.setImagePath(imagePath);
        destination.setDrawable(drawable);
        destination.setCaption(caption);

        if (connectionDestinationLayout != null) {
            showDestination(destination);
        }
    }

    /**
     * An empty destination, or one set to current location after a swap, shows the destination
     * icon with no caption.
     */
    private void showDestination(HomeConnectionPoint destination) {
        // Add the destination to the homescreen
        CircularImageView image = (CircularImageView) connectionDestinationLayout.findViewById(R.id.image);
        TextView text = (TextView) connectionDestinationLayout.findViewById(R.id.textBottom);
        String caption = destination.getCaption();
        Drawable drawable = destination.getDrawable();

        if (destination.isEmpty() || destination.isCurrentLocation()) {
            caption = "";
            drawable = getResources().getDrawable(R.drawable.home_destination_active);
        } else if (drawable == null) {
            drawable = getResources().getDrawable(R.drawable.home_favorite_active);
        }

        image.setImageDrawable(drawable);
        text.setText(caption);
        text.setTextColor(getResources().getColor(R.color.lm_turquoise));
        text.setVisibility(View.VISIBLE);
    }

    /*
     * Adds 10 circled views to the homescreen
     */
    private void addHomeScreenFavorites() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Takes display metrics from the window, with the resources' metrics as fallback.
        if (getActivity() != null && getActivity().getWindowManager() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        } else if (getContext() != null && getResources() != null && getResources().getDisplayMetrics() != null) {
            metrics = getResources().getDisplayMetrics();
        }

        ImageView circleImage = (ImageView) getView().findViewById(R.id.home_fragment_circle);
        RelativeLayout.LayoutParams circleParams = (RelativeLayout.LayoutParams) circleImage.getLayoutParams();
        // A square circle as wide as the screen minus the margin. For example, width 1080 and
        // margin 120 give a 960 px diameter and a 480 px radius.
        circleParams.height = metrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.home_circle_margin);
        circleParams.width = metrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.home_circle_margin);
        circleImage.setLayoutParams(circleParams);

        // Floating copy shown under the finger while dragging. It stays hidden until a drag starts
        // and is added last, so it draws above the slots.
        RelativeLayout recycleView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.homescreen_favorite, (ViewGroup) getView(), false);

        recycleView.setVisibility(View.GONE);

        RelativeLayout rootView = (RelativeLayout) circleImage.getParent();

        List<HomeScreenFavorite> favorites = HomeScreenFavorite.getAllOrDefaults(getContext());

        // Cleanup old views
        ArrayList<View> removeList = new ArrayList<View>();
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            if (child instanceof RelativeLayout && child.getId() == HOME_SCREEN_LAYOUT_ID) {
                removeList.add(child);
            }
        }

        for (View tmpView : removeList) {
            rootView.removeView(tmpView);
        }



        // Circle geometry
        int radius = circleParams.width / 2;
        // Centres the circle vertically in the space left above the threshold. With height 1920,
        // threshold 100 and diameter 960: 1920-100-960 = 860, so centerY = 480 + 430 = 910 and
        // centerX = 480 + 60 = 540.
        int centerY = metrics.heightPixels - getResources().getDimensionPixelSize(R.dimen.home_threshold) - circleParams.height;
        centerY = radius + (centerY / 2);
        int centerX = radius + (getResources().getDimensionPixelSize(R.dimen.home_circle_margin) / 2);

        Log.i(LOG_TAG, "radius: " + radius);
        Log.i(LOG_TAG, "centerX: " + centerX);

        double angle = 0;
        // Divides the circle into NUMBER_HOMESCREEN_FAVORITES (10) steps of 36 degrees, one per
        // slot. Slot i sits at i * 36 degrees, counter-clockwise from the right, so destination
        // (0) is at the far right and origin (5) at the far left.
        double angleStep = 2 * Math.PI / NUMBER_HOMESCREEN_FAVORITES;
        // Decides whether an empty slot looks active and can be clicked to add a favorite. Only
        // the first empty slot after a filled one, or right after the destination, is active.
        boolean lastItemHasFavorite = true;
        // Starts at -1 and is not advanced at the origin slot. Slot 0 looks up -1, slots 1-4 look
        // up 0-3, slots 5 and 6 both look up 4, slots 7-8 look up 5-6, and slot 9 looks up 7.
        int favoriteIndex = -1;
        dropViews = new ArrayList<View>();

        for (int i = 0; i < NUMBER_HOMESCREEN_FAVORITES; i++) {
            // Angles below 180 degrees lie on the upper half (slots 0-4), whose name label goes
            // above the image. The lower half shows it below.
            boolean first = angle < Math.PI ? true : false;

            HomeScreenFavorite tmpFavorite = HomeScreenFavorite.favoriteForPosition(favorites, favoriteIndex);
            Log.i("home index", String.valueOf(favoriteIndex));
            // Prepare view
            RelativeLayout homeScreenView = (RelativeLayout) LayoutInflater.from(getActionBarActivity()).inflate(R.layout.homescreen_favorite, rootView, false);
            homeScreenView.setId(HOME_SCREEN_LAYOUT_ID);
            CircularImageView image = (CircularImageView) homeScreenView.findViewById(R.id.image);
            image.setBorderColor(Color.GRAY);
            image.setBorderWidth(1);
            TextView textTop = (TextView) homeScreenView.findViewById(R.id.textTop);
            TextView textBottom = (TextView) homeScreenView.findViewById(R.id.textBottom);

            // Only favorite indices below 7 get their own image. Management is index 7, and its
            // image is replaced with the plus icon further down.
            if (tmpFavorite != null && favoriteIndex<7) {
                String imagePath = tmpFavorite.imagePath;
                final int requiredWidth = 300;
                final int requiredHeight = 300;
                Bitmap bmp = BitmapHelper.decodeSampledBitmapFromResource(imagePath, requiredWidth, requiredHeight);
                if (bmp != null) {
                    image.setImageDrawable(new BitmapDrawable(getResources(), bmp));
                } else {
                    image.setImageDrawable(getResources().getDrawable(R.drawable.home_favorite_active));
                }
            } else if (lastItemHasFavorite == true) {
                image.setImageDrawable(getResources().getDrawable(R.drawable.home_favorite_active));
            } else {
                image.setImageDrawable(getResources().getDrawable(R.drawable.home_favorite_inactive));
            }

            // Copied into a final local so the click listener passes the slot's favorite index to
            // SelectShortCut as "index".
            final int index = favoriteIndex;
            // Each slot gets its own handler sharing the one floating copy. Drag start copies the
            // slot's image into it at half transparency; drag stop hides it again.
            final DragDropHandler dragDropHandler = new DragDropHandler(getActivity(), homeScreenView, recycleView, listener) {

                @Override
            public void handleDragStart() {
                    // Add favorite image to recycleView and show it
                    CircularImageView imageOriginal = (CircularImageView) originalView.findViewById(R.id.image);
                    CircularImageView imageRecycle = (CircularImageView) recycleView.findViewById(R.id.image);
                    Drawable drawable = imageOriginal.getDrawable();
                    imageRecycle.setImageDrawable(drawable);
                    recycleView.setVisibility(View.VISIBLE);
                    recycleView.setAlpha(0.5f);
                }

                @Override
            public void handleDragStop() {
                    // reset recycleView
                    recycleView.setVisibility(View.GONE);
                }
            };

            // Keeps the origin and destination slot views so the set and show methods can update
            // them later.
            switch (i) {
                case DESTINATION_ID:
                    connectionDestinationLayout = homeScreenView;
                    break;
                case ORIGIN_ID:
                    connectionOriginLayout = homeScreenView;
                    break;
                case MANAGEMENT_ID:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.home_plus_active));
                    break;
                default:
                    break;
            }

            // Touch rules: origin and destination are always draggable, the management slot opens
            // ManageShortCuts, filled favorite slots are draggable, and the first empty slot after
            // a filled one opens SelectShortCut. Other empty slots get no listener.
            if (i != DESTINATION_ID && i != ORIGIN_ID) {
                // Set onTouch listener
                if (i == MANAGEMENT_ID) {
                    homeScreenView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActionBarActivity(), ManageShortCuts.class);
                            startActivityForResult(intent, REQUEST_MANAGE_SHORTCUTS);
                        }
                    });
                } else {
                    if (tmpFavorite != null) {
                        homeScreenView.setOnTouchListener(dragDropHandler);
                    } else if (tmpFavorite == null && lastItemHasFavorite == true) {
                        homeScreenView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActionBarActivity(), SelectShortCut.class);
                                intent.putExtra("index", index);
                                startActivityForResult(intent, REQUEST_CONFIGURE_FAVORITE);
                            }
                        });
                    }
                }
            } else {
                homeScreenView.setOnTouchListener(dragDropHandler);
            }

            // Labels are hidden for management, origin, empty or unnamed slots. Otherwise both
            // labels get the name and one is hidden depending on the half of the circle.
            if (i == MANAGEMENT_ID || i == ORIGIN_ID || tmpFavorite == null || TextUtils.isEmpty(tmpFavorite.name)) {
                textTop.setText("");
                textTop.setVisibility(View.INVISIBLE);
                textBottom.setText("");
                textBottom.setVisibility(View.INVISIBLE);
            } else {
                textTop.setText(tmpFavorite.name);
                textBottom.setText(tmpFavorite.name);

                if (first) {
                    textBottom.setVisibility(View.INVISIBLE);
                } else {
                    textTop.setVisibility(View.INVISIBLE);
                }
            }

            // Calculate position
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) homeScreenView.getLayoutParams();
            // Falls back to 500x500 px when the inflated slot carries no layout params.
            if (params == null) {
                params = new RelativeLayout.LayoutParams(500, 500);
            }
            // Point on the circle, with y growing downward, then shifted into the slot's top-left
            // margins. Slot 0 at angle 0 with the sizes above: x = 540+480 = 1020, y = 910, then y
            // -= 1.5*100 gives 760 and x -= 60 gives 960.
            int xOnCircle = (int) (centerX + radius * Math.cos(angle));
            int yOnCircle = (int) (centerY - radius * Math.sin(angle));

            // Consider favorite dimension + threshold
            yOnCircle -= 1.5 * getResources().getDimensionPixelSize(R.dimen.home_threshold);
            xOnCircle -= (getResources().getDimensionPixelSize(R.dimen.home_circle_margin) / 2);
            Log.i(LOG_TAG, "position: " + i);
            Log.i(LOG_TAG, "xOnCircle: " + xOnCircle);
            Log.i(LOG_TAG, "yOnCircle: " + yOnCircle);

            // Finally set the position
            params.leftMargin = xOnCircle;
            params.topMargin = yOnCircle;
            rootView.addView(homeScreenView, params);

            // Set item in the view
            DragDropItem item = new DragDropItem();
            item.setIndex(i);
            item.setFavorite(tmpFavorite);
            switch (i) {
                case ORIGIN_ID:
                case DESTINATION_ID:
                    item.setType(DragDropItem.TYPE.CONNECTIONPOINT);
                    break;
                case MANAGEMENT_ID:
                    item.setType(DragDropItem.TYPE.MANAGEFAVORITES);
                    break;
                default:
                    item.setType(DragDropItem.TYPE.HOMESCREENFAVORITE);
                    break;
            }
            homeScreenView.setTag(item);
            // Empty favorite slots and the management slot without a favorite cannot receive
            // drops.
            if (tmpFavorite != null || i == DESTINATION_ID || i == ORIGIN_ID) {
                dropViews.add(homeScreenView);
            }

            // The search and filter bar is placed at the destination slot's height, which lies on
            // the circle's horizontal diameter, and takes its height from the slot's params.
            if (i == DESTINATION_ID) {
                addConnectionView(rootView, params.topMargin, params.height, params.height);
            }

            angle += angleStep;

            // The origin slot leaves the flag unchanged. An empty destination slot still sets it
            // true, so slot 1 is active even with no favorites. With favorites only at indices 0
            // and 1, slots 1-2 are filled, slot 3 is active and slot 4 is inactive.
            if (tmpFavorite != null) {
                lastItemHasFavorite = true;
            } else {
                if (i != ORIGIN_ID) {
                    lastItemHasFavorite = false;
                    if (i == 0) {
                        lastItemHasFavorite = true;
                    }
                }
            }

            // The origin slot takes no favorite index, so favorites continue unchanged at slot 6.
            if (i != ORIGIN_ID) {
                favoriteIndex++;
            }

        }
        // The slots were just recreated with hidden labels, so origin and destination are drawn
        // again from their stored values.
        showOrigin(origin);
        showDestination(destination);

        // Trash goes last, so detectCollision checks it after every slot.
        dropViews.add(trashView);

        rootView.addView(recycleView);

        // bring map to front
        if (mMapSlider != null) {
            mMapSlider.bringToFront();
        }
    }

    /*
     * Inits the middle layout of the homescreen.
     * Adds the search button and filter button to the layout.
     */
    private void addConnectionView(ViewGroup rootView, int top, int height, int circleHeight) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (getActivity() != null && getActivity().getWindowManager() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        } else if (getResources().getDisplayMetrics() != null) {
            metrics = getResources().getDisplayMetrics();
        }

        RelativeLayout connectionView = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(metrics.widthPixels, height);
        params.topMargin = top;
        connectionView.setBackgroundColor(Color.WHITE);

        RelativeLayout.LayoutParams paramsLinLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, circleHeight);
        paramsLinLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        paramsLinLayout.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_connection_buttons, null);
        connectionView.addView(layout, paramsLinLayout);

        ImageView imageConnection = (ImageView) layout.findViewById(R.id.home_connection);
        ImageView imageTransport = (ImageView) layout.findViewById(R.id.home_transportfilter);
        imageConnection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchConnections();
            }
        });
        imageTransport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the current points to the host. The destination point may be null when no
                // destination is set.
                homeFragmentListener.showTransportFilter(HomeFragment.this, origin.getConnectionPoint(), destination.getConnectionPoint());
            }
        });
        rootView.addView(connectionView, 0, params);
    }


    /*
     * Handles activity results that were not handled by a fragment listener
     */
    @Override
    public void onActivityResultNotHandledByListener(int requestCode, int resultCode, Intent data) {
        super.onActivityResultNotHandledByListener(requestCode, resultCode, data);

        switch (requestCode) {
            // A successful favorite setup asks for storage permission again, whose callback
            // rebuilds the slots with the new favorite.
            case REQUEST_CONFIGURE_FAVORITE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    permissionHelperStorage.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.id_37454), getView(), REQUEST_ENABLE_STORAGE_SERVICE);
                }
                break;
            case REQUEST_SELECT_ORIGIN:
                // The result holds either a plain connection point, shown with its name and the
                // default favorite icon, or a whole favorite with its own image.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.hasExtra("connectionPoint")) {
                        ConnectionPoint origin = data.getParcelableExtra("connectionPoint");
                        Drawable drawable = getResources().getDrawable(R.drawable.home_favorite_active);

                        setOrigin(origin, origin.getName(), null, drawable);
                    } else if (data.hasExtra("shortcut")) {
                        HomeScreenFavorite favorite = data.getParcelableExtra("shortcut");
                        setOrigin(favorite);
                    }
                }
                break;
            case REQUEST_SELECT_DESTINATION:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.hasExtra("connectionPoint")) {
                        ConnectionPoint destination = data.getParcelableExtra("connectionPoint");
                        Drawable drawable = getResources().getDrawable(R.drawable.home_favorite_active);

                        setDestination(destination, destination.getName(), null, drawable);
                    } else if (data.hasExtra("shortcut")) {
                        HomeScreenFavorite favorite = data.getParcelableExtra("shortcut");
                        setDestination(favorite);
                    }
                }
                break;
            case REQUEST_MANAGE_SHORTCUTS:
                // A returned favorite goes to the origin unless asStart is false. The slots are
                // rebuilt afterwards, whatever the result code.
                if (resultCode == Activity.RESULT_OK && data.hasExtra("favorite")) {
                    HomeScreenFavorite favorite = data.getParcelableExtra("favorite");
                    boolean asStart = data.getBooleanExtra("asStart", true);
                    if (asStart) {
                        setOrigin(favorite);
                    } else {
                        setDestination(favorite);
                    }
                }

                permissionHelperStorage.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.id_37454), getView(), REQUEST_ENABLE_STORAGE_SERVICE);
                break;
        }
    }

    /**
     * While closed, the map gets no location updates and no touches, and the options menu is
     * rebuilt for the closed state.
     */
    @Override
    public void onDrawerClosed() {
        Log.v("home", "onDrawerClosed");

        mSliderLayout.setTouchEnabled(false);
        if (mSearchMapFragment != null) {
            mSearchMapFragment.getMyLocationOverlay().disableMyLocation();
        }

        if (mSearchMapFragment != null) {
            mSearchMapFragment.setSliderOpened(false);
        }
        getActionBarActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Opening the tray re-enables location tracking and touches and starts a fresh map request.
     */
    @Override
    public void onDrawerOpened() {
        Log.v("home", "onDrawerOpened");

        mSliderLayout.setTouchEnabled(true);

        if (mSearchMapFragment != null) {
            mSearchMapFragment.getMyLocationOverlay().enableMyLocation();
            mSearchMapFragment.startNewRequest();
        }

        if (mSearchMapFragment != null) {
            mSearchMapFragment.setSliderOpened(true);
        }
        getActionBarActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView(BaseFragment fragment) {
    }

    @Override
    public void userInput(BaseFragment fragment) {
    }

    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Returns null when the region has no tile URI. Otherwise it returns an osmdroid source with
     * zoom 0-20, 256 px PNG tiles and a name taken from the URI's hash code.
     */
    @Override
    public ITileSource getMapTileSource(OsmdroidMapFragment fragment) {
        return TextUtils.isEmpty(getApp().getRegion().getTilesURI()) ? null : new XYTileSource(String.valueOf(getApp().getRegion().getTilesURI().hashCode()), 0, 20, 256, ".png", new String[]{getApp()
                .getRegion().getTilesURI()});
    }

    /**
     * The map's location overlay shares this fragment's MyLocation and stays off until the tray
     * opens.
     */
    @Override
    public void onMapInitialized(OsmdroidMapFragment fragment, MapView mapView) {
        fragment.addMyLocationOverlay(new MyLocationProviderAdapter(myLocation, false));
        fragment.getMyLocationOverlay().disableMyLocation();
    }

    @Override
    public void onMapViewInitialized(OsmdroidMapFragment fragment, int width, int height) {
    }

    @Override
    public boolean onMapLongPress(OsmdroidMapFragment fragment, MotionEvent event, MapView mapView) {
        return false;
    }

    @Override
    public void onRequestLocationPermissionsResult(boolean enabled) {
    }

    @Override
    public void onRequestStoragePermissionsResult(boolean enabled) {
    }

    @Override
    public void onPlaceSelected(Fragment fragment, ISearchResult station) {
        onPlaceSelected(fragment, station, null);
    }

    /**
     * Unknown result types give an empty ConnectionPoint. With no type, as from the one-argument
     * overload, only the tray closes. A null drawable makes showOrigin and showDestination use the
     * default favorite icon.
     */
    @Override
    public void onPlaceSelected(Fragment fragment, ISearchResult o, SearchMapFragment.PLACE_TYPE type) {
        ConnectionPoint result = new ConnectionPoint();
        if (o instanceof SearchStation) {
            result = new ConnectionPoint((SearchStation) o);
        } else if (o instanceof SearchPoi) {
            result = new ConnectionPoint((SearchPoi) o);
        } else if (o instanceof SearchAddress) {
            result = new ConnectionPoint((SearchAddress) o);
        }

        if (type != null) {
            switch (type) {
                case ORIGIN:
                    setOrigin(result, result.getName(), null, null);
                    break;
                case DESTINATION:
                    setDestination(result, result.getName(), null, null);
                    break;
                default:
                    break;
            }
        }
        mMapSlider.close();
    }

    /**
     * Expects a SearchStation. Stations without an id do not open the monitor.
     */
    @Override
    public void onOpenStation(Fragment fragment, ISearchResult station) {
        SearchStation searchStation = (SearchStation) station;
        if (!TextUtils.isEmpty(searchStation.getId())) {
            ConnectionPoint cp = new ConnectionPoint(searchStation);
            Intent intent = new Intent().setClass(getActivity(), getApp().getClassFor(StationMonitorActivity.class));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("station", cp);
            intent.putExtra("source", SourceParam.MAP.name());
            startActivityForResult(intent, RESULT_STATIONMONITOR);
        }
    }

    @Override
    public void onPoiAction(SearchMapFragment searchMapFragment, SearchPoi poi, Object param) {
        // Only car-sharing POIs are acted on. For other POIs the tray stays open.
        if (poi.getAdditionalInfoTransfer() instanceof TeilAutoAdditionalInfo) {
            homeFragmentListener.showTeilAuto(this, poi);
            mMapSlider.close();
        }

    }

    @Override
    public void onTaxiPoiAction(SearchMapFragment searchMapFragment, SearchPoi poi, Object param) {
        homeFragmentListener.showTaxi(this, poi);
        mMapSlider.close();

    }

    @Override
    public void onTaxiStationAction(SearchMapFragment searchMapFragment, SearchStation station, Object param) {
        homeFragmentListener.showTaxi(this, station);
        mMapSlider.close();
    }

    @Override
    public void onTaxiAddressAction(SearchMapFragment searchMapFragment, SearchAddress address, Object param) {
        homeFragmentListener.showTaxi(this, address);
        mMapSlider.close();
    }

    /**
     * Returns true only if a new near-places task started. The tray must be open and no task may
     * already be running.
     */
    @Override
    public boolean startPlaceSearch(BoundingBoxE6 boundingBox, ArrayList<String> poiFilter) {
        boolean status = false;

        // only search if tray is opened
        if (mMapSlider.isOpened()) {
            status = getNearPlacesFromServer(boundingBox, poiFilter);
        }

        return status;
    }

    @Override
    public void startReverseSearch(double latitude, double longitude) {
        getAddressFromCoordinate(latitude, longitude);

    }

    /**
     * Keeps the filter list for startSearch and rebuilds the menu so the filter icon updates.
     */
    @Override
    public void onFilterSet(boolean filterSet, ArrayList<String> filter) {
        mFilterSet = filterSet;
        this.poiFilter = filter;

        getActionBarActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onUpdatePoiFilter(ArrayList<String> poiFilter, PoiCategory info, boolean added) {
        if (mSearchMapFragment != null) {
            mSearchMapFragment.onUpdatePoiFilter(poiFilter, info, added);
        }

    }

    @Override
    public void onUpdateAfterLongpress(ArrayList<String> poiFilter, PoiCategory logicTypeFilter) {
        if (mSearchMapFragment != null) {
            mSearchMapFragment.onUpdateAfterLongPress(poiFilter, logicTypeFilter);
        }
    }

    /**
     * Expects poiFilter to have come through onFilterSet. Addresses are always added to that same
     * list before it is passed on, and the search runs offline when the region has no short name.
     */
    protected void startSearch(String searchString, boolean addContacts) {
        if (mSearchLocation == null) {
            prepareSearchLocation();
        }

        String region = getApp().getRegion().getShortName();
        if (!poiFilter.contains("ADDRESS"))
            poiFilter.add("ADDRESS");
        mSearchLocation.setPoiFilter(poiFilter);

        if (TextUtils.isEmpty(region)) {
            mSearchLocation.searchOffline(searchString, addContacts);
        } else {
            mSearchLocation.searchOnline(searchString, addContacts);
        }
    }

    /**
     * Results arrive in onSearchResult. The other callbacks do nothing.
     */
    protected void prepareSearchLocation() {
        mSearchLocation = new SearchLocation(getActionBarActivity().getApplicationContext(), new SearchLocation.OnResultListener() {

            @Override
            public void onStart() {
                // not needed

            }

            @Override
            public void onResult(ArrayList<ISearchResult> resultList) {
                HomeFragment.this.onSearchResult(resultList);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onRestError(ServerRequest serverRequest) {

            }
        });
        mSearchLocation.setSearchLocationTypes(new SearchLocation.SearchLocationType[]{SearchLocation.SearchLocationType.Station, SearchLocation.SearchLocationType.Address, SearchLocation.SearchLocationType.POI});
    }

    private void setupSearchView(MenuItem searchItem) {

        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setQueryHint(getString(R.string.id_3409));
        // Submitting returns false and leaves the default handling in place. Each text change from
        // three characters on starts a search.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String arg0) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String arg0) {
                if (arg0.length() >= MIN_LENGTH_FOR_SEARCH) {
                    HomeFragment.this.startSearch(arg0, false);
                }
                return false;
            }
        });
    }

    /**
     * Row ids count up from 0, so a suggestion's position equals its index in resultList. addRow
     * copies the values, so one temp array serves every row.
     */
    private void onSearchResult(ArrayList<ISearchResult> resultList) {
        String[] columnNames = {"_id", "text"};
        MatrixCursor cursor = new MatrixCursor(columnNames);
        int i = 0;
        String[] array = new String[resultList.size()];
        for (i = 0; i < resultList.size(); i++) {
            array[i] = resultList.get(i).getName();
        }
        String[] temp = new String[2];
        int id = 0;
        for (String item : array) {
            temp[0] = String.valueOf(id++);
            temp[1] = item;
            cursor.addRow(temp);
        }

        String[] from = {"text"};
        int[] to = {R.id.list_item_text};

        // 2 = register content observer
        PlacesAdapter placesAdapter = new PlacesAdapter(getActivity(), R.layout.search_result_row, cursor, from, to, 2, resultList);

        if (mSearchView != null) {
            mSearchView.setSuggestionsAdapter(placesAdapter);
            mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

                @Override
                public boolean onSuggestionSelect(int arg0) {
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int arg0) {
                    // A refinement starts a narrower online search with its refine id. Any other
                    // result goes to the map.
                    final ISearchResult result = resultList.get(arg0);

                    if (result instanceof SearchRefinement) {
                        SearchRefinement refinement = (SearchRefinement) result;
                        mSearchLocation.searchOnline(refinement.getSearchString(), refinement.getRefineId(), false);
                    } else {
                        setSearchResult(result);
                    }
                    return true;
                }
            });

            // Walks down to the innermost focused child and, if it is the text field, opens its
            // dropdown so the new suggestions show without more typing.
            View focusedChild = mSearchView.getFocusedChild();
            while (focusedChild instanceof ViewGroup) {
                focusedChild = ((ViewGroup) focusedChild).getFocusedChild();
            }

            if (focusedChild instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) focusedChild).showDropDown();
            }
        }
    }

    /**
     * Only one near-places task runs at a time. The field is cleared in onPostExecute before
     * results are shown, and cancelGetNearStationsTask clears it when cancelling.
     */
    private boolean getNearPlacesFromServer(BoundingBoxE6 boundingBox, ArrayList<String> poiFilter) {
        boolean started = false;
        if (getNearPlacesTask != null) {
            Log.v(LOG_TAG, "task is already running");
        } else {
            getNearPlacesTask = new GetNearPlacesTask(getActionBarActivity(), boundingBox, poiFilter) {

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    getNearPlacesTask = null;
                    HomeFragment.this.showResults(serverRequest, resultList, this.poiFilter);
                }
            };

            getNearPlacesTask.execute();

            started = true;
        }

        return started;
    }

    /**
     * A newer coordinate request cancels the previous task before starting.
     */
    private void getAddressFromCoordinate(double latitude, double longitude) {
        if (getAddressForCoordinateTask != null) {
            getAddressForCoordinateTask.cancel(true);
        }

        getAddressForCoordinateTask = new ReverseGeocodingTask(getActionBarActivity(), latitude, longitude) {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                HomeFragment.this.showResult(serverRequest, searchResult);
            }
        };

        getAddressForCoordinateTask.execute();
    }

    protected void cancelGetNearStationsTask() {
        if (getNearPlacesTask != null) {
            getNearPlacesTask.cancel(true);
            getNearPlacesTask = null;
        }
    }

    protected void cancelGetAddressFromCoordinateTask() {
        if (getAddressForCoordinateTask != null) {
            getAddressForCoordinateTask.cancel(true);
            getAddressForCoordinateTask = null;
        }
    }

    protected void showResults(ServerRequest request, ArrayList<ISearchResult> newResultList, ArrayList<String> poiFilter) {
        // Any status outside 200-299 counts as an error. 404/100 = 4 fails; 200/100 = 2 passes. A
        // successful request with a null list shows a generic error.
        if (request.getRequestStatus() / 100 != 2) {
            onRestError(request);
        } else if (newResultList == null) {
            onUpdateError(getString(R.string.id_2675));
        } else {
            setSearchResults(newResultList, poiFilter);
        }
    }

    protected void showResult(ServerRequest request, ISearchResult result) {
        if (request.getRequestStatus() / 100 != 2) {
            // On error the map's single result is cleared before the message appears.
            setSearchResult(null);
            onRestError(request);
        } else {
            setSearchResult(result);
        }
    }

    protected void setSearchResult(ISearchResult result) {
        if (mSearchMapFragment != null) {
            mSearchMapFragment.setResult(result);
        }
    }

    protected void setSearchResults(ArrayList<ISearchResult> results, ArrayList<String> poiFilter) {
        if (mSearchMapFragment != null) {
            mSearchMapFragment.setResultList(results, poiFilter);
        }
    }

    private void onRestError(ServerRequest request) {
        String message = rest().getErrorMessage(getActivity(), request);
        onUpdateError(message);
    }

    private void onUpdateError(String message) {
        new CustomDialogBuilder(getActivity(), message).showDialog();
    }

    /**
     * Acts only while a connection search waits for a fix. A null location shows an error dialog
     * instead of searching.
     */
    protected void onLocationChanged(Location location) {
        if (searchConnectionOnLocationChanged) {
            getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
            if (location != null) {
                searchConnections(location);
            } else {
                new CustomDialogBuilder(getActivity(), getString(R.string.id_2664)).showDialog();
            }
        }
    }

    /**
     * Checks run in order: a missing destination, then identical ends (both current location, or
     * names equal ignoring case such as "Markt" and "MARKT"), then a location wait. The per-search
     * options reset after dispatch.
     */
    private void searchConnections() {
        if (destination.isEmpty()) {
            showToastMessage(getString(R.string.id_331));
        } else if (((origin.isCurrentLocation() && destination.isCurrentLocation()) || (!origin.isCurrentLocation() && origin.getName().equalsIgnoreCase(destination.getName())))) {
            new CustomDialogBuilder(getActivity(), getString(R.string.id_3104)).showDialog();
        } else if (origin.isCurrentLocation() || (destination.isCurrentLocation())) {
            // A fix that meets the age and accuracy limits starts the search at once. Otherwise
            // the search waits for onLocationChanged with the spinner on.
            Location currentLocation = myLocation.getCurrentLocation(MAX_GEO_AGE, MIN_GEO_ACCURACY, GET_CUERRENT_LOCATION_TIMEOUT);

            if (currentLocation != null) {
                searchConnections(currentLocation);
            } else {
                showToastMessage(getString(R.string.id_330));
                searchConnectionOnLocationChanged = true;
                getActionBarActivity().setSupportProgressBarIndeterminateVisibility(true);
            }
        } else {
            homeFragmentListener.showConnectionFragment(this, origin.getConnectionPoint(), destination.getConnectionPoint(), ptTransportType, ivTransportType, searchDate, searchMode, SourceParam.FAVORITE,
                    returnJourney, dwellingTime, favoriteCarClass);
            returnJourney = false;
            dwellingTime = 0;
            searchMode = "DEP";
            searchDate = null;
        }
    }

    /**
     * Replaces current-location placeholders with points that carry the fix's coordinates and keep
     * the current-location flag, then dispatches as in the no-location case.
     */
    private void searchConnections(Location location) {
        if (origin.isCurrentLocation()) {
            origin = new HomeConnectionPoint(true, location.getLatitude(), location.getLongitude());
        }
        if (destination.isCurrentLocation()) {
            destination = new HomeConnectionPoint(true, location.getLatitude(), location.getLongitude());
        }
        homeFragmentListener.showConnectionFragment(this, origin.getConnectionPoint(), destination.getConnectionPoint(), ptTransportType, ivTransportType, searchDate, searchMode, SourceParam.FAVORITE, returnJourney,
                dwellingTime, favoriteCarClass);
        returnJourney = false;
        dwellingTime = 0;
        searchMode = "DEP";
        searchDate = null;
    }

    /**
     * The host activity must implement this interface; onAttach enforces it. All connection,
     * filter, car-sharing and taxi screens are opened through it.
     */
    public interface HomeFragmentListener extends IxroLorBaseFragment.IxroLorBaseListener {
        public void showConnectionFragment(HomeFragment fragment, ConnectionPoint origin, ConnectionPoint destination, String ptFilter, String ivFilter, DateTime searchDate, String
                searchMode, SourceParam sourceParam, boolean returnJourney, int dwellingTime, int favoriteCarClass);

        public void showTransportFilter(HomeFragment fragment, ConnectionPoint origin, ConnectionPoint destination);

        public void showTeilAuto(HomeFragment homeFragment, SearchPoi poi);

        public void showTaxi(HomeFragment homeFragment, SearchAddress address);

        public void showTaxi(HomeFragment homeFragment, SearchPoi poi);

        public void showTaxi(HomeFragment homeFragment, SearchStation station);
    }

    /**
     * Holds what a slot shows and the point behind it. A null point means empty, and the
     * current-location flag lives in the ConnectionPoint.
     */
    private class HomeConnectionPoint {
        String caption;
        Drawable drawable;
        String imagePath;
        ConnectionPoint connectionPoint = null;

        public HomeConnectionPoint() {
        }

        public HomeConnectionPoint(boolean currentLocation) {
            connectionPoint = new ConnectionPoint(currentLocation);
        }

        public HomeConnectionPoint(boolean currentLocation, double latitude, double longitude) {
            connectionPoint = new ConnectionPoint(currentLocation, latitude, longitude);
        }

        boolean isEmpty() {
            return connectionPoint == null;
        }

        boolean isCurrentLocation() {
            return connectionPoint != null && connectionPoint.isCurrentLocation();
        }

        /**
         * Returns "" for an empty point, so the name comparison in searchConnections never calls a
         * method on a null point.
         */
        String getName() {
            return connectionPoint != null ? connectionPoint.getName() : "";
        }

        public ConnectionPoint getConnectionPoint() {
            return connectionPoint;
        }

        public void setConnectionPoint(ConnectionPoint connectionPoint) {
            this.connectionPoint = connectionPoint;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
    }

    public DateTime getSearchDate() {
        return searchDate;
    }

    public boolean isReturnJourney() {
        return returnJourney;
    }

    public String getSearchMode() {
        return searchMode;
    }

    public int getDwellingTime() {
        return dwellingTime;
    }

    /**
     * Takes the options chosen on the transport filter screen and starts a search at once. A date
     * of 0 means no explicit date.
     */
    public void onTransportFilterResult(Intent data) {
        ptTransportType = data.getStringExtra("ptTransportType");
        ivTransportType = data.getStringExtra("ivTransportType");
        returnJourney = data.getBooleanExtra("returnJourney", false);
        dwellingTime = data.getIntExtra("dwellingTime", 0);
        long mills = data.getLongExtra("date", 0);
        searchDate = mills != 0 ? new DateTime(mills) : null;
        searchMode = data.getStringExtra("mode");
        searchConnections();
    }

    /**
     * Read by onResume to decide whether the tray opens or closes.
     */
    public void setShowMapOnResume(boolean showMapOnResume) {
        this.showMapOnResume = showMapOnResume;
    }

    /**
     * Restores the filters that onStop saved, which are null if none were stored, then opens or
     * closes the tray according to showMapOnResume.
     */
    @Override
    public void onResume(BaseFragment fragment) {
        super.onResume();

        BasePreferencesUtility prefUtil = getApp().getPrefUtility();
        ptTransportType = prefUtil.getStringFromPreferences("connection_pt_filter", null);
        ivTransportType = prefUtil.getStringFromPreferences("connection_iv_filter", null);

        if (showMapOnResume) {
            openMap();
        } else {
            closeMap();
        }
    }
}
