/*
 * A map info window for a bike-sharing station. When more info is requested, it reads the
 * station's bike list from the selected search result. If the station has no bikes, it shows a
 * toast. Otherwise it opens the bike selection dialog, whose result goes to the hosting fragment
 * with request code 30 or 31 depending on the call origin.
 */
package de.ixrolor.leipzigmobil.ui.nextbike;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import de.ixrolor.baselib.logic.objects.NextBikeAdditionalInfo;
import de.ixrolor.baselib.logic.objects.PoiCategory;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.nextbike.dialog.NextBikeSelectBikeDialog;
import de.ixrolor.ui.views.BaseInfoWindow;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Infowindow für NextBike
 *
 */
public class NextBikeInfoWindow extends BaseInfoWindow {

	public NextBikeInfoWindow(Fragment fragment, MapView mapView, GeoPoint position, INFOWINDOW_CALL_ORIGIN callOrigin, PoiCategory cat) {
		super(fragment, mapView, position, callOrigin, cat);
	}



	@Override
	protected void onMoreInfo() {
		// Assumes the search result is a SearchPoi carrying NextBikeAdditionalInfo; any other type
		// makes the casts throw ClassCastException.
		NextBikeAdditionalInfo info = (NextBikeAdditionalInfo) ((SearchPoi) mSearchResult).getAdditionalInfoTransfer();
		if (info.getBikeIds().size() == 0) {
			Toast.makeText(mFragment.getActivity(), mFragment.getString(R.string.id_142), Toast.LENGTH_LONG).show();
		} else if (mCallOrigin == INFOWINDOW_CALL_ORIGIN.NEXTBIKE) {
			NextBikeSelectBikeDialog selectBikeDialog = new NextBikeSelectBikeDialog();
			selectBikeDialog.setInfo((NextBikeAdditionalInfo) ((SearchPoi) mSearchResult).getAdditionalInfoTransfer());
			selectBikeDialog.show(mFragment.getChildFragmentManager(), selectBikeDialog.getClass().getSimpleName());
			// Code 30 equals NextBikeSurroundingFragment.REQUEST_SELECT_BIKE, so a NEXTBIKE origin
			// reports the same way as a tap in that list.
			selectBikeDialog.setTargetFragment(mFragment, 30);
		} else {
			NextBikeSelectBikeDialog selectBikeDialog = new NextBikeSelectBikeDialog();
			selectBikeDialog.setInfo((NextBikeAdditionalInfo) ((SearchPoi) mSearchResult).getAdditionalInfoTransfer());
			selectBikeDialog.show(mFragment.getChildFragmentManager(), selectBikeDialog.getClass().getSimpleName());
			selectBikeDialog.setTargetFragment(mFragment, 31);
		}
	}

}
