/*
 * Holds the criteria of a taxi search: selected city, location, chosen stations, a start and end
 * time, and the wanted equipment. Every field starts null and changes only through its setter,
 * which stores the given reference unchanged. Nothing here validates values, so readers must
 * handle null fields and any order of start and end.
 */
package de.ixrolor.leipzigmobil.taxi.search;

import android.location.Location;

import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.taxi.TaxiCity;
import de.ixrolor.leipzigmobil.objects.taxi.TaxiEquipmentTransfer;

import java.util.List;

import org.joda.time.DateTime;

public class TaxiSearchTransfer {

    private TaxiCity selectedCity;

    private Location location;

    private List<SearchPoi> selectedStations;

    private DateTime startTime;

    private DateTime endTime;
    
    private List<TaxiEquipmentTransfer> selectedEquipment;

    /**
     * The getter returns the stored list itself, so a caller that edits it changes this object's
     * criteria too.
     */
    public List<TaxiEquipmentTransfer> getSelectedEquipment() {
        return selectedEquipment;
    }

    public void setSelectedEquipment(List<TaxiEquipmentTransfer> selectedEquipment) {
        this.selectedEquipment = selectedEquipment;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }

    public DateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(DateTime endTime) {
        this.endTime = endTime;
    }

    public List<SearchPoi> getSelectedStations() {
        return selectedStations;
    }

    public void setSelectedStations(List<SearchPoi> selectedStations) {
        this.selectedStations = selectedStations;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public TaxiCity getSelectedCity() {
        return selectedCity;
    }

    public void setSelectedCity(TaxiCity selectedCity) {
        this.selectedCity = selectedCity;
    }
}
