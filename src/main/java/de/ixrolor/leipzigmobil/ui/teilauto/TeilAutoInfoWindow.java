/*
 * Info window for TeilAuto points on an osmdroid map, built entirely by BaseInfoWindow's
 * constructor. Its more-info action passes the window and its search result, cast to SearchPoi, to
 * the listener's onPoiAction with null as the third argument.
 */
package de.ixrolor.leipzigmobil.ui.teilauto;

import android.support.v4.app.Fragment;

import de.ixrolor.baselib.logic.objects.PoiCategory;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.ui.views.BaseInfoWindow;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class TeilAutoInfoWindow extends BaseInfoWindow {

    public TeilAutoInfoWindow( Fragment fragment, MapView map, GeoPoint point, BaseInfoWindow.INFOWINDOW_CALL_ORIGIN callOrigin, PoiCategory searchPoi ) {
        super(fragment, map, point, callOrigin, searchPoi);
    }

    @Override
    protected void onMoreInfo() {
        mListener.onPoiAction(TeilAutoInfoWindow.this, (SearchPoi) mSearchResult, null);
    }
}
