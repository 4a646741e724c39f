package de.ixrolor.ui.fragments;

import de.ixrolor.baselib.logic.objects.PoiCategory;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;

import java.util.ArrayList;

/**
 * A fragment that shows places near a position, as a map (SearchMapFragment) or as a list
 * (NearStationsListFragment). The host hands it search results and filter changes through this
 * interface, whichever of the two is shown.
 */
public interface INearStationsFragment {

	/**
	 * Shows the places found for the given POI filter.
	 */
	void setResultList(ArrayList<ISearchResult> resultList, ArrayList<String> poiFilter);

	/**
	 * Shows a single place, for example the result of a reverse search.
	 */
	void setResult(ISearchResult result);

	/**
	 * Called when the user returns from a station monitor opened from this fragment.
	 */
	void updateViewAfterStationMonitor();

	/**
	 * A POI category was switched on (added true) or off in the filter.
	 */
	void onUpdatePoiFilter(ArrayList<String> poiFilter, PoiCategory category, boolean added);

	/**
	 * A long press in the filter selected the given category alone.
	 */
	void onUpdateAfterLongPress(ArrayList<String> poiFilter, PoiCategory category);

	/**
	 * The current position could not be found in time.
	 */
	void onGPSTimeOut();
}
