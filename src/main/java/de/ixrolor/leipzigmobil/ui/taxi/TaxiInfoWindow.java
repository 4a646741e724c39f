/*
 * Map info window for a tapped taxi POI; its more-info action passes the tapped result to the
 * listener's taxi POI callback.
 */
package de.ixrolor.leipzigmobil.ui.taxi;

import android.support.v4.app.Fragment;

import de.ixrolor.baselib.logic.objects.PoiCategory;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.ui.views.BaseInfoWindow;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * A class representing information about tapped POI
 */
public class TaxiInfoWindow extends BaseInfoWindow {
    public TaxiInfoWindow(Fragment fragment, MapView mapView, GeoPoint geoPoint, INFOWINDOW_CALL_ORIGIN calledFrom, PoiCategory category) {
        super(fragment, mapView, geoPoint, calledFrom, category);
    }

    @Override
    protected void onMoreInfo() {
        // The cast expects the window's search result to be a SearchPoi, and any other type throws
        // ClassCastException.
        SearchPoi searchPoi = (SearchPoi) mSearchResult;
        mListener.onTaxiPoiAction(this, searchPoi, null);
    }
}
