/*
 * Shows station, POI and address search results as markers on an osmdroid map and passes every
 * search, selection and action on to an INearStationsListener taken from mListener. Map moves go
 * through a DelayedMapListener2 into startNewRequest, which asks the listener for a place search;
 * the listener later hands back results through setResultList, and UpdateMapTask then rebuilds
 * placesOverlay on the main thread. Filter changes from the child PlacesFilterFragment either
 * redraw from the results already held or force a new request. resultList, currentPoiFilter,
 * selectedMarker, currentInfoWindow and mLastRequestBoundingBox are shared by all these paths.
 * setCallOrigin and setPoiFilter only take effect if they are called before onActivityCreated.
 */
package de.ixrolor.ui.fragments;

import static de.ixrolor.baselib.navigation.types.route.MapQuestParser.MapQuestRouteType.MQ_ROUT_TYPE_PEDESTRIAN;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.PoiIconCache.PoiIconCacheListener;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.IPoi;
import de.ixrolor.baselib.logic.objects.IStation;
import de.ixrolor.baselib.logic.objects.PoiCategory;
import de.ixrolor.baselib.logic.objects.PoiContainer;
import de.ixrolor.baselib.logic.objects.PoiImageTransfer.ImageType;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.SearchAddress;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.search.SearchStation;
import de.ixrolor.baselib.navigation.types.route.MapQuestParser.MapQuestRouteType;
import de.ixrolor.baselib.navigation.types.route.Route;
import de.ixrolor.baselib.navigation.types.route.RouteStep;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.baselib.ui.fragments.BaseFragment.BaseListener;
import de.ixrolor.baselib.ui.fragments.OsmdroidMapFragment;
import de.ixrolor.baselib.util.osmdroid.BoundingBoxEvent;
import de.ixrolor.baselib.util.osmdroid.DelayedMapListener2;
import de.ixrolor.baselib.util.osmdroid.MapListener2;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.POIHandler;
import de.ixrolor.logic.objects.PendingSearchAddress;
import de.ixrolor.ui.views.BaseInfoWindow;
import de.ixrolor.ui.views.BaseInfoWindow.BaseWindowListener;
import de.ixrolor.ui.views.BaseInfoWindow.INFOWINDOW_CALL_ORIGIN;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.preferences.PreferenceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Marker.OnMarkerClickListener;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

import server.RouteManagerTask;

/**
 * Serves as the listener for its own info windows (BaseWindowListener), for the icon cache, and as
 * the listener proxy that links the child filter fragment to itself.
 */
public class SearchMapFragment extends OsmdroidMapFragment implements INearStationsFragment, BaseWindowListener, BaseFragment.FragmentListenerProxy, IxroLorBaseFragment.IxroLorBaseListener, PoiIconCacheListener {
    public static final String LOG_TAG = "SearchMapFragment";
    /**
     * Zoom level applied on the first location fix after the initial box, and when the first box
     * appears while a fix is already known.
     */
    private static final int DEFAULT_SEARCH_MAP_ZOOM_LEVEL = 18;
    private RouteManagerTask updateRouteTask;
    /**
     * Set in onAttach. Place searches, selections, reverse searches and filter state all go out
     * through this object.
     */
    protected INearStationsListener nearStationsListener;
    /**
     * The window last reported through onInfoWindowOpen. It is closed before another one opens, so
     * at most one is tracked.
     */
    protected BaseInfoWindow currentInfoWindow;
    /**
     * The marker raised by setMarkerOnTop when its window opened. It is cleared whenever the
     * window is closed by a tap, a new popup or setResult, and UpdateMapTask puts it back on top
     * after each rebuild.
     */
    private Marker selectedMarker;
    protected PoiContainer poiContainer;
    /**
     * Distance in meters that the map center must move before a non-forced request is sent.
     */
    private static int MAP_THRESHOLD = 50;
    /**
     * Box of the last place search sent. It is null until the first one. UpdateMapTask adds a new
     * marker only if the marker lies inside this box.
     */
    BoundingBoxE6 mLastRequestBoundingBox;
    /**
     * Set when startPlaceSearch returns false. The next setResultList call then sends a forced
     * request for the current box.
     */
    boolean mRequestIsOutOfDate = false;

    protected MapQuestRouteType routeType;
    /**
     * Holds the station and POI markers. It is added at overlay index 0, so it draws beneath every
     * other overlay.
     */
    private FolderOverlay placesOverlay;
    /**
     * Holds at most one address marker, because openAddressPopup clears it before adding a new
     * one. At index 1 it draws above the place markers.
     */
    private FolderOverlay addressOverlay;
    ConnectionPoint targetGeoPoint;
    ConnectionPoint dest;
    /**
     * Kept so that showInstructionMessage can cancel the previous toast before showing the next
     * one.
     */
    private Toast instructionToast;
    private static final String MAPQUEST_KEY = "YOUR_MAPQUEST_KEY";

    /**
     * Last route returned by a pedestrian route task and drawn by setMapView.
     */
    Route mRoute;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    private SensorEventListener mSensorEventListener;
    /**
     * Latest accelerometer and magnetometer readings. A heading is computed only once both have
     * arrived at least once.
     */
    private float[] mGravity;
    private float[] mGeomagnetic;

    /**
     * Category type strings the map shows. Stations are included only when the list contains
     * "HALTESTELLE". The list is null until setPoiFilter or onActivityCreated fills it.
     */
    protected ArrayList<String> currentPoiFilter = null;
    /**
     * Reference to the list last passed to setResultList. UpdateMapTask removes SearchAddress
     * entries from this same list in place.
     */
    protected ArrayList<ISearchResult> resultList;

    /**
     * Chooses the initial filter in onActivityCreated. Four of its values turn off long-press
     * reverse search, and it decides how onActionStation reacts.
     */
    protected INFOWINDOW_CALL_ORIGIN mCallOrigin;

    /**
     * Interval for which no map events are fired
     */
    private static int MAP_UPDATE_DELAY = 300; // ms
    /**
     * Cancelled and dropped in onDetach, so no delayed map event reaches a detached fragment.
     */
    private DelayedMapListener2 delayedMapListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sensors are looked up once here. The listener is only registered in onStart and
        // unregistered in onStop.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Turns accelerometer and magnetometer readings into a smoothed compass heading in degrees
        // and passes it to the location overlay.
        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // The values are cloned because Android may reuse SensorEvent objects and their
                // arrays for later events.
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) mGravity = event.values.clone();
                if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) mGeomagnetic = event.values.clone();

                if (mGravity != null && mGeomagnetic != null) {
                    float Ro[] = new float[9];
                    float I[] = new float[9];
                    // getRotationMatrix returns false when the two readings can't give a rotation,
                    // and then this reading is skipped.
                    boolean success = SensorManager.getRotationMatrix(Ro, I, mGravity, mGeomagnetic);
                    if (success) {
                        float orientation[] = new float[3];
                        SensorManager.getOrientation(Ro, orientation);
                        // orientation[0] is an azimuth in radians within [-π, π]. In degrees minus
                        // 180 it falls within [-360, 0], and the next line lifts negative values
                        // by 360. For example, 0 rad gives -180 and then 180, so the heading is
                        // turned half a circle from getOrientation's azimuth.
                        float azimut = (float) Math.toDegrees(orientation[0]) - 180;
                        if (azimut < 0) azimut += 360;

                        // mAzimut starts at -1, meaning no heading yet, so the first reading is
                        // taken as it is.
                        if (mAzimut < 0) {
                            mAzimut = azimut;
                        } else {
                            // Moves the new reading to within 180° of the current heading so the
                            // average takes the short way around. For example, current 350 and new
                            // 10: 10 < 170 gives 370, and the average is 0.9·350 + 0.1·370 = 352.
                            // Current 5 and new 355: 355 > 185 gives -5, and the average is 4.
                            if (azimut < mAzimut - 180) azimut += 360; else if (azimut > mAzimut + 180) azimut -= 360;
                            // Exponential smoothing. Each reading moves the heading by a tenth of
                            // the difference, which damps sensor jitter.
                            mAzimut = mAzimut * 0.9f + 0.1f * azimut;

                            // The average can fall below zero. For example, current 1 and new 340
                            // becomes -20, the average is -1.1, and this turns it into 358.9.
                            if (mAzimut < 0) mAzimut += 360;
                        }

                        // The heading is only pushed while a location overlay exists. The smoothed
                        // value is kept either way.
                        if (mMyLocationOverlay != null) mMyLocationOverlay.setAzimut(mAzimut);
                    }
                }

            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Runs after super.onAttach. If the listener does not implement INearStationsListener,
            // attaching fails with a ClassCastException that names it.
            nearStationsListener = (INearStationsListener) mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(mListener + " must implement INearStationsListener");
        }
    }

    /**
     * Important! Must be called in advance
     *
     * @param origin
     */
    public void setCallOrigin(INFOWINDOW_CALL_ORIGIN origin) {
        // Read in onActivityCreated, in longPressHelper and in the info-window actions. If it is
        // never set, the origin stays null and the general filter branch applies.
        mCallOrigin = origin;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the ids used later: places_filter_fragment, MapLayout,
        // places_filter_fragment_frame and hideLayout.
        return inflater.inflate(R.layout.search_map_fragment, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Create filter fragment and add it
        PlacesFilterFragment filterFragment = new PlacesFilterFragment();
        // The child is added only on first creation, under its class name as tag, so that
        // getListener can find it again by that tag.
        if (savedInstanceState == null) getChildFragmentManager().beginTransaction().add(R.id.places_filter_fragment, filterFragment, PlacesFilterFragment.class.getName()).commit();
        // Needed so that onOptionsItemSelected and onPrepareOptionsMenu receive the filter and
        // search items.
        setHasOptionsMenu(true);

        placesOverlay = new FolderOverlay(getActivity());
        addressOverlay = new FolderOverlay(getActivity());
        // Places go at index 0 and addresses at index 1 so that both draw beneath the events
        // overlay and any route lines added later, with the address marker above the place
        // markers.
        getMapView().getOverlays().add(0, placesOverlay);
        getMapView().getOverlays().add(1, addressOverlay);

        // Results can arrive before the view exists, and setResultList only redraws while the
        // fragment is attached, so a list held from earlier is drawn now.
        if (resultList != null) updatePlacesOverlay();

        addMapEventsOverlay();

        // Read by createMarker and by the filter-size checks below and in the filter callbacks.
        poiContainer = BaseApp.getInstance().getRegion().getPoiContainer();

        setupMapView();

        // Each fixed origin gets a fixed filter: STATION shows "HALTESTELLE", NEXTBIKE shows
        // "NEXTBIKE", TEILAUTO shows "HALTESTELLE" and "TEILAUTO", and FMS shows "TAXI". Any other
        // origin keeps a filter given through setPoiFilter, or falls back to all filterable
        // categories when that filter is null or empty.
        if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.STATION) {
            currentPoiFilter = new ArrayList<String>();
            currentPoiFilter.add("HALTESTELLE");
        } else if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.NEXTBIKE) {
            currentPoiFilter = new ArrayList<String>();
            currentPoiFilter.add("NEXTBIKE");
        } else if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.TEILAUTO) {
            currentPoiFilter = new ArrayList<String>();
            currentPoiFilter.add("HALTESTELLE");
            currentPoiFilter.add("TEILAUTO");
        } else if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.FMS) {
            currentPoiFilter = new ArrayList<String>();
            currentPoiFilter.add("TAXI");
        } else {
            if (currentPoiFilter == null || currentPoiFilter.size() == 0) {
                currentPoiFilter = poiContainer.getFilterablePoiCategoriesAsString();
            }
        }

        filterFragment.setPoiFilter(currentPoiFilter);
        // Tells the listener whether a filter is active. Only the sizes are compared, so a list as
        // long as the filterable category list counts as "no filter".
        if (currentPoiFilter.size() == poiContainer.getFilterablePoiCategories().size()) {
            nearStationsListener.onFilterSet(false, currentPoiFilter);
        } else {
            nearStationsListener.onFilterSet(true, currentPoiFilter);
        }


        // Slides MapLayout in from the right: it starts one full width to the right and ends in
        // place after 750 ms. fillAfter keeps the final position.
        TranslateAnimation move = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        move.setDuration(750);
        move.setFillAfter(true);
        getView().findViewById(R.id.MapLayout).startAnimation(move);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears any heading left on the overlay until the sensors report again.
        if (mMyLocationOverlay != null) mMyLocationOverlay.setAzimut(null);


        // Both sensors share one listener. onStop removes it from both with a single unregister
        // call.
        mSensorManager.registerListener(mSensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(mSensorEventListener, mMagnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops the heading updates while the fragment is not visible.
        mSensorManager.unregisterListener(mSensorEventListener);

        // close all open info windows
        BaseInfoWindow.closeAllInfoWindowsOn(getMapView());

        // Stops any route task still recorded in updateRouteTask.
        cancelUpdateRouteTask();
    }

    public void setPoiFilter(ArrayList<String> poiFilter) {
        // Stores the caller's list itself, not a copy. It only sets the initial filter if it is
        // called before onActivityCreated.
        currentPoiFilter = poiFilter;
    }

    private void setupMapView() {
        Log.v(LOG_TAG, "setupMapView");
        // A zoom forces a request with the current filter, and a box change sends a non-forced
        // request that is subject to the 50 m threshold. Scroll events are ignored here because
        // box changes cover them. Every handler returns false.
        delayedMapListener = new DelayedMapListener2(new MapListener2() {

            @Override
            public boolean onZoom(ZoomEvent arg0) {
                startNewRequest(getMapView().getBoundingBoxE6(), true, currentPoiFilter);
                return false;
            }

            @Override
            public boolean onScroll(ScrollEvent arg0) {
                return false;
            }

            @Override
            public boolean onBoundingBoxChanged(BoundingBoxEvent event) {
                startNewRequest(event.getBoundingBox());
                return false;
            }
        }, MAP_UPDATE_DELAY);

        getMapView().setMapListener(delayedMapListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Compass, info-window listener and icon-cache listener are enabled here and disabled in
        // onPause.
        if (mCompassOverlay != null) mCompassOverlay.enableCompass();

        if (currentInfoWindow != null) currentInfoWindow.registerListener();

        POIHandler.addPoiIconCacheListener(this);
    }

    private void addMapEventsOverlay() {
        MapEventsReceiver mMapEventReceiver = new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint arg0) {
                // A single tap on the map closes the open window and drops the selection.
                // Returning false leaves the tap unconsumed.
                if (SearchMapFragment.this.currentInfoWindow != null) {
                    SearchMapFragment.this.currentInfoWindow.close();
                    SearchMapFragment.this.selectedMarker = null;
                }
                Log.i(LOG_TAG,"touch occured");
                return false;
            }

            @Override
            public boolean longPressHelper(GeoPoint geoPoint) {
                // Reverse search on a long press is only offered when the fragment was not opened
                // from one of the four fixed origins.
                boolean fromStation = mCallOrigin == INFOWINDOW_CALL_ORIGIN.STATION;
                boolean fromNextBike = mCallOrigin == INFOWINDOW_CALL_ORIGIN.NEXTBIKE;
                boolean fromTeilAuto = mCallOrigin == INFOWINDOW_CALL_ORIGIN.TEILAUTO;
                boolean fromFms = mCallOrigin == INFOWINDOW_CALL_ORIGIN.FMS;
                if (!(fromStation || fromNextBike || fromTeilAuto || fromFms)) {
                    onStartReverseSearch(geoPoint);
                }
                return false;
            }
        };

        MapEventsOverlay eventsOverlay = new MapEventsOverlay(getActivity(), mMapEventReceiver);
        getMapView().getOverlays().add(eventsOverlay);
    }

    protected void onStartReverseSearch(GeoPoint geoPoint) {
        // Shows a PendingSearchAddress at the pressed point through setResult before the listener
        // starts the reverse search. setResult(null) closes that popup only while the selected
        // marker still holds a PendingSearchAddress.
        PendingSearchAddress pendingSearchAddress = new PendingSearchAddress();
        pendingSearchAddress.setLatitude(geoPoint.getLatitude());
        pendingSearchAddress.setLongitude(geoPoint.getLongitude());
        setResult(pendingSearchAddress);
        nearStationsListener.startReverseSearch(geoPoint.getLatitude(), geoPoint.getLongitude());
    }

    public void startNewRequest() {
        // Public entry point that forces a request for the whole visible box with the current
        // filter.
        startNewRequest(getMapView().getBoundingBoxE6(), true, currentPoiFilter);
    }

    protected void startNewRequest(BoundingBoxE6 newBoundingBox) {
        // Non-forced variant used for box changes. It only sends a request after the first one or
        // after a large enough move.
        startNewRequest(newBoundingBox, false, currentPoiFilter);
    }

    protected void startNewRequest(BoundingBoxE6 newBoundingBox, boolean forceRequest, ArrayList<String> poiFilter) {
        // A box with zero diagonal length, as before layout, never starts the first request or a
        // forced one.
        boolean isValid = newBoundingBox.getDiagonalLengthInMeters() > 0;

        // A forced request, or the first one ever, goes out at once if the box is valid. A false
        // result from startPlaceSearch marks the request out of date so that setResultList retries
        // it.
        if ((forceRequest || mLastRequestBoundingBox == null) && isValid) {
            mRequestIsOutOfDate = !nearStationsListener.startPlaceSearch(newBoundingBox, poiFilter);
            mLastRequestBoundingBox = newBoundingBox;

            return;
        }

        if (mLastRequestBoundingBox != null) {
            // Compares box centers in meters. For example, a 30 m pan sends nothing and an 80 m
            // pan sends a request. Zooming about the same center changes nothing here, which is
            // why zoom events use the forced path.
            int distance = newBoundingBox.getCenter().distanceTo(mLastRequestBoundingBox.getCenter());
            Log.v(LOG_TAG, "distance = " + distance + "span=" + mLastRequestBoundingBox.getLongitudeSpanE6() + "," + newBoundingBox.getLongitudeSpanE6());
            if (distance > MAP_THRESHOLD) {
                mRequestIsOutOfDate = !nearStationsListener.startPlaceSearch(newBoundingBox, poiFilter);
                mLastRequestBoundingBox = newBoundingBox;
            }
        }
    }

    private void openAddressPopup(ISearchResult result) {
        openAddressPopup(createMarker(result));
    }

    /**
     * The old window is closed with onClose and the selection dropped. The address overlay is then
     * emptied so that the new marker is the only address shown, and the map is redrawn before the
     * window opens.
     */
    private void openAddressPopup(Marker marker) {
        if (currentInfoWindow != null) {
            currentInfoWindow.onClose();
            selectedMarker = null;
        }

        addressOverlay.getItems().clear();
        addressOverlay.add(marker);
        getMapView().invalidate();
        marker.showInfoWindow();
    }

    private void centerCoordinate(Double latitude, Double longitude) {
        // Skips null coordinates. Following the location is turned off so the location overlay
        // does not pull the map away from the animated target.
        if (latitude != null && longitude != null) {
            getMapView().getController().animateTo(new GeoPoint(latitude, longitude));
            if (mMyLocationOverlay != null) {
                mMyLocationOverlay.disableFollowLocation();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mCompassOverlay != null) mCompassOverlay.disableCompass();

        if (currentInfoWindow != null) currentInfoWindow.cancelListener();

        // cancel(true) on an AsyncTask means onPostExecute will not run, so a rebuild still
        // pending is dropped while paused.
        if (mUpdateMaskTask != null) {
            mUpdateMaskTask.cancel(true);
            mUpdateMaskTask = null;
        }

        POIHandler.removePoiIconCacheListener(this);
    }

    @Override
    public void onDetach() {
        // The map listener is removed and the delayed listener cancelled so no queued map event
        // runs after detach.
        getMapView().setMapListener(null);
        if (delayedMapListener != null) {
            delayedMapListener.cancel();
            delayedMapListener = null;
        }

        // A pending overlay rebuild is dropped as in onPause, in case detach happens without a
        // pause.
        if (mUpdateMaskTask != null) {
            mUpdateMaskTask.cancel(true);
            mUpdateMaskTask = null;
        }

        super.onDetach();
    }

    /**
     * Called when the map is first initialised. Use this for extend map stuff (like markers etc.)
     */
    @Override
    protected void onMapInitialized(MapView mapView) {
        super.onMapInitialized(mapView);
    }

    /**
     * -1 means no heading yet. The sensor listener replaces it with the first reading.
     */
    private float mAzimut = -1;
    @Override
    public void restoreMapPosition() {
        // Checked before super restores the position. onBoundingBoxChanged uses it to decide
        // whether the default box should replace a missing stored position.
        hasStoredMapPosition = new PreferenceUtil(getActivity()).containsKey("de.tormetra.prefs.map", "zoomLevel");
        
        super.restoreMapPosition();
    }
    
    protected void onSetLoction(Location location) {
        // setZoomOnLocationDetected is armed when the first box appears, so only the first fix
        // after that zooms in, and only while follow mode is on. Any fix disarms it.
        super.onSetLoction(location);
        // On first GPS fix we make sure we set the map to an sufficiently high zoom level
        if (setZoomOnLocationDetected && getMyLocationOverlay().isFollowLocationEnabled()) {
            getMapView().getController().setZoom(DEFAULT_SEARCH_MAP_ZOOM_LEVEL);
        }

        setZoomOnLocationDetected = false;
    }
    
    private boolean hasStoredMapPosition = false;
    private boolean setZoomOnLocationDetected = false;
    @Override
    protected void onBoundingBoxChanged(MapView mapView, BoundingBoxE6 oldBox, BoundingBoxE6 newBox) {
        super.onBoundingBoxChanged(mapView, oldBox, newBox);
        
        if (oldBox == null) {
            if (getMyLocationOverlay() != null && getMyLocationOverlay().getLastFix() != null) {
                // Make sure that we are zoomed in enough
                getMapView().getController().setZoom(DEFAULT_SEARCH_MAP_ZOOM_LEVEL);
                // oldBox null marks the first box after layout. With a known fix the map zooms to
                // 18 and centers on it. Without a fix and without a stored position, the default
                // box is shown. With a stored position nothing changes here.
                getMapView().getController().setCenter(new GeoPoint(getMyLocationOverlay().getLastFix()));
            } else if (!hasStoredMapPosition) {
                // Set default zoom level
                BoundingBoxE6 boundingBox = getDefaultInitialBoundingBox();
                // After the fixed zoom and center, zoomToBoundingBox sets the view that is finally
                // used for the default box.
                getMapView().getController().setZoom(7);
                getMapView().getController().setCenter(boundingBox.getCenter());
                getMapView().zoomToBoundingBox(boundingBox);
            }
            
            // Arms the one-time zoom in onSetLoction for the first fix that arrives after the
            // initial box.
            setZoomOnLocationDetected = true;
        }
    }
    
    /**
     * @return Default bounding box/center when nothing is stored
     */
    protected BoundingBoxE6 getDefaultInitialBoundingBox() {
        // osmdroid's BoundingBoxE6 takes north, east, south and west in that order.
        return new BoundingBoxE6(55.052222, 14.975, 47.270108, 5.916667);
    }
    

    /**
     * INearStationsFragment interface
     * @see INearStationsFragment
     */
    @Override
    public void setResultList(ArrayList<ISearchResult> stationList, ArrayList<String> poiFilter) {
        // Stores the list reference itself, so the overlay rebuild and later filter changes work
        // on the caller's list.
        resultList = stationList;

        if (isAdded()) {
            // When the fragment is not attached, onActivityCreated draws the stored list later.
            updatePlacesOverlay();
        }
        
        // Retries a request that could not start earlier, now forced, for the box shown now.
        if (mRequestIsOutOfDate)
            startNewRequest(getMapView().getBoundingBoxE6(), true, currentPoiFilter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Invalidates the menu on every selection so onPrepareOptionsMenu can reapply the search
        // item's visibility.
        getActionBarActivity().supportInvalidateOptionsMenu();

        boolean consumed = false;
        if (item.getItemId() == R.id.menu_filter) {
            toggleFilterMenu();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

	private boolean filterIsOpen = false;
	private boolean toggleAnimationInProgress = false;
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The search item is hidden while the filter panel is open.
        if (searchItem != null) searchItem.setVisible(! filterIsOpen);
    }
    
    private void toggleFilterMenu() {
    	// Ignores toggles while one is running. The flag is set when the slide starts and cleared
    	// only when disableMap's fade ends, so each toggle waits for the overlay fade.
    	if (toggleAnimationInProgress)  return;
    	
        final View filterView = getView().findViewById(R.id.places_filter_fragment_frame);
        if (filterIsOpen) {
            ViewPropertyAnimator anim = filterView.animate();
            // Moves the frame up by its full measured height so its bottom edge sits at the top of
            // its parent and none of it is visible.
            anim.y(-filterView.getMeasuredHeight());
            anim.setDuration(500);
            anim.setListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                	toggleAnimationInProgress = true;

                	disableMap(false);
                    filterIsOpen = false;

                    // Redraw action bar
                    getActionBarActivity().supportInvalidateOptionsMenu();
                }
                @Override
                public void onAnimationRepeat(Animator animation) {
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    filterView.setVisibility(View.GONE);
                    // ViewPropertyAnimator keeps its listener for later animations, so it is
                    // cleared here to stop this listener from firing on the next toggle.
                    filterView.animate().setListener(null);
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            anim.start();
        } else {
        	ViewPropertyAnimator anim = filterView.animate();
        	anim.y(0);
        	anim.setDuration(750);
        	anim.setListener(new AnimatorListener() {
    			@Override
    			public void onAnimationStart(Animator animation) {
    				// The frame is made visible before it slides down to y = 0 over 750 ms. The
    				// dimming starts at the same moment.
    				filterView.setVisibility(View.VISIBLE);
    				
    				toggleAnimationInProgress = true;
    				
    				disableMap(true);
    				filterIsOpen = true;

    				// Redraw action bar
    				getActionBarActivity().supportInvalidateOptionsMenu();
    			}
    			
    			@Override
    			public void onAnimationRepeat(Animator animation) {
    				
    			}
    			
    			@Override
    			public void onAnimationEnd(Animator animation) {
    				// Cleared for the same reason as in the closing branch.
    				filterView.animate().setListener(null);
    			}
    			
    			@Override
    			public void onAnimationCancel(Animator animation) {
    				
    			}
    		});
        	anim.start();
        }
    }

    /**
     * Disables the map with an alpha overlay
     *
     * @param disableMap
     */
    private void disableMap(boolean disableMap) {
        // A dimming layer over the map. Opening fades it from 0 to 0.8 alpha over 750 ms, and
        // fillAfter keeps it dimmed. Closing fades it back over 500 ms and then hides it. Both
        // fades clear toggleAnimationInProgress when they end.
        final RelativeLayout hideLayout = (RelativeLayout) getView().findViewById(R.id.hideLayout);
        if (disableMap) {
            hideLayout.setVisibility(View.VISIBLE);
            AlphaAnimation anim = new AlphaAnimation(0f, 0.8f);
            anim.setDuration(750);
            anim.setFillAfter(true);
            anim.setAnimationListener(new AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                	toggleAnimationInProgress = false;
                }
            });

            hideLayout.startAnimation(anim);
            // A tap on the dimmed area closes the filter panel through the same guarded toggle.
            hideLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    toggleFilterMenu();
                }
            });

        } else {
            AlphaAnimation anim = new AlphaAnimation(0.8f, 0f);
            anim.setDuration(500);
            anim.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    hideLayout.setVisibility(View.GONE);
                    toggleAnimationInProgress = false;
                }
            });

            hideLayout.startAnimation(anim);
        }
    }

    /**
     * The overlay rebuild in progress. updatePlacesOverlay cancels it before starting a new one,
     * so at most one is pending.
     */
    private UpdateMapTask mUpdateMaskTask;

    /**
     * Puts off the overlay rebuild to a later main-thread turn. doInBackground does no work, and
     * everything happens in onPostExecute. The fields hold the fragment's references as they were
     * when updatePlacesOverlay ran, including both bounding boxes and the selected marker.
     */
    private static class UpdateMapTask extends AsyncTask<Void, Void, Void> {
        SearchMapFragment fragment;
        ArrayList<ISearchResult> resultList;
        ArrayList<String> currentPoiFilter;
        INFOWINDOW_CALL_ORIGIN callOrigin;
        PoiContainer poiContainer;
        BoundingBoxE6 lastRequestBoundingBox;
        Marker selectedMarker;
        FolderOverlay placesOverlay;
        BoundingBoxE6 currentBoundingBox;

        public UpdateMapTask(SearchMapFragment fragment, ArrayList<ISearchResult> resultList, ArrayList<String> currentPoiFilter,
                             INFOWINDOW_CALL_ORIGIN callOrigin, PoiContainer poiContainer, BoundingBoxE6 boundingBox, Marker selectedMarker,
                             FolderOverlay placesOverlay, BoundingBoxE6 currentBoundingBox) {
            this.fragment = fragment;
            this.resultList = resultList;
            this.currentPoiFilter = currentPoiFilter;
            this.callOrigin = callOrigin;
            this.poiContainer = poiContainer;
            this.lastRequestBoundingBox = boundingBox;
            this.selectedMarker = selectedMarker;
            this.placesOverlay = placesOverlay;
            this.currentBoundingBox = currentBoundingBox;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Subclasses that override onPostExecute must call super first, because the rebuild
            // happens here.
            updateOverlay();
        }

        private Void updateOverlay() {

            // Runs on the main thread against the very list and overlay the fragment holds; the
            // constructor stores references only.
            if (resultList != null) {
                Log.v(LOG_TAG, "start updatePlacesOverlay; number of results: " + resultList.size());
                // remove all addresses from resultlist
                Iterator<ISearchResult> iterator = resultList.iterator();
                while (iterator.hasNext()) {
                    ISearchResult tmpSearchResult = iterator.next();
                    if (tmpSearchResult instanceof SearchAddress) {
                        iterator.remove();
                    }
                }

                ArrayList<ISearchResult> resultsToAdd = new ArrayList<ISearchResult>();
                ArrayList<Marker> resultsToRemove = new ArrayList<Marker>();

                // With markers already on the map the rebuild is incremental. With an empty
                // overlay every result becomes a candidate, and resultsToAdd is then the results
                // list itself.
                if (placesOverlay != null && placesOverlay.getItems().size() > 0) {
                    // first remove markers that are not visible in the map anymore
                    for (Overlay tmpOverlay : placesOverlay.getItems()) {
                        if (tmpOverlay instanceof Marker) {
                            Marker tmpMarker = (Marker) tmpOverlay;
                            // First pass: markers outside the box visible when the task was
                            // created are dropped.
                            if (!currentBoundingBox.contains(tmpMarker.getPosition())) {
                                resultsToRemove.add(tmpMarker);
                            }
                        }
                    }
                    placesOverlay.getItems().removeAll(resultsToRemove);

                    // then remove all markers that are not contained in currently appearing resultList
                    resultsToRemove = new ArrayList<Marker>();
                    for (Overlay tmpOverlay : placesOverlay.getItems()) {
                        if (tmpOverlay instanceof Marker) {
                            Marker tmpMarker = (Marker) tmpOverlay;
                            ISearchResult tmpSearchResult = (ISearchResult) tmpMarker.getRelatedObject();
                            // Second pass: markers whose result is no longer in the list, compared
                            // with equals, are dropped.
                            if (!resultList.contains(tmpSearchResult)) {
                                resultsToRemove.add(tmpMarker);
                            }
                        }
                    }
                    placesOverlay.getItems().removeAll(resultsToRemove);

                    // now add all currently appearing results that are not present as marker in the map
                    for (ISearchResult searchResult : resultList) {
                        boolean matchFound = false;
                        for (Overlay tmpOverlay : placesOverlay.getItems()) {
                            if (tmpOverlay instanceof Marker) {
                                Marker tmpMarker = (Marker) tmpOverlay;
                                if (((ISearchResult) tmpMarker.getRelatedObject()).equals(searchResult)) {
                                    matchFound = true;
                                    break;
                                }
                            }
                        }
                        if (!matchFound) resultsToAdd.add(searchResult);
                    }
                } else {
                    resultsToAdd = resultList;
                }

                // Only POIs whose type is in the filter, and stations when the filter contains
                // "HALTESTELLE", become markers. createMarker needs the map, so nothing is created
                // once the fragment is detached. Inserting at index 0 draws new markers beneath
                // the existing ones.
                for (int i = 0; i < resultsToAdd.size(); i++) {
                    ISearchResult tmpSearchResult = resultsToAdd.get(i);

                    if (tmpSearchResult instanceof SearchPoi) {
                        SearchPoi searchPoi = (SearchPoi) tmpSearchResult;
                        if ((currentPoiFilter.contains(searchPoi.getPoiType()) && fragment.isAdded())) {
                            Marker marker = fragment.createMarker(tmpSearchResult);
                            // Markers outside the box of the last request are not added, even if
                            // they are in the list.
                            if (lastRequestBoundingBox.contains(marker.getPosition())) {
                                placesOverlay.getItems().add(0, marker);
                            }
                        }
                    } else if (tmpSearchResult instanceof SearchStation) {
                        if (currentPoiFilter.contains("HALTESTELLE") && fragment.isAdded()) {
                            Marker marker = fragment.createMarker(tmpSearchResult);
                            if (lastRequestBoundingBox.contains(marker.getPosition())) {
                                placesOverlay.getItems().add(0, marker);
                            }
                        }
                    }
                }

                // The selected place marker is first put at index 0 so setMarkerOnTop finds it as
                // the first equal marker. That call then moves it to the end, where it draws above
                // all others. A selected address marker lives in addressOverlay and is left alone.
                if (selectedMarker != null) if (!(selectedMarker.getRelatedObject() instanceof SearchAddress)) {
                    if (placesOverlay.getItems().contains(selectedMarker)) placesOverlay.getItems().remove(selectedMarker);
                    placesOverlay.getItems().add(0, selectedMarker);
                    ISearchResult selectedSearchResult = null;
                    if (selectedMarker != null) selectedSearchResult = (ISearchResult) selectedMarker.getRelatedObject();
                    fragment.setMarkerOnTop(selectedSearchResult);
                }
                Log.i(LOG_TAG, "finished UpdateMapTask");
            }
            return null;
        }
    }

    /**
     * Does nothing when there are no results. The visible box is captured now, and the spinner
     * runs from onPreExecute until the rebuild and map redraw in onPostExecute are done.
     */
    private void updatePlacesOverlay() {
        if (resultList != null) {
            if (mUpdateMaskTask != null) {
                mUpdateMaskTask.cancel(true);
                mUpdateMaskTask = null;
            }

            mUpdateMaskTask = new UpdateMapTask(this, resultList, currentPoiFilter, mCallOrigin, poiContainer, mLastRequestBoundingBox, selectedMarker, placesOverlay,
                    getMapView().getBoundingBoxE6()) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    getActionBarActivity().setSupportProgressBarIndeterminateVisibility(true);
                }
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);

                    // Runs after super.onPostExecute, so the map redraws the overlay already
                    // rebuilt.
                    getMapView().invalidate();

                };
            };
            mUpdateMaskTask.execute();

            Log.v(LOG_TAG, "finished updatePlacesOverlay");

        }
    }

    /**
     * Brings the marker with the related object to top
     *
     * @param searchResult
     */
    private Marker setMarkerOnTop(ISearchResult searchResult) {
        // The overlay is chosen by result type: addresses use addressOverlay, all other results
        // use placesOverlay. The first marker whose result equals searchResult is moved to the end
        // of the list, which draws it last and so on top. For example, [A, B, C] with B gives [A,
        // C, B]. If no marker matches, a new one is created and appended, even if the filter would
        // exclude it.
        List<Overlay> items;
        Marker returnMarker = null;

        // Check if it is an address
        if (searchResult instanceof SearchAddress) {
            items = addressOverlay.getItems();
        } else {
            items = placesOverlay.getItems();
        }

        Iterator<Overlay> iterator = items.iterator();
        while (iterator.hasNext()) {
            Overlay overlay = iterator.next();
            if (!(overlay instanceof Marker)) continue;
            ISearchResult current = (ISearchResult) ((Marker) overlay).getRelatedObject();
            if (searchResult.equals(current)) {
                returnMarker = (Marker) overlay;
                iterator.remove();
                break;
            }
        }

        if (returnMarker == null) {
            returnMarker = createMarker(searchResult);
        }

        items.add(returnMarker);
        return returnMarker;
    }

    /**
     * @param searchResult
     * @return Returns a marker associated with <code>searchResult</code>
     */
    protected Marker createMarker(ISearchResult searchResult) {
        // Anchored at bottom center so the pin tip marks the position. The info window is anchored
        // at the marker's center.
        final Marker returnMarker = new Marker(getMapView());
        returnMarker.setPanToView(true);
        returnMarker.setInfoWindowAnchor(0.5f, 0.5f);
        returnMarker.setRelatedObject(searchResult);
        returnMarker.setAnchor(0.5f, 1f);
        returnMarker.setOnMarkerClickListener(new OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker m, MapView map) {
                // The E6 latitude span divided by 10^6 gives degrees. The view is centered a tenth
                // of that span north of the marker, leaving the marker below center with room for
                // the window. For example, a span of 0.02° centers 0.002° north.
                double latSpan = map.getBoundingBox().getLatitudeSpanE6() / Math.pow(10, 6);
                centerCoordinate(m.getPosition().getLatitude() + latSpan / 10, m.getPosition().getLongitude());
                m.showInfoWindow();
                return false;
            }
        });

        // Icon and position depend on the result type: stations use the "HALTESTELLE" category,
        // POIs use the category the container finds for them, and addresses use "ADDRESS". Any
        // other type gets no icon or position, and its category stays null.
        Context context = BaseApp.getInstance();
        PoiCategory category = null;
        if (searchResult instanceof SearchStation) {
            SearchStation s = (SearchStation) searchResult;
            category = poiContainer.getCategoryForPoiType("HALTESTELLE");
            returnMarker.setIcon(POIHandler.getDrawable(context, category, ImageType.POIMAP));
            returnMarker.setPosition(new GeoPoint(s.getLatitude(), s.getLongitude()));
        } else if (searchResult instanceof SearchPoi) {
            SearchPoi s = (SearchPoi) searchResult;
            category = poiContainer.getCategoryFromSearchResult(s);
            returnMarker.setIcon(POIHandler.getDrawable(context, category, ImageType.POIMAP));
            returnMarker.setPosition(new GeoPoint(s.getLatitude(), s.getLongitude()));
        } else if (searchResult instanceof SearchAddress) {
            SearchAddress s = (SearchAddress) searchResult;
            category = poiContainer.getCategoryForPoiType("ADDRESS");
            returnMarker.setIcon(POIHandler.getDrawable(context, category, ImageType.POIMAP));
            returnMarker.setPosition(new GeoPoint(s.getLatitude(), s.getLongitude()));
        }
        // The category given here is what the filter callbacks later compare against the open
        // window's category. The location is read once, when the marker is created.
        returnMarker.setInfoWindow(new BaseInfoWindow(this, getMapView(), getMyLocationOverlay().getMyLocation(), mCallOrigin, category));

        return returnMarker;
    }


    /**
     * INearStationsFragment interface
     * @see INearStationsFragment
     */
    public void onStationSelected(Object o) {
        // The object must be an ISearchResult, or the cast fails.
        nearStationsListener.onPlaceSelected(this, (ISearchResult) o);
    }

    /**
     * BaseWindowListener interface
     * @see BaseWindowListener
     */
    @Override
    public void onInfoWindowOpen(BaseInfoWindow window, ISearchResult searchResult) {
        // Closing the previous window keeps at most one open.
        if (currentInfoWindow != null)
            currentInfoWindow.close();

        // Disable follow mode in map
        if (mMyLocationOverlay != null) {
            // Opening a window stops following the location. When a fix exists, the follow button
            // is shown so the user can turn following back on.
            mMyLocationOverlay.disableFollowLocation();
            if (mMyLocationOverlay.getLastFix() != null) enableFollowLocationUpdateButton();
        }

        // Raises the marker for this result and remembers it, so that UpdateMapTask keeps it on
        // top during rebuilds.
        selectedMarker = setMarkerOnTop(searchResult);

        this.currentInfoWindow = window;
    }

    @Override
    public void onActionOrigin(BaseInfoWindow window, ISearchResult o) {
        nearStationsListener.onPlaceSelected(this, o, PLACE_TYPE.ORIGIN);
    }

    @Override
    public void onActionDestination(BaseInfoWindow window, ISearchResult o) {
        nearStationsListener.onPlaceSelected(this, o, PLACE_TYPE.DESTINATION);
    }

    @Override
    public void onActionStation(BaseInfoWindow window, ISearchResult o) {
        // For the STATION, TEILAUTO, FMS and CP origins the station action selects the place.
        // Every other origin opens the station instead.
        if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.STATION || mCallOrigin == INFOWINDOW_CALL_ORIGIN.TEILAUTO
                || mCallOrigin == INFOWINDOW_CALL_ORIGIN.FMS || mCallOrigin ==INFOWINDOW_CALL_ORIGIN.CP) {
            nearStationsListener.onPlaceSelected(this, o);
        } else {
            nearStationsListener.onOpenStation(this, o);
        }
    }

    @Override
    public void onPoiAction(BaseInfoWindow window, SearchPoi poi, Object param) {
        nearStationsListener.onPoiAction(this, poi, param);
    }

    @Override
    public void onTaxiPoiAction(BaseInfoWindow window, SearchPoi poi, Object param) {
        nearStationsListener.onTaxiPoiAction(this, poi, param);
    }

    @Override
    public void onTaxiStationAction(BaseInfoWindow window, SearchStation station, Object param) {
        nearStationsListener.onTaxiStationAction(this, station, param);
    }

    @Override
    public void onTaxiAddressAction(BaseInfoWindow window, SearchAddress address, Object param) {
        nearStationsListener.onTaxiAddressAction(this, address, param);
    }

    @Override
    public void onFootPoiAction(BaseInfoWindow window, SearchPoi poi, Object param) {
        // Builds the destination from the POI. A pedestrian route task starts only when the
        // location overlay has a location, and a route it returns is stored and drawn. The info
        // window closes either way.
        ConnectionPoint dest = new ConnectionPoint(poi.getName(), poi.getLatitude(), poi.getLongitude());
        if (mMyLocationOverlay.getMyLocation() != null) {
            mMyLocationOverlay.getMyLocation().getLongitude();
            mMyLocationOverlay.getMyLocation().getLatitude();
            if (mMyLocationOverlay.getMyLocation() != null) {
                new RouteManagerTask(this.getActivity(), dest, mMyLocationOverlay, MQ_ROUT_TYPE_PEDESTRIAN, MAPQUEST_KEY) {
                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // A task that produced no route leaves the map and mRoute unchanged.
                        if (route != null) {
                            mRoute = route;
                            setMapView(route);
                        }
                    }
                }.execute();

            }

        }
        currentInfoWindow.close();

    }

    public void setRouteType(MapQuestRouteType routeType) {
        this.routeType = routeType;
    }

    @Override
    public void onUpdatePoiFilter(ArrayList<String> filter, PoiCategory category, boolean added) {
        
        // When a category is removed and the open window belongs to it, that window is closed.
        if (!added && currentInfoWindow != null) {
            if (category != null && category.equals(currentInfoWindow.getCategory())) {
                currentInfoWindow.close();
                currentInfoWindow = null;
            }
        }

        // Redraw from the current results if they contain a matching category, otherwise request new places
        if (categoryInResultList(category != null ? new ArrayList<String>() {{ add(category.getPoiType()); }} : filter)) {
            // With a category the check looks only at that category's type, and without one at the
            // whole new filter. A local redraw uses the new filter, and a request passes it
            // explicitly because currentPoiFilter is only updated at the end of this method.
            new UpdateMapAfterFilterChangeTask(this, this.resultList, filter, this.placesOverlay) {
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (isAdded()) {
                        // The redraw only touches the map while the fragment is still attached.
                        getMapView().invalidate();
                        getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
                    }
                }

                @Override
                protected void onPreExecute() {
                    getActionBarActivity().setSupportProgressBarIndeterminateVisibility(true);
                }
            }.execute();
        } else {
            startNewRequest(getMapView().getBoundingBoxE6(), true, filter);
        }

        // Same size-based "filter active" report as in onActivityCreated, now for the new list.
        if (filter.size() == poiContainer.getFilterablePoiCategories().size()) {
            nearStationsListener.onFilterSet(false, filter);
        } else {
            nearStationsListener.onFilterSet(true, filter);
        }

        this.currentPoiFilter = filter;
    }

    @Override
    public void onUpdateAfterLongPress(ArrayList<String> poiFilter, PoiCategory category) {
        // Unlike onUpdatePoiFilter, this closes the open window when its category differs from the
        // long-pressed category, so only that category's window can stay open.
        if (category != null && currentInfoWindow != null && !category.equals(currentInfoWindow.getCategory())) {
            currentInfoWindow.close();
            currentInfoWindow = null;
        }

        // Same choice between a local redraw and a forced request as in onUpdatePoiFilter, with
        // the same example: one category, or the whole filter when no category is given.
        if (categoryInResultList(category != null ? new ArrayList<String>() {{ add(category.getPoiType()); }} : poiFilter)) {
            new UpdateMapAfterFilterChangeTask(this, this.resultList, poiFilter, this.placesOverlay) {
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (isAdded()) {
                        getMapView().invalidate();
                        getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
                    }
                }

                @Override
                protected void onPreExecute() {
                    getActionBarActivity().setSupportProgressBarIndeterminateVisibility(true);
                }
            }.execute();
        } else {
            startNewRequest(getMapView().getBoundingBoxE6(), true, poiFilter);
        }

        if (poiFilter.size() == poiContainer.getFilterablePoiCategories().size()) {
            nearStationsListener.onFilterSet(false, poiFilter);
        } else {
            nearStationsListener.onFilterSet(true, poiFilter);
        }

        this.currentPoiFilter = poiFilter;
    }

    /**
     * Also runs its work in onPostExecute on the main thread. Unlike UpdateMapTask, it ignores
     * bounding boxes and appends new markers at the end of the overlay. When the overlay is empty
     * it does nothing, so it can only change a map that already shows markers.
     */
    private static class UpdateMapAfterFilterChangeTask extends AsyncTask<Void, Void, Void> {
        private SearchMapFragment fragment;
        ArrayList<ISearchResult> resultList;
        ArrayList<String> currentPoiFilter;
        private FolderOverlay placesOverlay;

        public UpdateMapAfterFilterChangeTask(SearchMapFragment fragment, ArrayList<ISearchResult> results, ArrayList<String> currentPoiFilter, FolderOverlay overlay) {
            this.fragment = fragment;
            this.resultList = results;
            this.currentPoiFilter = currentPoiFilter;
            this.placesOverlay = overlay;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            applyFilterChange();
        }

        private Void applyFilterChange() {
            if (this.placesOverlay != null && this.placesOverlay.getItems().size() > 0) {
                ArrayList<Marker> resultsToRemove = new ArrayList<Marker>();
                ArrayList<Marker> resultsToAdd = new ArrayList<Marker>();

                ArrayList<ISearchResult> currentResults = new ArrayList<ISearchResult>();
                ISearchResult tmpResult;
                for (Overlay tmpOverlay : placesOverlay.getItems()) {
                    if (tmpOverlay instanceof Marker) {
                        Marker tmpMarker = (Marker) tmpOverlay;
                        tmpResult = (ISearchResult) tmpMarker.getRelatedObject();
                        // POIs are checked by type and stations by "HALTESTELLE". Markers holding
                        // any other kind of result stay in place.
                        if (tmpResult instanceof IPoi) {
                            IPoi tmpPoi = (IPoi) tmpResult;
                            if (!currentPoiFilter.contains(tmpPoi.getPoiType())) {
                                resultsToRemove.add(tmpMarker);
                            }
                        } else if (tmpResult instanceof IStation) {
                            if (!currentPoiFilter.contains("HALTESTELLE")) {
                                resultsToRemove.add(tmpMarker);
                            }
                        }
                    }
                }

                // The overlay is only changed while the fragment is attached.
                if (fragment.isAdded()) placesOverlay.getItems().removeAll(resultsToRemove);

                // Collects the results still shown after the removal, so the next loop only adds
                // what is missing.
                for (Overlay tmpOverlay : placesOverlay.getItems()) {
                    if (tmpOverlay instanceof Marker) {
                        Marker tmpMarker = (Marker) tmpOverlay;
                        if (tmpMarker.getRelatedObject() instanceof ISearchResult) {
                            currentResults.add((ISearchResult) tmpMarker.getRelatedObject());
                        }
                    }
                }

                if (fragment.isAdded()) placesOverlay.getItems().removeAll(resultsToRemove);

                // traverse result list: add marker for each result that is currently not in placesOverlay
                Marker tmpMarker = null;
                // Adds a marker for each result that matches the new filter and is not shown yet.
                // For example, turning on "TAXI" adds markers for TAXI POIs in the list that are
                // not on the map yet.
                for (ISearchResult tmpSearchResult : resultList) {
                    if (!currentResults.contains(tmpSearchResult)) {
                        if (tmpSearchResult instanceof IPoi) {
                            IPoi tmpPoi = (IPoi) tmpSearchResult;
                            if (currentPoiFilter.contains(tmpPoi.getPoiType())) {
                                tmpMarker = fragment.createMarker(tmpSearchResult);
                                resultsToAdd.add(tmpMarker);
                            }
                        } else if (tmpSearchResult instanceof IStation) {
                            if (currentPoiFilter.contains("HALTESTELLE")) {
                                tmpMarker = fragment.createMarker(tmpSearchResult);
                                resultsToAdd.add(tmpMarker);
                            }
                        }
                    }
                }

                if (fragment.isAdded()) placesOverlay.getItems().addAll(resultsToAdd);
            }

            return null;
        }
    }

    /**
     * Tells the listener whether a chosen place becomes the trip's origin or its destination.
     */
    public enum PLACE_TYPE {
        ORIGIN,
        DESTINATION
    }

    @Override
    public void setResult(ISearchResult result) {
        // A null result while the pending reverse-search popup is open closes it and empties the
        // address overlay. In every other case any open window is closed first, and a null result
        // then does nothing more.
        if (result == null && selectedMarker != null && selectedMarker.getRelatedObject() instanceof PendingSearchAddress && currentInfoWindow != null
                && currentInfoWindow.isOpen()) {
            currentInfoWindow.close();
            selectedMarker = null;
            addressOverlay.getItems().clear();
        } else {
            if (currentInfoWindow != null) {
                currentInfoWindow.close();
                selectedMarker = null;
            }

            if (result != null) {
                // Addresses are centered and opened through openAddressPopup, which replaces the
                // single address marker.
                if (result instanceof SearchAddress) {
                    SearchAddress searchAddress = (SearchAddress) result;
                    centerCoordinate(searchAddress.getLatitude(), searchAddress.getLongitude());
                    openAddressPopup(searchAddress);
                } else {
                    // Stations and POIs are centered first. Their marker is then raised or created
                    // by setMarkerOnTop and its window opened. Other result types are raised
                    // without centering.
                    if (result instanceof SearchStation) {
                        SearchStation searchStation = (SearchStation) result;
                        // Zentrieren auf Koordinate
                        centerCoordinate(searchStation.getLatitude(), searchStation.getLongitude());
                    } else if (result instanceof SearchPoi) {
                        SearchPoi searchPOI = (SearchPoi) result;
                        // Zentrieren auf Koordinate
                        centerCoordinate(searchPOI.getLatitude(), searchPOI.getLongitude());
                    }
                    // Marker in Karte finden
                    Marker marker = setMarkerOnTop(result);
                    // Popup öffnen
                    if (marker != null) marker.showInfoWindow();
                }
            }

        }
    }

    @Override
    public void onGPSTimeOut() {
        // do nothing
    }

    /**
     * BaseFragment.FragmentListenerProxy
     * @see BaseFragment.FragmentListenerProxy
     */

    @Override
    public BaseListener getListener(BaseFragment fragment, ArrayList<String> fragmentIdentifier) {
        // Every fragment asking for a listener gets the child filter fragment, found by the tag
        // set in onActivityCreated. The result is null if the child has not been added.
        return (PlacesFilterFragment) getChildFragmentManager().findFragmentByTag(PlacesFilterFragment.class.getName());
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {}

    @Override
    public void onDestroyView(BaseFragment fragment) {
        // Proxy callback that forwards to this fragment's own onDestroyView.
        super.onDestroyView();
    }

    @Override
    public void userInput(BaseFragment fragment) {
    }

    @Override
    public void onResume(BaseFragment fragment) {
        // Proxy callback that forwards to this fragment's own onResume.
        super.onResume();
    }

    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * check is resultlist contains one of the filtercategories
     *
     * @param poiFilter
     * @return
     */
    private boolean categoryInResultList(ArrayList<String> poiFilter) {
        // Returns true at the first POI whose type is in the filter, or at the first station if
        // the filter contains "HALTESTELLE". An empty or null list gives false. For example, the
        // filter ["HALTESTELLE"] with results [TAXI POI, station] returns true at the station.
        if (resultList == null || resultList.isEmpty()) return false;
        else for (ISearchResult tmpSearchResult : resultList) {
            if (tmpSearchResult instanceof IPoi) {
                IPoi tmpPoi = (IPoi) tmpSearchResult;
                if (poiFilter.contains(tmpPoi.getPoiType())) {
                    return true;
                }
            } else if (tmpSearchResult instanceof IStation) {
                if (poiFilter.contains("HALTESTELLE")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * PoiIconCacheListener
     * @see PoiIconCacheListener
     */
    @Override
    public void newIconAvailable() {
        // Posted to the UI thread so the overlay rebuild runs on the main thread. All place
        // markers are cleared so that every marker is created again with the new icons, since an
        // empty overlay makes UpdateMapTask add every result.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                placesOverlay.getItems().clear();
                updatePlacesOverlay();
            }
        });
    }

	@Override
	public void updateViewAfterStationMonitor() {
		// Forces a fresh request for the visible box with the current filter.
		startNewRequest(getMapView().getBoundingBoxE6(), true, currentPoiFilter);
	}

    /**
     * @param route draws a route onto the map view and centers the fragment view to a best
     *              fitting zoomstep.
     */
    public void setMapView(Route route) {
        // The line joins the first point of each step, in step order. Each call adds a new
        // polyline above the markers without removing earlier ones.
        RouteStep startRouteStep = route.getSteps().getFirst();
        GeoPoint startGeoPoint = new GeoPoint(startRouteStep.getFirstPoint().getLatitude(), startRouteStep.getFirstPoint().getLongitude());
        List<GeoPoint> track = new ArrayList<>();
        // fill array with steps
        for (RouteStep singleStep : route.getSteps()) {
            GeoPoint tempGeoPoint = new GeoPoint(singleStep.getFirstPoint().getLatitude(), singleStep.getFirstPoint().getLongitude());
            track.add(tempGeoPoint);
        }
        Polyline line = new Polyline();
        line.setPoints(track);
        line.setColor(Color.BLUE);
        getMapView().getOverlays().add(line);
        // The map is centered and zoomed to the route's box. If any exception is thrown there, it
        // falls back to centering on the start point.
        try {
            BoundingBoxE6 bb = route.getBoundingBox();
            getMapView().getController().setCenter(bb.getCenter());
            getMapView().getController().zoomToSpan(bb.getLatitudeSpanE6(), bb.getLongitudeSpanE6());
        } catch (Exception e){
            getMapView().getController().setCenter(startGeoPoint);
        }
        getMapView().invalidate();
    }

    protected void cancelUpdateRouteTask() {
        // Called from onStop. The reference is dropped after cancelling, so a second call does
        // nothing.
        if (updateRouteTask != null) {
            updateRouteTask.cancel(true);
            updateRouteTask = null;
        }
    }

    private void showInstructionMessage(String title) {
        if (instructionToast != null) {
            instructionToast.cancel();
            instructionToast = null;
        }
        // The toast uses the application context, and any earlier toast was cancelled above so
        // only the latest message shows.
        instructionToast = Toast.makeText(this.getActivity().getApplicationContext(), title, Toast.LENGTH_LONG);
        instructionToast.show();
    }

}
