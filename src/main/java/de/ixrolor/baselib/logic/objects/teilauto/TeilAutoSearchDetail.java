/*
 * Holds the teilAuto city and car availability as strings, with plain getters and setters and no
 * conversion.
 */
package de.ixrolor.baselib.logic.objects.teilauto;

import de.ixrolor.baselib.logic.objects.search.AbstractSearchDetail;

/**
 * Container for the teilAuto search detail information.
 */
public class TeilAutoSearchDetail extends AbstractSearchDetail{

    private TeilAutoCity cityTransfer;
    private String availableCars;
    /**
     * This is held as a String, unlike the int count in TeilAutoAdditionalInfo, so any parsing is
     * left to the caller.
     */
    private String numberOfAvailableCars;

    public TeilAutoCity getCityTransfer() {
        return cityTransfer;
    }

    public void setCityTransfer(TeilAutoCity cityTransfer) {
        this.cityTransfer = cityTransfer;
    }

    public String getAvailableCars() {
        return availableCars;
    }

    public void setAvailableCars(String availableCars) {
        this.availableCars = availableCars;
    }

    public String getNumberOfAvailableCars() {
        return numberOfAvailableCars;
    }

    public void setNumberOfAvailableCars(String numberOfAvailableCars) {
        this.numberOfAvailableCars = numberOfAvailableCars;
    }
}
