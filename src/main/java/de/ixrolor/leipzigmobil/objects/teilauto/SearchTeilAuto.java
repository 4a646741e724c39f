/*
 * Extends SearchPoi with a city id string. Everything else is inherited from SearchPoi, and the
 * class also declares ISearchResult and IPoi.
 */
package de.ixrolor.leipzigmobil.objects.teilauto;

import de.ixrolor.baselib.logic.objects.IPoi;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;

public class SearchTeilAuto extends SearchPoi implements ISearchResult, IPoi {

    private String cityUID;

    public SearchTeilAuto() {
        super();
    }

    public String getCityUID() {
        return cityUID;
    }

    public void setCityUID(String cityUID) {
        this.cityUID = cityUID;
    }
}
