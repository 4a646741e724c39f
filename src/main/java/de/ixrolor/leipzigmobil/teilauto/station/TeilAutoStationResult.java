/*
 * Carries the outcome of a car-sharing station search across the event bus. A null list means the
 * server response could not be parsed.
 */
package de.ixrolor.leipzigmobil.teilauto.station;

import de.ixrolor.baselib.logic.objects.search.ISearchResult;

import java.util.List;

public class TeilAutoStationResult {

    private List<ISearchResult> searchResults;

    public List<ISearchResult> getSearchResults() {
        return searchResults;
    }

    public void setSearchResults(List<ISearchResult> searchResults) {
        this.searchResults = searchResults;
    }
}
