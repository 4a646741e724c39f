/*
 * Carries the city list parsed by the cities task to event-bus subscribers. The list stays null
 * after a failed request, so readers must check for null.
 */
package de.ixrolor.leipzigmobil.teilauto.city;

import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoCity;

import java.util.List;

/**
 * Result of {@link GetTeilAutoCitiesTask}.
 * 
 */
public class TeilAutoCityResult {

    private List<TeilAutoCity> cityList;

    /**
     * Get list of available cities.
     */
    public List<TeilAutoCity> getCityList() {
        return cityList;
    }

    public void setCityList(List<TeilAutoCity> cityList) {
        this.cityList = cityList;
    }
}
