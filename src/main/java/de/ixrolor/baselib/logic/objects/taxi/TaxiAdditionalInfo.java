/*
 * Extends the additional information with the taxi city, the count of available taxis and a
 * station id. All are plain fields with no validation.
 */
package de.ixrolor.baselib.logic.objects.taxi;

import de.ixrolor.baselib.logic.objects.AdditionalInformation;

/**
 * Container of Additional Summary information for Taxi
 */
public class TaxiAdditionalInfo extends AdditionalInformation{

    private TaxiCity city;
    /**
     * This is a primitive int, so it reads 0 when never set, which cannot be told apart from a
     * real count of zero.
     */
    private int numberOfAvailableTaxis;
    private String stationId;

    public int getNumberOfAvailableTaxis() {
        return numberOfAvailableTaxis;
    }

    public void setNumberOfAvailableTaxis(int numberOfAvailableTaxis) {
        this.numberOfAvailableTaxis = numberOfAvailableTaxis;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public TaxiCity getCity() {
        return city;
    }

    public void setCity(TaxiCity city) {
        this.city = city;
    }
}
