/*
 * Extends the additional information with the teilAuto city, the count of available cars and a
 * station id. All are stored and returned without checks.
 */
package de.ixrolor.baselib.logic.objects.teilauto;

import de.ixrolor.baselib.logic.objects.AdditionalInformation;

/**
 * Container of Additional Summary information for teilAuto
 */
public class TeilAutoAdditionalInfo extends AdditionalInformation{

    private TeilAutoCity city;
    /**
     * This is a primitive int, so it defaults to 0 when never set; a missing value therefore looks
     * like zero available cars.
     */
    private int numberOfAvailableCars;
    private String stationId;

    public int getNumberOfAvailableCars() {
        return numberOfAvailableCars;
    }

    public void setNumberOfAvailableCars(int numberOfAvailableCars) {
        this.numberOfAvailableCars = numberOfAvailableCars;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public TeilAutoCity getCity() {
        return city;
    }

    public void setCity(TeilAutoCity city) {
        this.city = city;
    }
}
