/*
 * Fragment that embeds an osmdroid MapView into the MapLayout container of its inflated layout and
 * routes map events to an OsmdroidMapListener taken from the base class listener. Once the
 * activity is created, it builds two PermissionHelper instances that share one result callback. It
 * then builds the map with a tile source from the listener, restores zoom and scroll from
 * preferences and reports onMapInitialized; on pause it cancels pending permission requests and
 * writes the position back. Location and compass overlays are added on demand by callers, and
 * protected hooks let subclasses see location fixes, bounding-box changes and touches before the
 * overlay handles them.
 */
package de.ixrolor.baselib.ui.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import de.ixrolor.baselib.R;
import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.PermissionHelper;
import de.ixrolor.baselib.util.osmdroid.BoundingBoxEvent;
import de.ixrolor.baselib.util.osmdroid.MapListener2;
import de.ixrolor.baselib.util.osmdroid.MyLocationOverlayEx;
import de.tormetra.tafdroid.preferences.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class OsmdroidMapFragment extends BaseFragment {
    /**
     * Request codes that the shared permissions callback switches on to tell the storage result
     * from the location result.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1;
    private static final int REQUEST_LOCATION_PERMISSION = 2;
    private static final ITileSource DEFAULT_TILESOURCE = TileSourceFactory.MAPNIK;
    /**
     * Preference file and keys under which storeMapPosition writes and restoreMapPosition reads
     * the map position.
     */
    public static final String PREFS_NAME = "de.tormetra.prefs.map";
    public static final String PREFS_ZOOM_LEVEL = "zoomLevel";
    public static final String PREFS_SCROLL_X = "scrollX";
    public static final String PREFS_SCROLL_Y = "scrollY";
    private static final String KEY_FOLLOW_LOCATION = "followLocation";
    private static final int DEFAULT_ZOOM_LEVEL = 10;
    private PermissionHelper storagePermissionHelper;
    private PermissionHelper locationPermissionHelper;
    /**
     * Shadows BaseFragment.mListener; onAttach fills it with the same object cast to
     * OsmdroidMapListener.
     */
    protected OsmdroidMapListener mListener;
    protected MapView mOsmView;
    protected MyLocationOverlayEx mMyLocationOverlay;
    protected CompassOverlay mCompassOverlay;
    /**
     * Follow mode applied when addMyLocationOverlay creates the location overlay.
     */
    protected boolean enableFollowLocation = true;
    /**
     * Found in initializeMapView; stays null if the layout has no follow_location view, and every
     * use checks for that.
     */
    protected ImageButton mFollowButton = null;

    public interface OsmdroidMapListener extends BaseListener {
        void onRequestStoragePermissionsResult(boolean granted);

        void onRequestLocationPermissionsResult(boolean granted);

        void onMapViewInitialized(OsmdroidMapFragment fragment, int w, int h);

        void onMapInitialized(OsmdroidMapFragment fragment, MapView mapView);

        ITileSource getMapTileSource(OsmdroidMapFragment fragment);

        boolean onMapLongPress(OsmdroidMapFragment fragment, MotionEvent e, MapView mapView);
    }

    @Override
    public void onAttach(Activity activity) {
        // super.onAttach must run first so that the base listener is resolved; a listener that
        // does not implement OsmdroidMapListener makes attach fail with ClassCastException.
        super.onAttach(activity);
        try {
            mListener = (OsmdroidMapListener) super.mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    super.mListener.toString()
                            + " must implement OsmdroidMapListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.osmdroid_fragment, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The helpers are created here, so onRequestPermissionsResult, onPause and the check
        // methods need this to have run; initializeMapView needs the view from onCreateView.
        super.onActivityCreated(savedInstanceState);
        PermissionHelper.OnPermissionsListener permissionsListener = createPermissionsListener();
        storagePermissionHelper = new PermissionHelper(this, permissionsListener);
        locationPermissionHelper = new PermissionHelper(this, permissionsListener);
        if (savedInstanceState != null) {
            // getBoolean yields false if the key is absent, which happens when no location overlay
            // existed at save time.
            enableFollowLocation = savedInstanceState.getBoolean(KEY_FOLLOW_LOCATION);
        }
        initializeMapView();
        enableFollowLocation = true;
    }

    @Override
    public String getPiwikTyp() {
        return "Map";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMyLocationOverlay != null) {
            outState.putBoolean(KEY_FOLLOW_LOCATION, mMyLocationOverlay.isFollowLocationEnabled());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both helpers receive every result; the shared callback tells them apart by request code.
        storagePermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        locationPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected PermissionHelper.OnPermissionsListener createPermissionsListener() {
        return new PermissionHelper.OnPermissionsListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, boolean granted) {
                // A storage result, granted or not, is followed by a location request while the
                // fragment is still added, so the two prompts come one after the other; a location
                // result only reaches the listener.
                switch (requestCode) {
                    case REQUEST_STORAGE_PERMISSION:
                        if (mListener != null) {
                            mListener.onRequestStoragePermissionsResult(granted);
                        }
                        if (OsmdroidMapFragment.this.isAdded()) {
                            checkLocationPermission();
                        }
                        break;
                    case REQUEST_LOCATION_PERMISSION:
                        if (mListener != null) {
                            mListener.onRequestLocationPermissionsResult(granted);
                        }
                        break;
                }
            }
        };
    }

    protected void checkStoragePermission() {
        // Uses getView(), which is null before onCreateView and after the view is destroyed.
        storagePermissionHelper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.id_3747), getView(), REQUEST_STORAGE_PERMISSION);
    }

    protected void checkLocationPermission() {
        locationPermissionHelper.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.id_3746), getView(), REQUEST_LOCATION_PERMISSION);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pending requests are cancelled before the position is saved; storeMapPosition reads
        // mOsmView without a null check, so initializeMapView must have run.
        storagePermissionHelper.cancel(REQUEST_STORAGE_PERMISSION);
        locationPermissionHelper.cancel(REQUEST_LOCATION_PERMISSION);
        this.storeMapPosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getMapView() != null) {
            // Drops in-memory tiles held by this map's tile provider; the compass is disabled only
            // if addCompassOverlay created one.
            getMapView().getTileProvider().clearTileCache();
        }
        if (mCompassOverlay != null) {
            mCompassOverlay.disableCompass();
        }
    }

    /**
     * Restores the map position (scroll position, zoomLevel) from preferences
     */
    public void restoreMapPosition() {
        PreferenceUtil prefUtil = new PreferenceUtil(getActivity());
        // When nothing is stored, this yields zoom 10 and scroll (0, 0); zoom is set before
        // scrollTo so the stored scroll values are applied at the stored zoom level.
        int zoomLevel = prefUtil.readInt(PREFS_NAME, PREFS_ZOOM_LEVEL, DEFAULT_ZOOM_LEVEL);
        int scrollX = prefUtil.readInt(PREFS_NAME, PREFS_SCROLL_X, 0);
		int scrollY = prefUtil.readInt(PREFS_NAME, PREFS_SCROLL_Y, 0);
        mOsmView.getController().setZoom(zoomLevel);
        mOsmView.scrollTo(scrollX, scrollY);
    }

    /**
     * Stores the map position (scroll position, zoomLevel) to preferences
     */
    public void storeMapPosition() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Scroll offsets and zoom are written together as one map under PREFS_NAME, matching the
        // keys read back in restoreMapPosition.
        map.put(PREFS_SCROLL_X, mOsmView.getScrollX());
        map.put(PREFS_SCROLL_Y, mOsmView.getScrollY());
        map.put(PREFS_ZOOM_LEVEL, mOsmView.getZoomLevel());
        BaseApp.getInstance().getPrefUtility().writeMapToPreferences(PREFS_NAME, map);
    }

    /**
     * Initiates the Map
     */
    protected void initializeMapView() {

        RelativeLayout rl = (RelativeLayout) getView().findViewById(R.id.MapLayout);

        MapTileProviderBasic tileProvider = new MapTileProviderBasic(getActivity().getApplicationContext());
        // A null tile source from the listener falls back to MAPNIK.
        ITileSource tileSource = mListener.getMapTileSource(this);
        if (tileSource == null) {
            tileSource = DEFAULT_TILESOURCE;
        }
        tileProvider.setTileSource(tileSource);
        mOsmView = new MapView(getActivity(), tileProvider) {
            private BoundingBoxE6 oldBoundingBox = null;

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                // Fires only when the view goes from an empty size to a real one, e.g. 0x0 to
                // 1080x1600 on first layout; a later change such as 1080x1600 to 1600x1080 does
                // not fire.
                if ((oldw == 0 || oldh == 0) && w > 0 && h > 0) {
                    OsmdroidMapFragment.this.onMapViewInitialized(this, w, h);
                }
            }

            @Override
            protected void dispatchDraw(Canvas c) {
                super.dispatchDraw(c);
                // After every draw, the visible box is compared edge by edge in microdegrees. The
                // first draw always counts as a change, with oldBoundingBox null passed to the
                // hook. A listener that also implements MapListener2 gets a BoundingBoxEvent.
                BoundingBoxE6 newBoundingBox = getBoundingBoxE6();
                if (oldBoundingBox == null || oldBoundingBox.getLatNorthE6() != newBoundingBox.getLatNorthE6() || oldBoundingBox.getLatSouthE6() != newBoundingBox.getLatSouthE6() || oldBoundingBox.getLonEastE6() != newBoundingBox.getLonEastE6() || oldBoundingBox.getLonWestE6() != newBoundingBox.getLonWestE6()) { //view geometry changed
                    OsmdroidMapFragment.this.onBoundingBoxChanged(this, oldBoundingBox, newBoundingBox);
                    oldBoundingBox = newBoundingBox;
                    if (mListener instanceof MapListener2) {
                        ((MapListener2) mListener).onBoundingBoxChanged(new BoundingBoxEvent(this, newBoundingBox));
                    }
                }
            }
        };

        setHardwareAccelerationOff();
        mOsmView.setBuiltInZoomControls(true);
        mOsmView.setMultiTouchControls(true);
        // The map is attached before the position is restored and before onMapInitialized, so the
        // listener gets a map already in the layout with the saved zoom and scroll.
        rl.addView(mOsmView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        restoreMapPosition();
        mFollowButton = (ImageButton) getView().findViewById(R.id.follow_location);
        onMapInitialized(mOsmView);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setHardwareAccelerationOff() {
        // Turn off hardware acceleration here, or in manifest
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            mOsmView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public MapView getMapView() {
        return mOsmView;
    }

    /**
     * Adds an overlay that displays the current location
     */
    public void addMyLocationOverlay(IMyLocationProvider locationProvider) {
        // Without a provider, a GPS-based one is made from the application context.
        if (locationProvider == null) {
            locationProvider = new GpsMyLocationProvider(getActionBarActivity().getApplicationContext());
        }
        mMyLocationOverlay = new MyLocationOverlayEx(locationProvider, mOsmView) {
            // Following hides the follow button; stopping follow shows it only when the overlay
            // has a fix to return to.
            @Override
            public void enableFollowLocation() {
                super.enableFollowLocation();
                OsmdroidMapFragment.this.disableFollowLocationUpdateButton();
            }

            @Override
            public void disableFollowLocation() {
                super.disableFollowLocation();
                if (OsmdroidMapFragment.this.mMyLocationOverlay.getLastFix() != null) {
                    OsmdroidMapFragment.this.enableFollowLocationUpdateButton();
                }
            }

            @Override
            protected void setLocation(Location location) {
                // The hook runs before the fix is stored; the previous fix is read first, so that
                // the very first fix, when not following, reveals the follow button.
                OsmdroidMapFragment.this.onSetLoction(location);
                Location oldLocation = getLastFix();
                super.setLocation(location);
                if (oldLocation == null && !mMyLocationOverlay.isFollowLocationEnabled()) {
                    OsmdroidMapFragment.this.enableFollowLocationUpdateButton();
                }
            }

            @Override
            public boolean onTouchEvent(final MotionEvent event, final MapView mapView) {
                // Subclass hooks get the first chance: returning true consumes the event, while
                // false passes it to the overlay's own handling.
                return !OsmdroidMapFragment.this.onTouchEvent(event, mapView) ? super.onTouchEvent(event, mapView) : true;
            }

            @Override
            public boolean onSingleTapUp(final MotionEvent e, final MapView mapView) {
                return !OsmdroidMapFragment.this.onSingleTapUp(e, mapView) ? super.onSingleTapUp(e, mapView) : true;
            }

            @Override
            public boolean onLongPress(final MotionEvent e, final MapView mapView) {
                // Long presses go to the listener, then the fragment hook, then the overlay; the
                // first to return true stops the chain.
                return !OsmdroidMapFragment.this.mListener.onMapLongPress(OsmdroidMapFragment.this, e, mapView) && !OsmdroidMapFragment.this.onLongPress(e, mapView) ? super.onLongPress(e, mapView) : true;
            }

        };
        // These calls go through the overrides above, which update the visibility of the
        // mFollowButton set by initializeMapView.
        if (enableFollowLocation) {
            mMyLocationOverlay.enableFollowLocation();
        } else {
            mMyLocationOverlay.disableFollowLocation();
        }
        if (locationProvider != null) {
            mMyLocationOverlay.enableMyLocation(locationProvider);
        } else {
            mMyLocationOverlay.enableMyLocation();
        }
        mOsmView.getOverlays().add(mMyLocationOverlay);
        if (mFollowButton != null) {
            // Tapping the button turns follow mode back on, which hides the button again through
            // the override; the button starts hidden until a fix or a follow stop shows it.
            mFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mMyLocationOverlay != null) {
                        mMyLocationOverlay.enableFollowLocation();
                    }
                }
            });
            mFollowButton.setVisibility(View.GONE);
        }
    }

    protected void enableFollowLocationUpdateButton() {
        if (mFollowButton != null) {
            mFollowButton.setVisibility(View.VISIBLE);
        }
    }

    protected void disableFollowLocationUpdateButton() {
        if (mFollowButton != null) {
            mFollowButton.setVisibility(View.GONE);
        }
    }

    public MyLocationNewOverlay getMyLocationOverlay() {
        return mMyLocationOverlay;
    }

    /**
     * Adds an overlay that displays a compass
     */
    public void addCompassOverlay() {
        // The compass is created and enabled once; repeated calls add it to the overlay list only
        // if it is not already there.
        if (mCompassOverlay == null) {
            mCompassOverlay = new CompassOverlay(getActivity().getBaseContext(), mOsmView);
            mCompassOverlay.enableCompass();
        }
        if (!mOsmView.getOverlays().contains(mCompassOverlay)) {
            mOsmView.getOverlays().add(mCompassOverlay);
        }
    }

    protected void onMapInitialized(MapView mapView) {
        mListener.onMapInitialized(this, mapView);
    }

    protected void onMapViewInitialized(MapView mapView, int w, int h) {
        mListener.onMapViewInitialized(this, w, h);
    }

    /**
     * Called with each new location before the overlay stores it; empty by default.
     */
    protected void onSetLoction(Location location) {
    }

    protected void onBoundingBoxChanged(MapView mapView, BoundingBoxE6 oldBoundingBox, BoundingBoxE6 newBoundingBox) {
    }

    /**
     * The default hooks return false, meaning not consumed, so the overlay handles the event.
     */
    protected boolean onTouchEvent(final MotionEvent event, final MapView mapView) {
        return false;
    }

    protected boolean onSingleTapUp(final MotionEvent e, final MapView mapView) {
        return false;
    }

    protected boolean onLongPress(final MotionEvent e, final MapView mapView) {
        return false;
    }
}
