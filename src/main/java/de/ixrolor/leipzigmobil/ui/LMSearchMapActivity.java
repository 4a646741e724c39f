/*
 * Search map screen whose POI taps either return the chosen POI to the caller as a result or open
 * the matching car-sharing or taxi search. The "callOrigin" intent extra controls both the
 * behavior and whether the filter menu item is visible. This extra is read again in each callback,
 * not stored.
 */
package de.ixrolor.leipzigmobil.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoAdditionalInfo;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.fragment.LMSearchMapFragment;
import de.ixrolor.leipzigmobil.ui.taxi.TaxiSearchActivity;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoSearchActivity;
import de.ixrolor.ui.departure.SearchMapActivity;
import de.ixrolor.ui.fragments.SearchMapFragment;
import de.ixrolor.ui.views.BaseInfoWindow;

public class LMSearchMapActivity extends SearchMapActivity implements LMSearchMapFragment.LMSearchMapListener {

    /**
     * Result extra keys under which a chosen POI is returned to the calling activity.
     */
    public static final String PARAM_TEILAUTO = "TeilAuto";
    public static final String PARAM_TAXI = "Taxi";
    
    @Override
    protected void onNegativeClickLocationProviderDialog() {

    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        // The filter item is shown only for the CP call origin. For any other origin, including a
        // missing extra, it keeps whatever visibility the base menu gave it.
        BaseInfoWindow.INFOWINDOW_CALL_ORIGIN callOrigin = (BaseInfoWindow.INFOWINDOW_CALL_ORIGIN)getIntent().getSerializableExtra("callOrigin");

        if (callOrigin == BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.CP) {

            MenuItem menuFilter = menu.findItem(R.id.menu_filter);
            menuFilter.setVisible(true);
        }

		return true;
	}

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
        if (fragment instanceof SearchMapFragment) {

            SearchMapFragment nearStationsMapFragment = (SearchMapFragment) fragment;
            // The fragment gets the same call origin, so its info windows can behave to match this
            // activity.
            nearStationsMapFragment.setCallOrigin((BaseInfoWindow.INFOWINDOW_CALL_ORIGIN)getIntent().getSerializableExtra("callOrigin"));
        }
    }

    @Override
    public void onPoiAction(SearchMapFragment searchMapFragment, SearchPoi poi, Object tag) {
        BaseInfoWindow.INFOWINDOW_CALL_ORIGIN callOrigin = (BaseInfoWindow.INFOWINDOW_CALL_ORIGIN)getIntent().getSerializableExtra("callOrigin");
        // When called from car sharing, a car-sharing POI is returned as the result and the screen
        // closes, while other POI types get the default action. From any other origin, the POI
        // opens a car-sharing search instead.
        if (callOrigin == BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.TEILAUTO) {
            if ("TEILAUTO".equals(poi.getPoiType())) {
                Intent result = new Intent();
                result.putExtra(PARAM_TEILAUTO, poi);
                setResult(RESULT_OK, result);
                finish();
            } else {
                super.onPoiAction(searchMapFragment, poi, tag);
            }
        } else{
            Intent intent = new Intent(this, getClassFor(TeilAutoSearchActivity.class));
            intent.putExtra("station", poi);
            if(poi.getAdditionalInfoTransfer() instanceof TeilAutoAdditionalInfo) {
                intent.putExtra("city_id", ((TeilAutoAdditionalInfo) poi.getAdditionalInfoTransfer()).getCity().getId());
                intent.putExtra("city_name", ((TeilAutoAdditionalInfo) poi.getAdditionalInfoTransfer()).getCity().getName());
            }
            startActivity(intent);
        }
    }

    @Override
    public void onTaxiPoiAction(SearchMapFragment searchMapFragment, SearchPoi poi, Object tag) {

        BaseInfoWindow.INFOWINDOW_CALL_ORIGIN callOrigin = (BaseInfoWindow.INFOWINDOW_CALL_ORIGIN)getIntent().getSerializableExtra("callOrigin");
        // When the origin is not FMS, a taxi POI is returned as the result and the screen closes,
        // and other types get the default action. When the origin is FMS, the POI becomes the
        // start of a new taxi search.
        if (callOrigin != BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.FMS) {
            if ("TAXI".equals(poi.getPoiType())) {
                Intent result = new Intent();
                result.putExtra(PARAM_TAXI, poi);
                setResult(RESULT_OK, result);
                finish();
            } else {
                super.onTaxiPoiAction(searchMapFragment, poi, tag);
            }
        } else{
            Intent intent = new Intent(this, getClassFor(TaxiSearchActivity.class));
            intent.putExtra("start", poi);
            startActivity(intent);
        }
    }

}
