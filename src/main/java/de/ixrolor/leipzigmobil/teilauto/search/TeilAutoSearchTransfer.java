/*
 * Holds the criteria of a car-sharing search: city, current location, chosen stations, start and
 * end time, car classes and equipment. It is a plain mutable bean: every setter stores the given
 * reference as it is, and no method checks values. Null fields, an end before the start and empty
 * lists are all accepted and left to whoever reads the object.
 */
package de.ixrolor.leipzigmobil.teilauto.search;

import android.location.Location;

import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoCity;
import de.ixrolor.leipzigmobil.objects.teilauto.CarClassTransfer;
import de.ixrolor.leipzigmobil.objects.teilauto.EquipmentTransfer;

import java.util.List;

import org.joda.time.DateTime;

public class TeilAutoSearchTransfer {

    private TeilAutoCity selectedCity;

    private Location location;

    private List<SearchPoi> selectedStations;

    /**
     * Start and end are independent fields; nothing here ties them together.
     */
    private DateTime startTime;

    private DateTime endTime;

    /**
     * The lists are held by reference, so changes a caller makes to a list after setting it show
     * through the getter.
     */
    private List<CarClassTransfer> selectedClasses;

    private List<EquipmentTransfer> selectedEquipment;

    public List<CarClassTransfer> getSelectedClasses() {
        return selectedClasses;
    }

    public void setSelectedClasses(List<CarClassTransfer> selectedClasses) {
        this.selectedClasses = selectedClasses;
    }

    public List<EquipmentTransfer> getSelectedEquipment() {
        return selectedEquipment;
    }

    public void setSelectedEquipment(List<EquipmentTransfer> selectedEquipment) {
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

    public TeilAutoCity getSelectedCity() {
        return selectedCity;
    }

    public void setSelectedCity(TeilAutoCity selectedCity) {
        this.selectedCity = selectedCity;
    }
}
