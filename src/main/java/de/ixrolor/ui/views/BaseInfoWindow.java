/*
 * Shows a map marker's search result (a station, an address or a POI) in an osmdroid info-window
 * bubble with a compass arrow, distance, icon, action buttons and a detail box that is fetched on
 * demand. onOpen inflates the layout if needed and reads the marker's related object into
 * mSearchResult. It then runs initData, initSensors and initControls in that order, so
 * mNavigationArrow is looked up before registerListener uses it. Button clicks go to the hosting
 * fragment through BaseWindowListener, which the constructor requires. onClose unregisters the
 * sensors, cancels the detail request, stops icon callbacks and drops mView, which pending
 * callbacks check before touching views.
 */
package de.ixrolor.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.PoiIconCache;
import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.logic.objects.PoiCategory;
import de.ixrolor.baselib.logic.objects.PoiImageTransfer;
import de.ixrolor.baselib.logic.objects.search.AbstractSearchDetail;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.NextBikeDetailInformation;
import de.ixrolor.baselib.logic.objects.search.NoDetailInformation;
import de.ixrolor.baselib.logic.objects.search.NominatimDetailInformation;
import de.ixrolor.baselib.logic.objects.search.SearchAddress;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.search.SearchStation;
import de.ixrolor.baselib.logic.objects.taxi.TaxiSearchDetail;
import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoSearchDetail;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.logic.IxroLorBaseApp;
import de.ixrolor.logic.POIHandler;
import de.ixrolor.logic.objects.PendingSearchAddress;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;
import de.tormetra.tafdroid.ui.TAFAnimator;

import java.util.Locale;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

import server.GetPoiInfoTask;
import server.TaxiStandInfoTask;

/**
 * Implements PoiIconCacheListener so newIconAvailable can redraw the icon when it arrives; the
 * window registers itself in onOpen and unregisters in onClose.
 */
public class BaseInfoWindow extends MarkerInfoWindow implements PoiIconCache.PoiIconCacheListener
{
    /**
     * Length of the fade-in in onOpen, in milliseconds.
     */
    private static final int ANIMATION_TIME = 1000;
    private static final String LOG_TAG = "BaseInfoWindow";

    /**
     * Static, so one reference is shared by every instance; each call to initSensors assigns it
     * again, and cancelListener, registerListener and onClose use it directly.
     */
    private static SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    /**
     * Each SensorEvent carries readings from only one sensor, so the last accelerometer and
     * magnetometer values are kept here between events. A heading is computed only once both are
     * non-null.
     */
    private float[] mGravity;
    private float[] mGeomagnetic;
    private ImageView mNavigationArrow;
    /**
     * The user's position. When it is null, the arrow is hidden and no distance is shown.
     */
    private GeoPoint mPosition;

    /**
     * Identifies which screen opened the window. initControls uses it to choose the visible
     * buttons and their click targets, and for some POI types it rewrites CP to NEXTBIKE, TEILAUTO
     * or FMS.
     */
    public enum INFOWINDOW_CALL_ORIGIN
    {
        CONNECTION, STATION, NEXTBIKE, TEILAUTO, FMS, CP
    }

    protected ISearchResult mSearchResult;

    private GetPoiInfoTask getMoreInfoTask;
    /**
     * Cached detail result. While it is null, onMoreInfo fetches the detail; once it is set,
     * onMoreInfo only expands or collapses the box.
     */
    private Object mSearchDetail;
    private PoiCategory category;

    protected BaseWindowListener mListener;

    protected Fragment mFragment;

    protected INFOWINDOW_CALL_ORIGIN mCallOrigin;

    /**
     * The fragment must implement BaseWindowListener, otherwise a ClassCastException is thrown.
     * position may be null. category is only used to tint the navigation arrow.
     */
    public BaseInfoWindow(Fragment fragment, final MapView mapView, GeoPoint position, INFOWINDOW_CALL_ORIGIN callOrigin, PoiCategory category)
    {
        super(R.layout.base_info_window, mapView);
        // Clearing mView makes onOpen inflate the layout itself on the first open.
        mView = null;
        mFragment = fragment;
        mPosition = position;
        mCallOrigin = callOrigin;
        setCategory(category);

        if (!(fragment instanceof BaseWindowListener))
        {
            throw new ClassCastException(fragment + " must implement BaseWindowListener");
        }
        mListener = (BaseWindowListener)fragment;
    }

    /**
     * Runs the teardown in a fixed order: sensors first, then the running detail request, then the
     * icon-cache registration.
     */
    @Override
    public void onClose()
    {
        sensorManager.unregisterListener(mySensorEventListener);
        if (getMoreInfoTask != null)
        {
            getMoreInfoTask.cancel(true);
        }

        POIHandler.removePoiIconCacheListener(this);

        // Pending async callbacks and newIconAvailable skip their view updates when mView is null.
        // The next onOpen inflates a fresh view.
        mView = null;
    }

    /**
     * Pauses the compass updates without closing the window; registerListener resumes them.
     */
    public void cancelListener()
    {
        sensorManager.unregisterListener(mySensorEventListener);
    }

    /**
     * Requires that initSensors has already set mNavigationArrow and the sensors. Without a
     * position no bearing can be computed, so the arrow is hidden instead of being registered.
     */
    public void registerListener()
    {
        if (mPosition != null)
        {
            sensorManager.registerListener(mySensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(mySensorEventListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
            if (category != null && !TextUtils.isEmpty(category.getColor()))
            {
                // The category color is stored without '#'; for example "FF0000" becomes
                // "#FF0000". Color.parseColor throws IllegalArgumentException on a malformed
                // value.
                int color = Color.parseColor("#" + category.getColor());
                Drawable d = mNavigationArrow.getDrawable();
                // mutate() gives this drawable its own state, so the color filter does not tint
                // other views that share the same drawable resource.
                d.mutate();
                d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
        else
        {
            mNavigationArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onOpen after initData. It looks up the arrow view and both sensors, then starts
     * the updates through registerListener.
     */
    private void initSensors()
    {
        mNavigationArrow = (ImageView)getView().findViewById(R.id.bubble_navigation_arrow);
        sensorManager = (SensorManager)mFragment.getActivity().getSystemService(Context.SENSOR_SERVICE);

        // assign the accelerometer
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // assign the magnetometer to the SystemManager
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        registerListener();
    }

    /**
     * Turns each sensor reading into a rotation of the arrow, so that it points from mPosition
     * toward the search result relative to the phone's heading.
     */
    private SensorEventListener mySensorEventListener = new SensorEventListener()
    {

        @Override
        public void onSensorChanged(SensorEvent event)
        {
            // The values are cloned because the framework may reuse the event's array for later
            // events.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            {
                mGravity = event.values.clone();
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            {
                mGeomagnetic = event.values.clone();
            }
            if ((mGravity != null) && (mGeomagnetic != null))
            {
                float[] R = new float[9];
                float[] I = new float[9];
                // Returns false when the readings cannot give a rotation matrix; that event is
                // then skipped and the arrow keeps its last angle.
                boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
                if (success)
                {
                    float[] orientation = new float[3];
                    SensorManager.getOrientation(R, orientation);
                    // orientation[0] is the azimuth in radians from -π to π, which becomes -180 to
                    // 180 degrees and is shifted below into 0 to 360; for example, -90 becomes
                    // 270.
                    float azimut = (float)Math.toDegrees(orientation[0]); // orientation
                    if (azimut < 0.0f)
                    {
                        azimut += 360.0f;
                    }
                    // Falls back to (0,0) when the result is none of the three types, so the arrow
                    // then points toward that coordinate.
                    GeoPoint point = new GeoPoint(0, 0);
                    if (mSearchResult instanceof SearchStation)
                    {
                        SearchStation s = (SearchStation)BaseInfoWindow.this.mSearchResult;
                        point = new GeoPoint(s.getLatitude().doubleValue(), s.getLongitude().doubleValue());
                    }
                    else if (mSearchResult instanceof SearchAddress)
                    {
                        SearchAddress s = (SearchAddress)BaseInfoWindow.this.mSearchResult;
                        point = new GeoPoint(s.getLatitude().doubleValue(), s.getLongitude().doubleValue());
                    }
                    else if (mSearchResult instanceof SearchPoi)
                    {
                        SearchPoi s = (SearchPoi)BaseInfoWindow.this.mSearchResult;
                        point = new GeoPoint(s.getLatitude().doubleValue(), s.getLongitude().doubleValue());
                    }

                    // Bearing in degrees from true north, going from the user's position to the
                    // target.
                    float bearTo = (float)mPosition.bearingTo(point);

                    // bearTo = The angle from true north to the destination location from the point we're your currently standing.(See azimut, which is
                    // orientation of phone relative to magnetic north)
                    float direction = bearTo - azimut;
                    // The arrow angle is the target bearing relative to the phone's heading. For
                    // example, bearTo 45 and azimut 90 give -45, which is wrapped to 315.
                    if (direction < 0)
                    {
                        direction = direction + 360;
                    }
                    rotateImageView(mNavigationArrow, direction);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }

    };

    /**
     * Rotates the image around the center of its drawable's bounds. The modulo keeps angles of 360
     * and above within one turn.
     */
    private void rotateImageView(ImageView imageView, float rotate)
    {
        // arrow
        Matrix matrix = new Matrix();
        // setImageMatrix only takes effect with the MATRIX scale type; with any other scale type
        // the rotation would be ignored.
        imageView.setScaleType(ImageView.ScaleType.MATRIX); //required
        matrix.postRotate(rotate % 360, imageView.getDrawable().getBounds().width() / 2, imageView.getDrawable().getBounds().height() / 2);
        imageView.setImageMatrix(matrix);
    }

    /**
     * Sets which action buttons are visible and what they do, based on the result type, the POI
     * type and mCallOrigin. Later branches override earlier visibility settings, so the order of
     * these steps matters. It needs mView and mSearchResult to be set by onOpen.
     */
    protected void initControls()
    {
        // The origin and destination buttons are only offered when the window was opened from
        // CONNECTION.
        Button actionOrigin = (Button)mView.findViewById(R.id.bubble_button1);
        actionOrigin.setVisibility(mCallOrigin == INFOWINDOW_CALL_ORIGIN.CONNECTION ? View.VISIBLE : View.GONE);

        Button actionDestination = (Button)mView.findViewById(R.id.bubble_button3);
        actionDestination.setVisibility(mCallOrigin == INFOWINDOW_CALL_ORIGIN.CONNECTION ? View.VISIBLE : View.GONE);

        // The multi-purpose "more" button. Its text, visibility and click target are settled
        // further down.
        final Button button = (Button)mView.findViewById(R.id.bubble_button2);

        //search here for taxi
        mView.findViewById(R.id.bubble_divider_7).setVisibility(View.VISIBLE);
        // The taxi action row is visible by default; several POI branches below hide it again.
        mView.findViewById(R.id.bubble_action_content8).setVisibility(View.VISIBLE);
        Button taxiClick = (Button)mView.findViewById(R.id.bubble_button9);

        // The taxi click handler matches the result type, so each onMoreTaxiInfo variant can cast
        // safely. Any other result type gets no handler.
        if (mSearchResult instanceof SearchPoi)
        {
            taxiClick.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    onMoreTaxiInfo();
                }
            });
        }
        else if (mSearchResult instanceof SearchStation)
        {
            taxiClick.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    onMoreTaxiInfo2();
                }
            });
        }
        else if (mSearchResult instanceof SearchAddress)
        {
            taxiClick.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    onMoreTaxiInfo3();
                }
            });
        }

        if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.CONNECTION)
        {
            actionOrigin.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    mListener.onActionOrigin(BaseInfoWindow.this, mSearchResult);
                }
            });

            actionDestination.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    mListener.onActionDestination(BaseInfoWindow.this, mSearchResult);
                }
            });
        }
        else
        {
            actionOrigin.setVisibility(View.GONE);
            actionDestination.setVisibility(View.GONE);
        }

        // Starts as true only for CP. For POIs this value is replaced right away; for addresses
        // and other results it stays in effect.
        boolean showMoreButton = mCallOrigin == INFOWINDOW_CALL_ORIGIN.CP ? true : false;
        if (mSearchResult instanceof SearchPoi)
        {
            final SearchPoi searchPoi = (SearchPoi)mSearchResult;
            // A POI shows the button when it has a more link, unless its type is exactly
            // "NEXTBIKE". The type branches below may override this again.
            showMoreButton = !TextUtils.isEmpty(searchPoi.getMoreLink()) && !"NEXTBIKE".equals(searchPoi.getPoiType());
            button.setText(mCallOrigin == INFOWINDOW_CALL_ORIGIN.CP ? R.string.id_327 : R.string.id_3450);

            // Bike POIs always show the button. When opened from NEXTBIKE itself, the taxi row is
            // hidden.
            if ("NEXTBIKE".equalsIgnoreCase(searchPoi.getPoiType()))
            {
                showMoreButton = true;
                if (mCallOrigin != INFOWINDOW_CALL_ORIGIN.CP)
                {
                    button.setText(R.string.id_075);
                    if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.NEXTBIKE)
                    {
                        mView.findViewById(R.id.bubble_action_content8).setVisibility(View.GONE);
                    }
                }
                else
                {
                    // Rewriting the CP origin to NEXTBIKE changes the click routing below: the
                    // button then reaches onMoreInfo instead of onStationSelected.
                    mCallOrigin = INFOWINDOW_CALL_ORIGIN.NEXTBIKE;
                    button.setText(R.string.id_327);
                    mView.findViewById(R.id.bubble_action_content8).setVisibility(View.GONE);
                }
            }
            else if ("TEILAUTO".equalsIgnoreCase(searchPoi.getPoiType()))
            {
                // Car-sharing POIs always show the button. Outside CP, an extra link button
                // appears next to it only if a more link exists.
                showMoreButton = true;
                if (mCallOrigin != INFOWINDOW_CALL_ORIGIN.CP)
                {
                    // check, if we should display bubble_button6 (next to the more info button) ("show more information" for teilauto)
                    if (searchPoi.getMoreLink() != null && !searchPoi.getMoreLink().isEmpty())
                    {
                        // we should display the link button
                        mView.findViewById(R.id.bubble_divider_5).setVisibility(View.VISIBLE);
                        // Fetches the detail directly through getMoreInfo, skipping the
                        // cached-detail check in onMoreInfo.
                        Button moreLink = (Button)mView.findViewById(R.id.bubble_button6);
                        moreLink.setVisibility(View.VISIBLE);
                        moreLink.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View view)
                            {
                                getMoreInfo(searchPoi);
                            }
                        });
                    }
                    else
                    {
                        // don't show the link button
                        mView.findViewById(R.id.bubble_divider_5).setVisibility(View.GONE);
                        mView.findViewById(R.id.bubble_button6).setVisibility(View.GONE);
                    }

                    button.setText(R.string.id_145);
                    if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.TEILAUTO)
                    {
                        mView.findViewById(R.id.bubble_action_content8).setVisibility(View.GONE);
                    }
                }
                else
                {
                    // As with NEXTBIKE, the rewritten origin makes the button fetch details
                    // instead of selecting the station.
                    mCallOrigin = INFOWINDOW_CALL_ORIGIN.TEILAUTO;
                    button.setText(R.string.id_327);
                    mView.findViewById(R.id.bubble_action_content8).setVisibility(View.GONE);
                }
            }
            else if ("TAXI".equalsIgnoreCase(searchPoi.getPoiType()))
            {
                // Taxi stands hide the button by default. Outside CP they hide the link and taxi
                // rows and show the foot-path row instead.
                showMoreButton = false;
                if (mCallOrigin != INFOWINDOW_CALL_ORIGIN.CP)
                {
                    // the link button is hidden for taxi stands
                    if (searchPoi.getMoreLink() != null && !searchPoi.getMoreLink().isEmpty())
                    {
                        mView.findViewById(R.id.bubble_divider_5).setVisibility(View.GONE);
                        Button moreLink = (Button)mView.findViewById(R.id.bubble_button6);
                        moreLink.setVisibility(View.GONE);
                    }
                    else
                    {
                        mView.findViewById(R.id.bubble_divider_5).setVisibility(View.GONE);
                        mView.findViewById(R.id.bubble_button6).setVisibility(View.GONE);
                    }
                    mView.findViewById(R.id.bubble_action_content8).setVisibility(View.GONE);

                    mView.findViewById(R.id.bubble_divider_7).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.bubble_action_content10).setVisibility(View.VISIBLE);
                    final Button footPath = (Button)mView.findViewById(R.id.bubble_button10);
                    footPath.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            onFootPath();
                        }
                    });

                    // Asks for the number of nearby taxis each time the controls are set up for a
                    // taxi stand outside CP. availableStandInfoTransfer, appContext and
                    // getErrorMessage come from the task itself.
                    new TaxiStandInfoTask(mFragment.getActivity(), searchPoi.getLatitude(), searchPoi.getLongitude())
                    {
                        @Override
                        protected void onPostExecute(Void result)
                        {
                            super.onPostExecute(result);
                            // mView may already be null if the window closed before the request
                            // finished; in that case the count is not shown.
                            if (availableStandInfoTransfer != null && mView != null)
                            {
                                mView.findViewById(R.id.bubble_info).setVisibility(View.VISIBLE);
                                ((TextView)mView.findViewById(R.id.bubble_info)).setText(appContext.getString(R.string.id_10192,
                                        availableStandInfoTransfer.getTaxisNearby()));
                            }
                            else
                            {
                                if (!TextUtils.isEmpty(getErrorMessage()))
                                {
                                    Toast.makeText(getActivity(), getErrorMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }.execute();

                    //if only want to click here on the more info (after the first click from FMS list)
                    //the button should also show "more information" and other elements should be invisible
                    if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.FMS)
                    {
                        // From the FMS list, only the more button stays; the taxi and foot-path
                        // rows are hidden again.
                        showMoreButton = true;
                        button.setText(R.string.id_327);
                        mView.findViewById(R.id.bubble_action_content8).setVisibility(View.GONE);
                        mView.findViewById(R.id.bubble_action_content10).setVisibility(View.GONE);
                    }
                }
                else
                {
                    // The CP origin becomes FMS, so a later initControls for this window takes the
                    // FMS path above.
                    showMoreButton = true;
                    mCallOrigin = INFOWINDOW_CALL_ORIGIN.FMS;
                    button.setText(R.string.id_327);
                    mView.findViewById(R.id.bubble_action_content8).setVisibility(View.GONE);
                }
            }
            else if ("MOBIPOINT".equalsIgnoreCase(searchPoi.getPoiType()))
            {
                // Mobility points show the button only when opened from CP.
                if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.CP)
                {
                    button.setText(R.string.id_327);
                    showMoreButton = true;
                }
                else
                {
                    showMoreButton = false;
                }
            }
        }
        else if (mSearchResult instanceof SearchStation)
        {
            // Stations show the button only if the current region offers the STATIONMONITOR
            // module. Otherwise the CP default from above applies.
            ServerModulesUtils modules = new ServerModulesUtils(IxroLorBaseApp.getInstance().getRegion().getModules());
            if (modules.hasModule(ServerModules.ModuleType.STATIONMONITOR))
            {
                showMoreButton = true;
                if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.CP)
                {
                    button.setText(R.string.id_327);
                }
            }
        }
        else
        {
            if (showMoreButton)
            {
                button.setText(R.string.id_327);
            }
        }

        // A hidden button gets no click listener.
        if (!showMoreButton)
        {
            button.setVisibility(View.GONE);
        }
        else
        {
            button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // Stations are routed by origin: CONNECTION, TEILAUTO and FMS open station
                    // actions, while STATION and CP select the station. Other origins do nothing.
                    if (mSearchResult instanceof SearchStation)
                    {
                        if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.CONNECTION)
                        {
                            mListener.onActionStation(BaseInfoWindow.this, mSearchResult);
                        }
                        else if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.STATION)
                        {
                            mListener.onStationSelected(mSearchResult);
                        }
                        else if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.CP)
                        {
                            mListener.onStationSelected(mSearchResult);
                        }
                        else if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.TEILAUTO)
                        {
                            mListener.onActionStation(BaseInfoWindow.this, mSearchResult);
                        }
                        else if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.FMS)
                        {
                            mListener.onActionStation(BaseInfoWindow.this, mSearchResult);
                        }
                    }
                    else if (mSearchResult instanceof SearchPoi && mCallOrigin == INFOWINDOW_CALL_ORIGIN.CP)
                    {
                        mListener.onStationSelected(mSearchResult);
                    }
                    else if (mSearchResult instanceof SearchAddress && mCallOrigin == INFOWINDOW_CALL_ORIGIN.CP)
                    {
                        mListener.onStationSelected(mSearchResult);
                    }
                    else
                    {
                        // Reached by POIs outside CP, including those whose CP origin was
                        // rewritten above, and by any result type not handled by the branches
                        // above.
                        onMoreInfo();
                    }
                }
            });
            // With STATION the whole bubble is clickable (see onOpen), and these two dividers are
            // hidden.
            if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.STATION)
            {
                mView.findViewById(R.id.bubble_divider_1).setVisibility(View.GONE);
                mView.findViewById(R.id.bubble_divider_2).setVisibility(View.GONE);
            }
        }
    }

    //foot path
    protected void onFootPath()
    {
        // Only wired for taxi-stand POIs in initControls, so the cast to SearchPoi holds there.
        mListener.onFootPoiAction(this, (SearchPoi)mSearchResult, null);
    }

    protected void onMoreTaxiInfo()
    {
        // Only wired when mSearchResult is a SearchPoi.
        mListener.onTaxiPoiAction(this, (SearchPoi)mSearchResult, null);
    }

    protected void onMoreTaxiInfo2()
    {
        // Only wired when mSearchResult is a SearchStation.
        mListener.onTaxiStationAction(this, (SearchStation)mSearchResult, null);
    }

    protected void onMoreTaxiInfo3()
    {
        // Only wired when mSearchResult is a SearchAddress.
        mListener.onTaxiAddressAction(this, (SearchAddress)mSearchResult, null);
    }

    /**
     * A POI without a more link starts no request in getMoreInfo, so mSearchDetail stays null and
     * the click has no visible effect. The same applies after a failed request or a null detail.
     */
    protected void onMoreInfo()
    {
        // search for detail info, if we haven't searched already
        if (mSearchDetail == null)
        {
            // this is a poi object, since all from the more info click calls are poi calls
            getMoreInfo((SearchPoi)mSearchResult);
        }
        else
        {
            toggleInfoBox();
        }
    }

    /**
     * Does nothing when the POI has no more link. A running request is cancelled before a new one
     * starts, so only the latest response reaches showSearchDetail.
     */
    private void getMoreInfo(final SearchPoi searchPOI)
    {
        if (!TextUtils.isEmpty(searchPOI.getMoreLink()))
        {
            // get more search info
            if (getMoreInfoTask != null)
            {
                getMoreInfoTask.cancel(true);
            }

            getMoreInfoTask = new GetPoiInfoTask(mFragment.getActivity(), searchPOI)
            {
                @Override
                protected void onPostExecute(Void result)
                {
                    super.onPostExecute(result);
                    // The request can finish after the fragment is detached; in that case neither
                    // an error dialog nor the detail is shown. serverRequest and searchDetail are
                    // fields of the task.
                    if (mFragment != null && mFragment.isAdded())
                    {
                        if (!serverRequest.isSuccesfullRequest())
                        {
                            // Show error message
                            onRestError(serverRequest);
                        }
                        else
                        {
                            // searchdetail is set in super class
                            showSearchDetail(searchDetail);
                        }
                    }
                }
            };
            getMoreInfoTask.execute();
        }
    }

    /**
     * A null detail is logged and left uncached, so the next onMoreInfo tries the request again. A
     * non-null detail fills the texts and then toggles the box.
     */
    private void showSearchDetail(AbstractSearchDetail searchDetail)
    {
        mSearchDetail = searchDetail;
        if (mSearchDetail == null)
        {
            Log.e(LOG_TAG, "No search detail availabe for POI " + mSearchResult.getName());
        }
        else
        {
            // update detail view
            setupSearchDetailView();
            toggleInfoBox();
        }
    }

    private void setupSearchDetailView()
    {
        String text1 = null;
        String text2 = null;
        String text3 = null;

        if (mSearchDetail instanceof NoDetailInformation)
        {
            text1 = mFragment.getString(R.string.id_3451);

            setText((TextView)getView().findViewById(R.id.bubble_detail_text_1), text1);
            setText((TextView)getView().findViewById(R.id.bubble_detail_text_2), "");
            setText((TextView)getView().findViewById(R.id.bubble_detail_text_3), "");
        }
        else if (mSearchDetail instanceof NominatimDetailInformation)
        {
            NominatimDetailInformation detailInfo = (NominatimDetailInformation)mSearchDetail;
            // The phone and link lines appear only when those fields are non-empty.
            text1 = !TextUtils.isEmpty(detailInfo.getPhoneNumber()) ? mFragment.getString(R.string.id_3446, detailInfo.getPhoneNumber()) : null;
            text2 = !TextUtils.isEmpty(detailInfo.getLink()) ? mFragment.getString(R.string.id_3447, detailInfo.getLink()) : null;
            text3 = getWheelchairText(detailInfo.getWheelchair());
            setText((TextView)getView().findViewById(R.id.bubble_detail_text_1), text1);
            setText((TextView)getView().findViewById(R.id.bubble_detail_text_2), text2);
            setText((TextView)getView().findViewById(R.id.bubble_detail_text_3), text3);
        }
        else if (mSearchDetail instanceof NextBikeDetailInformation)
        {
            text1 = "";
            text2 = "";
            text3 = "";
            setText((TextView)getView().findViewById(R.id.bubble_detail_text_1), text1);
            setText((TextView)getView().findViewById(R.id.bubble_detail_text_2), text2);
            setText((TextView)getView().findViewById(R.id.bubble_detail_text_3), text3);
        }
        else if (mSearchDetail instanceof TeilAutoSearchDetail)
        {
            TeilAutoSearchDetail detailInfo = (TeilAutoSearchDetail)mSearchDetail;
            text1 = detailInfo.getAvailableCars();
            setText((TextView)getView().findViewById(R.id.bubble_detail_text_1), text1);
            getView().findViewById(R.id.bubble_detail_text_2).setVisibility(View.GONE);
            getView().findViewById(R.id.bubble_detail_text_3).setVisibility(View.GONE);
        }
        else if (mSearchDetail instanceof TaxiSearchDetail)
        {
            TaxiSearchDetail detailInfo = (TaxiSearchDetail)mSearchDetail;
            text1 = detailInfo.getAvailableTaxis();
            setText((TextView)getView().findViewById(R.id.bubble_detail_text_1), text1);
            getView().findViewById(R.id.bubble_detail_text_2).setVisibility(View.GONE);
            getView().findViewById(R.id.bubble_detail_text_3).setVisibility(View.GONE);
        }
        else
        {
            // An unrecognized detail type leaves the texts unchanged, but showSearchDetail still
            // toggles the box afterward.
            Log.e(LOG_TAG, "Unknown search detail " + mSearchDetail);
        }
    }

    /**
     * Null or empty text removes the view from the layout (GONE) instead of leaving a blank line.
     */
    private void setText(TextView tv, String text)
    {
        if (TextUtils.isEmpty(text))
        {
            tv.setVisibility(View.GONE);
        }
        else
        {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    /**
     * Returns an empty string for a null value or for any value other than YES, NO or LIMITED, so
     * setText then hides the line. Otherwise the matching label is inserted into the id_3448
     * template.
     */
    private String getWheelchairText(NominatimDetailInformation.WheelchairInformationType wheelchair)
    {
        String result = "";
        if (wheelchair == null)
        {
            return result;
        }
        String text = "";
        switch (wheelchair)
        {
        case YES:
            text = mFragment.getString(R.string.id_2851);
            break;
        case NO:
            text = mFragment.getString(R.string.id_2852);
            break;
        case LIMITED:
            text = mFragment.getString(R.string.id_3449);
            break;
        }
        result = !TextUtils.isEmpty(text) ? mFragment.getString(R.string.id_3448, text) : "";

        return result;
    }

    /**
     * Expands the detail box when it is GONE and collapses it otherwise, so repeated clicks
     * alternate between the two.
     */
    private void toggleInfoBox()
    {
        View infoBox = getView().findViewById(R.id.bubble_detail);
        if (infoBox.getVisibility() == View.GONE)
        {
            TAFAnimator.expand(infoBox);
        }
        else
        {
            TAFAnimator.collapse(infoBox);
        }
    }

    /**
     * Calls its steps in an order that matters: inflate, register for icons, read the result,
     * notify the listener, then initData, initSensors and initControls.
     */
    @Override
    public void onOpen(Object item)
    {
        if (mView == null)
        {
            final LayoutInflater inflater = (LayoutInflater)mMapView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Passing mMapView with attachToRoot false gives the view the map's layout parameters
            // without adding it to the map.
            mView = inflater.inflate(R.layout.base_info_window, mMapView, false);
        }

        POIHandler.addPoiIconCacheListener(this);

        // The marker's related object must be an ISearchResult, otherwise a ClassCastException is
        // thrown here.
        mSearchResult = (ISearchResult)((Marker)item).getRelatedObject();
        mListener.onInfoWindowOpen(this, mSearchResult);
        initData();
        initSensors();
        initControls();
        // Returning false leaves the touch unconsumed, so the click listener set below still
        // receives it.
        mView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });

        if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.STATION)
        {
            // the whole info box is clickable to show the information for the station
            mView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mListener.onStationSelected(mSearchResult);
                }
            });
        }

        // fade in the bubble
        ObjectAnimator anim = ObjectAnimator.ofFloat(mView, "alpha", 0f, 1f);
        // Fades the bubble's alpha from 0 to 1 over ANIMATION_TIME with ease-in-out timing.
        anim.setDuration(ANIMATION_TIME);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();
    }

    /**
     * Turns the failed request into a message through the app's REST helper and shows it in a
     * dialog.
     */
    private void onRestError(ServerRequest serverRequest)
    {
        String message = BaseApp.getInstance().rest().getErrorMessage(mFragment.getActivity(), serverRequest);
        new CustomDialogBuilder(mFragment.getActivity(), message).showDialog();
    }

    /**
     * Fills the title, description, distance, icon, color separator and info line from
     * mSearchResult. newIconAvailable calls it again to replace the icon.
     */
    private void initData()
    {
        TextView title = (TextView)mView.findViewById(R.id.bubble_title);
        TextView description = (TextView)mView.findViewById(R.id.bubble_description);
        TextView distance = (TextView)mView.findViewById(R.id.bubble_distance);
        ImageView icon = (ImageView)mView.findViewById(R.id.bubble_icon);
        TextView info = (TextView)mView.findViewById(R.id.bubble_info);
        View separator = mView.findViewById(R.id.bubble_content_divider);

        // Fill in content
        String titleText = null;
        String descriptionText = null;
        String distanceText = null;
        String infoString = null;
        PoiCategory poiCategory = null;
        // A pending address shows only the pending view. The category stays null and the texts
        // stay null, but the code below still sets them.
        if (mSearchResult instanceof PendingSearchAddress)
        {
            mView.findViewById(R.id.bubble_pending).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.bubble_content).setVisibility(View.GONE);
        }
        else if (mSearchResult instanceof SearchStation)
        {
            SearchStation searchStation = (SearchStation)BaseInfoWindow.this.mSearchResult;
            // Stations and addresses use categories looked up by fixed type keys, while POIs get
            // their category from the POI itself.
            poiCategory = BaseApp.getInstance().getRegion().getPoiContainer().getCategoryForPoiType("HALTESTELLE");
            titleText = searchStation.getName();

            if (mPosition != null)
            {
                distanceText = getFormattedDistance(mPosition.distanceTo(new GeoPoint(searchStation.getLatitude().doubleValue(),
                        searchStation.getLongitude().doubleValue())));
            }
            // An empty description is later made INVISIBLE, which keeps its space in the layout.
            descriptionText = "";
        }
        else if (mSearchResult instanceof SearchAddress)
        {
            SearchAddress searchAddress = (SearchAddress)BaseInfoWindow.this.mSearchResult;
            poiCategory = BaseApp.getInstance().getRegion().getPoiContainer().getCategoryForPoiType("ADDRESS");
            titleText = searchAddress.getName();

            if (mPosition != null)
            {
                distanceText = getFormattedDistance(mPosition.distanceTo(new GeoPoint(searchAddress.getLatitude().doubleValue(),
                        searchAddress.getLongitude().doubleValue())));
            }
            descriptionText = "";
        }
        else if (mSearchResult instanceof SearchPoi)
        {
            SearchPoi searchPoi = (SearchPoi)mSearchResult;
            poiCategory = BaseApp.getInstance().getRegion().getPoiContainer().getCategoryFromSearchResult(searchPoi);

            titleText = searchPoi.getName();
            descriptionText = searchPoi.getAddress();

            // additional info is shown in the info text view
            if (searchPoi.getAdditionalInfo() != null)
                infoString = searchPoi.getAdditionalInfo();

            if (mPosition != null)
            {
                distanceText = getFormattedDistance(mPosition.distanceTo(new GeoPoint(searchPoi.getLatitude().doubleValue(), searchPoi.getLongitude()
                        .doubleValue())));
            }
        }

        // set the icon and color
        Drawable iconDrawable = POIHandler.getDrawable(mFragment.getActivity(), poiCategory, PoiImageTransfer.ImageType.POIFILTER);
        // poiCategory is null for a pending address and for unmatched result types.
        icon.setImageDrawable(iconDrawable);

        // The separator is colored only when the category has a color; otherwise it keeps its
        // layout color.
        if (poiCategory != null && !TextUtils.isEmpty(poiCategory.getColor()))
        {
            int color = Color.parseColor("#" + poiCategory.getColor());
            separator.setBackgroundColor(color);
        }

        // set text
        title.setText(titleText);
        if (TextUtils.isEmpty(descriptionText))
        {
            description.setVisibility(View.INVISIBLE);
        }
        else
        {
            description.setText(descriptionText);
        }
        distance.setText(distanceText);

        // The info line is shown only for POIs that have additional info.
        if (!TextUtils.isEmpty(infoString))
        {
            info.setText(infoString);
            info.setVisibility(View.VISIBLE);
        }
        else
        {
            info.setVisibility(View.GONE);
        }
    }

    /**
     * Values are in meters and each result ends with a trailing space. For example, 742.6 gives
     * "743 m ", 1234 gives "1.2 km ", and 25000 gives "25 km ". Locale.US makes the decimal
     * separator a dot.
     */
    private String getFormattedDistance(double distance)
    {
        String distanceText;
        if (distance < 1000)
        {
            distanceText = String.format(Locale.US, "%d m ", Math.round(distance));
        }
        else if (distance < 25000)
        {
            distanceText = String.format(Locale.US, "%.1f km ", distance / 1000);
        }
        else
        {
            distanceText = String.format(Locale.US, "%d km ", Math.round(distance / 1000));
        }
        return distanceText;
    }

    /**
     * The icon cache may call this off the UI thread, so the view update is posted to the UI
     * thread. It runs only while the fragment is still added.
     */
    @Override
    public void newIconAvailable()
    {
        if (mFragment != null && mFragment.isAdded())
        {
            mFragment.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The window may have closed since the post; mView is null then.
                    if (mView != null)
                    {
                        initData();
                    }
                }
            });
        }
    }

    /**
     * Must be implemented by the hosting fragment (the constructor checks this). Every button
     * action and the open event are delivered through it.
     */
    public interface BaseWindowListener
    {
        void onActionOrigin(BaseInfoWindow baseInfoWindow, ISearchResult searchResult);

        void onActionStation(BaseInfoWindow baseInfoWindow, ISearchResult searchResult);

        void onStationSelected(Object searchResult);

        void onActionDestination(BaseInfoWindow baseInfoWindow, ISearchResult searchResult);

        void onPoiAction(BaseInfoWindow baseInfoWindow, SearchPoi poi, Object item);

        void onFootPoiAction(BaseInfoWindow parent, SearchPoi poi, Object item);

        void onTaxiPoiAction(BaseInfoWindow parent, SearchPoi poi, Object item);

        void onTaxiStationAction(BaseInfoWindow parent, SearchStation station, Object item);

        void onTaxiAddressAction(BaseInfoWindow parent, SearchAddress address, Object item);

        void onInfoWindowOpen(BaseInfoWindow baseInfoWindow, ISearchResult object);
    }

    /**
     * Returns the category given to the constructor, which registerListener uses for the arrow
     * tint. initData looks up its own category separately.
     */
    public PoiCategory getCategory()
    {
        return category;
    }

    /**
     * Takes effect on the arrow tint only at the next registerListener call.
     */
    public void setCategory(PoiCategory category)
    {
        this.category = category;
    }
}
