package de.ixrolor.leipzigmobil.objects.teilauto;

import java.util.ArrayList;

/**
 * Result der Suche, der alle verfuegbaren Autos der jeweiligen Station beinhaltet.
 * Zusaetzlich zu den verfuegbaren Autos kommt noch Objekt
 * mit der Stationsinformation.
 */
public class TeilAutoSearchResult {

    /**
     * Kept in the order received. Nothing here sorts it by begin time, even though the element
     * type is comparable.
     */
    private ArrayList<AvailableCarTransfer> availableCars;

    private TeilAutoStationTransfer station;

    public TeilAutoStationTransfer getStation() {
        return station;
    }

    public void setStation(TeilAutoStationTransfer station) {
        this.station = station;
    }

    public ArrayList<AvailableCarTransfer> getAvailableCars() {
        return availableCars;
    }

    public void setAvailableCars(ArrayList<AvailableCarTransfer> availableCars) {
        this.availableCars = availableCars;
    }

}
