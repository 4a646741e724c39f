/*
 * Extends the search detail with a taxi city and availability values, held as strings. No parsing
 * happens here, unlike TaxiAdditionalInfo, which keeps the count as an int.
 */
package de.ixrolor.baselib.logic.objects.taxi;

import de.ixrolor.baselib.logic.objects.search.AbstractSearchDetail;

public class TaxiSearchDetail extends AbstractSearchDetail{

    private TaxiCity cityTransfer;
    private String availableTaxis;
    /**
     * This is kept as a String, so any conversion to a number is left to the caller.
     */
    private String numberOfAvailableTaxis;

    public TaxiCity getCityTransfer() {
        return cityTransfer;
    }

    public void setCityTransfer(TaxiCity cityTransfer) {
        this.cityTransfer = cityTransfer;
    }

    public String getAvailableTaxis() {
        return availableTaxis;
    }

    public void setAvailableTaxis(String availableTaxis) {
        this.availableTaxis = availableTaxis;
    }

    public String getNumberOfAvailableTaxis() {
        return numberOfAvailableTaxis;
    }

    public void setNumberOfAvailableTaxis(String numberOfAvailableTaxis) {
        this.numberOfAvailableTaxis = numberOfAvailableTaxis;
    }
}
