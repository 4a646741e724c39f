package de.ixrolor.ui.fragments;

import android.support.v4.app.Fragment;

import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.SearchAddress;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.search.SearchStation;
import de.ixrolor.logic.IxroLorBaseFragment;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBoxE6;

/**
 * Listener of the fragments showing near places ({@link INearStationsFragment}). It receives the
 * places the user picks and runs the place searches the fragments ask for.
 */
public interface INearStationsListener extends IxroLorBaseFragment.IxroLorBaseListener {

	/**
	 * The user picked a place as result.
	 */
	void onPlaceSelected(Fragment fragment, ISearchResult place);

	/**
	 * The user picked a place as origin or destination.
	 */
	void onPlaceSelected(Fragment fragment, ISearchResult place, SearchMapFragment.PLACE_TYPE placeType);

	/**
	 * The user wants to see the departures of a station.
	 */
	void onOpenStation(Fragment fragment, ISearchResult station);

	/**
	 * The action button of a POI bubble was pressed (car sharing, bike sharing and the like).
	 */
	void onPoiAction(SearchMapFragment fragment, SearchPoi poi, Object param);

	/**
	 * A taxi should be ordered to the POI.
	 */
	void onTaxiPoiAction(SearchMapFragment fragment, SearchPoi poi, Object param);

	/**
	 * A taxi should be ordered to the station.
	 */
	void onTaxiStationAction(SearchMapFragment fragment, SearchStation station, Object param);

	/**
	 * A taxi should be ordered to the address.
	 */
	void onTaxiAddressAction(SearchMapFragment fragment, SearchAddress address, Object param);

	/**
	 * Asks for the places inside the box that match the POI filter. The results come back through
	 * {@link INearStationsFragment#setResultList}.
	 *
	 * @return false if the search could not be started now (for example while an earlier one
	 *         runs), so the fragment asks again later
	 */
	boolean startPlaceSearch(BoundingBoxE6 boundingBox, ArrayList<String> poiFilter);

	/**
	 * Asks for the address at the position. The result comes back through
	 * {@link INearStationsFragment#setResult}.
	 */
	void startReverseSearch(double latitude, double longitude);

	/**
	 * Tells whether a POI filter is set (filterSet) and which one.
	 */
	void onFilterSet(boolean filterSet, ArrayList<String> poiFilter);
}
