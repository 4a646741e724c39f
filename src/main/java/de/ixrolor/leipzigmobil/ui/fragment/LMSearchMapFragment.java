/*
 * Adapts the shared search map for this app: it starts with a fixed set of POI types in the
 * filter, checks storage and location permissions, and picks marker icons and info windows by POI
 * type. createMarker greys out the icons of bike, car and taxi stations that have nothing
 * available. onActivityResult handles the bike selection and booking flows that those info windows
 * start, using the three request codes declared here. The host listener is cast once in onAttach
 * and fails fast if it has the wrong type.
 */
package de.ixrolor.leipzigmobil.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import de.ixrolor.baselib.logic.objects.NextBikeAdditionalInfo;
import de.ixrolor.baselib.logic.objects.PoiCategory;
import de.ixrolor.baselib.logic.objects.PoiImageTransfer;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.taxi.TaxiAdditionalInfo;
import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoAdditionalInfo;
import de.ixrolor.baselib.ui.fragments.OsmdroidMapFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.mobipoint.MobiPointInfoWindow;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeBookActivity;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeInfoWindow;
import de.ixrolor.leipzigmobil.ui.taxi.TaxiInfoWindow;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoInfoWindow;
import de.ixrolor.logic.POIHandler;
import de.ixrolor.ui.fragments.SearchMapFragment;
import de.ixrolor.ui.views.BaseInfoWindow;
import de.tormetra.tafdroid.location.MyLocation;

import java.util.ArrayList;

import org.osmdroid.views.overlay.Marker;

public class LMSearchMapFragment extends SearchMapFragment {

    /**
     * Request codes checked in onActivityResult; they are public so the info windows and
     * activities that start these flows can use the same values.
     */
    public static final int REQUEST_CODE_BOOK = 20;
    public static final int REQUEST_SELECT_BIKE = 30;
    public static final int REQUEST_SELECT_BIKE_ID = 31;
    /**
     * Tint applied with SRC_ATOP over marker icons of stations that have no vehicle available.
     */
    private static final int NO_VEHICLES_COLOR = 0xaaaaaaaa;

    public interface LMSearchMapListener extends OsmdroidMapFragment.OsmdroidMapListener {}
    protected LMSearchMapListener mListener;


    protected MyLocation myLocation;
    protected boolean fromHomeFragment = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host is reached through nearStationsListener and must also be an
            // LMSearchMapListener; otherwise the cast fails and is rethrown with a message naming
            // the object.
            mListener = (LMSearchMapListener) nearStationsListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(nearStationsListener + " must implement LMSearchMapListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The storage check is skipped when the map was opened from the home fragment, while the
        // location check runs on every start.
        if (!fromHomeFragment) {
            checkStoragePermission();
        }
        checkLocationPermission();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initial filter
        setPoiFilter(getInitialFilter());
        // The filter is set before the superclass call runs, so that call already sees the initial
        // POI types.
        super.onActivityCreated(savedInstanceState);

        // remove built in zoomcontrols
        getMapView().setBuiltInZoomControls(false);
    }

    /**
     * Builds a new list on each call holding six POI type keys, so changes to the returned filter
     * never leak into later calls.
     */
    private ArrayList<String> getInitialFilter() {
        ArrayList<String> poiFilter = new ArrayList<>();
        poiFilter.add("HALTESTELLE");
        poiFilter.add("ADDRESS");
        poiFilter.add("NEXTBIKE");
        poiFilter.add("TEILAUTO");
        poiFilter.add("TAXI");
        poiFilter.add("MOBIPOINT");
        return poiFilter;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // in case of nextbike mode do not show option
        if (BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.NEXTBIKE == mCallOrigin) {
            // Hides the search action when the map was opened in NEXTBIKE mode.
            menu.findItem(R.id.menu_search).setVisible(false);
        }
    }

    @Override
    protected Marker createMarker(ISearchResult searchResult) {
        // Starts from the superclass marker; only SearchPoi results of the four known types get
        // another icon or info window, and all other results keep the default.
        Marker marker = super.createMarker(searchResult);

        if (searchResult instanceof SearchPoi) {
            SearchPoi s = (SearchPoi) searchResult;
            PoiCategory category = poiContainer.getCategoryFromSearchResult(s);

            // set color filter if there are no avaialbe bikes
            if (s.getPoiType().equalsIgnoreCase("NEXTBIKE")) {
                if (s.getAdditionalInfoTransfer() instanceof NextBikeAdditionalInfo) {
                    NextBikeAdditionalInfo info = (NextBikeAdditionalInfo) s.getAdditionalInfoTransfer();
                    // Default category icon; a floating station swaps it for the free-floating
                    // icon, and either one is greyed when the bike ID list is empty.
                    Drawable d = POIHandler.getDrawable(getActivity(), category, PoiImageTransfer.ImageType.POIMAP);
                    if (info.isFloating()) {
                        d = getContext().getResources().getDrawable(R.drawable.poimap_nextbike_free_floating);
                    }
                    if (info.getBikeIds().size() == 0) {
                        // mutate() gives this marker its own drawable state, so the grey tint does
                        // not spread to other markers that share the same icon.
                        d.mutate().setColorFilter(NO_VEHICLES_COLOR , PorterDuff.Mode.SRC_ATOP);
                    }
                    marker.setIcon(d);
                }
                // The info window is set even when the additional info has another type, and it
                // gets the current own location for its display.
                marker.setInfoWindow(new NextBikeInfoWindow(
                        this, getMapView(), getMyLocationOverlay().getMyLocation(), mCallOrigin, category));

            } else if (s.getPoiType().equalsIgnoreCase("TEILAUTO")) {
                if (s.getAdditionalInfoTransfer() instanceof TeilAutoAdditionalInfo) {
                    TeilAutoAdditionalInfo info = (TeilAutoAdditionalInfo) s.getAdditionalInfoTransfer();
                    // Grey only when no car is available and the POI has no more-link, so a
                    // station with a link keeps its normal icon even with zero cars.
                    if (info.getNumberOfAvailableCars() == 0 && TextUtils.isEmpty(s.getMoreLink())) {
                        Drawable d = POIHandler.getDrawable(getActivity(), category, PoiImageTransfer.ImageType.POIMAP);
                        d.mutate().setColorFilter(NO_VEHICLES_COLOR, PorterDuff.Mode.SRC_ATOP);
                        marker.setIcon(d);
                    }
                }
                marker.setInfoWindow(new TeilAutoInfoWindow(
                        this, getMapView(), getMyLocationOverlay().getMyLocation(), mCallOrigin, category));

            } else if (s.getPoiType().equalsIgnoreCase("TAXI")) {
                if (s.getAdditionalInfoTransfer() instanceof TaxiAdditionalInfo) {
                    TaxiAdditionalInfo info = (TaxiAdditionalInfo) s.getAdditionalInfoTransfer();
                    // Same rule as for car sharing: zero available taxis and an empty more-link
                    // together trigger the grey icon.
                    if (info.getNumberOfAvailableTaxis() == 0 && TextUtils.isEmpty(s.getMoreLink())) {
                        Drawable d = POIHandler.getDrawable(getActivity(), category, PoiImageTransfer.ImageType.POIMAP);
                        d.mutate().setColorFilter(NO_VEHICLES_COLOR, PorterDuff.Mode.SRC_ATOP);
                        marker.setIcon(d);
                    }
                }
                marker.setInfoWindow(new TaxiInfoWindow(
                        this, getMapView(), getMyLocationOverlay().getMyLocation(), mCallOrigin, category));

            } else if (s.getPoiType().equalsIgnoreCase("MOBIPOINT")) {
                marker.setInfoWindow(new MobiPointInfoWindow(
                        this, getMapView(), getMyLocationOverlay().getMyLocation(), mCallOrigin, category));
            }
        }
        return marker;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_BIKE:
                    // Passes the selection result unchanged to the hosting activity and closes it,
                    // handing the chosen bike back to whoever started this screen.
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                    break;
                case REQUEST_SELECT_BIKE_ID:
                    // Reads the chosen bike ID from the "selection" extra and opens the booking
                    // screen with it under "bikeId".
                    String bikeId = data.getStringExtra("selection");
                    Intent intent = new Intent(getActivity(), NextBikeBookActivity.class);
                    intent.putExtra("bikeId", bikeId);
                    startActivity(intent);
                    break;
                case REQUEST_CODE_BOOK:
                    // update current infowindow
                    if (currentInfoWindow != null) {
                        currentInfoWindow.close();
                    }

                    // After a booking the open info window is closed and POIs are reloaded for the
                    // visible bounding box with the current filter, so the new availability is
                    // shown.
                    startNewRequest(getMapView().getBoundingBoxE6(), true,  currentPoiFilter);
                    break;
            }
        }
    }

}
