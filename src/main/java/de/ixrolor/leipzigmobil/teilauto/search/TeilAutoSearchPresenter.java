/*
 * Mediates between the car-sharing search screen and the background tasks that load cities and
 * stations. A click starts a task and shows the activity's progress indicator. Each task posts its
 * result on the default EventBus, and the matching onEvent overload hides the indicator and opens
 * either a selection dialog or a no-data dialog. setSearchFragment must be called first, because
 * every handler uses the fragment, and results arrive only between onStart and onStop. The two
 * search methods filter the loaded lists by name for the dialogs.
 */
package de.ixrolor.leipzigmobil.teilauto.search;

import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoCity;
import de.ixrolor.leipzigmobil.teilauto.city.GetTeilAutoCitiesTask;
import de.ixrolor.leipzigmobil.teilauto.city.TeilAutoCityResult;
import de.ixrolor.leipzigmobil.teilauto.station.TeilAutoStationResult;
import de.ixrolor.leipzigmobil.teilauto.station.TeilAutoStationsTask;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TeilAutoSearchPresenter {

    private TeilAutoSearchFragment searchFragment;

    private GetTeilAutoCitiesTask getCitiesTask;

    private TeilAutoStationsTask getStationsTask;

    /**
     * Filled by the first non-empty city result and reused by onCityClicked; nothing in this class
     * clears it.
     */
    private List<TeilAutoCity> cityList;

    private List<ISearchResult> stationList;

    public void setSearchFragment(TeilAutoSearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    public void onStart() {
        EventBus.getDefault().register(this);
    }

    /**
     * Unregistering drops results that arrive during shutdown. Cancelling and nulling the tasks
     * means a later click starts a fresh task.
     */
    public void onStop() {
        EventBus.getDefault().unregister(this);

        if (getCitiesTask != null) {
            getCitiesTask.cancel(true);
            getCitiesTask = null;
        }

        if (getStationsTask != null) {
            getStationsTask.cancel(true);
            getStationsTask = null;
        }
    }

    public void onEvent(TeilAutoCityResult result) {
        searchFragment.getActionBarActivity().setProgressBarIndeterminateVisibility(false);

        // A null result, a missing list and an empty list all count as no data, including the
        // empty result posted after a failed fetch.
        if (result == null || result.getCityList() == null || result.getCityList().isEmpty()) {
            searchFragment.showNoDataDialog();
        } else {
            searchFragment.showCitySearchDialog(result.getCityList());
            cityList = result.getCityList();
        }
    }

    public void onEvent(TeilAutoStationResult result) {
        searchFragment.getActionBarActivity().setProgressBarIndeterminateVisibility(false);

        if (result == null || result.getSearchResults() == null || result.getSearchResults().isEmpty()) {
            searchFragment.showNoDataDialog();
        } else {
            searchFragment.showStationSearchDialog(result.getSearchResults());
            stationList = result.getSearchResults();
        }
    }

    public void onCityClicked() {
        //Check if there is already a list of cities available and show it.
        if (cityList != null && !cityList.isEmpty()) {
            searchFragment.showCitySearchDialog(cityList);

            return;
        }

        // Reached only when no non-empty city list is cached, so an empty or failed result leads
        // to a new request on the next click.
        searchFragment.getActionBarActivity().setProgressBarIndeterminateVisibility(true);

        getCitiesTask = new GetTeilAutoCitiesTask(searchFragment.getActivity());
        getCitiesTask.execute();
    }

    /**
     * Stations are fetched anew on every click, keyed by the selected city's id. A city must
     * therefore be selected before this is called.
     */
    public void onStationClicked() {
        searchFragment.getActionBarActivity().setProgressBarIndeterminateVisibility(true);

        getStationsTask = new TeilAutoStationsTask(searchFragment.getActivity(), searchFragment.getSelectedCity().getId());
        getStationsTask.execute();
    }

    /**
     * Matches the query as a case-insensitive substring of the city name, e.g. "LEI" keeps
     * "Leipzig". A null or empty query returns the given list itself, not a copy. A null or empty
     * input gives a new empty list.
     */
    public List<TeilAutoCity> searchCites(List<TeilAutoCity> availableCities, String query) {
        List<TeilAutoCity> results;

        if (availableCities == null || availableCities.isEmpty()) {
            results = new ArrayList();
        } else if (query == null || query.isEmpty()){
            results = availableCities;
        } else {
            results = new ArrayList();

            for (TeilAutoCity city : availableCities) {
                if (city.getName().toLowerCase().contains(query.toLowerCase())) {
                    results.add(city);
                }
            }
        }

        return results;
    }

    /**
     * Applies the same rules as searchCites to station names.
     */
    public List<ISearchResult> searchStations(List<ISearchResult> availableStations, String query) {
        List<ISearchResult> results;

        if (availableStations == null || availableStations.isEmpty()) {
            results = new ArrayList();
        } else if (query == null || query.isEmpty()){
            results = availableStations;
        } else {
            results = new ArrayList();

            for (ISearchResult station : availableStations) {
                if (station.getName().toLowerCase().contains(query.toLowerCase())) {
                    results.add(station);
                }
            }
        }

        return results;
    }
}
