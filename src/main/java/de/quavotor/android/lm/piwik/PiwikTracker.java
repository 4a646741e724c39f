/*
 * Singleton implementation of ITracker, created on the first getInstance call. Its private helpers
 * turn nullable values into text: dates, lists of car classes, equipment and stations, a city and
 * a location. Each helper returns an empty string for null input, and for an empty list. List
 * helpers join names with semicolons and leave no trailing separator.
 */
package de.quavotor.android.lm.piwik;

import android.location.Location;

import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoCity;
import de.ixrolor.leipzigmobil.objects.teilauto.CarClassTransfer;
import de.ixrolor.leipzigmobil.objects.teilauto.EquipmentTransfer;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class PiwikTracker implements ITracker{


    private static PiwikTracker instance;

    private PiwikTracker() {}

    public static PiwikTracker getInstance() {
        if(instance == null) {
            instance = new PiwikTracker();
        }
        return instance;
    }

    @Override
    public void track(String object, String type, String action, Object value) {

    }

    private String getDateTimeAsString(DateTime dateTime) {
        // Joda's DateTime.toString yields the ISO-8601 form including the time zone offset.
        return dateTime == null ? "" : dateTime.toString();
    }

    private String getCarClassesAsString(List<CarClassTransfer> selectedClasses) {
        if(selectedClasses == null || selectedClasses.isEmpty()) {
            return "";
        } else {
            StringBuilder carCalssString = new StringBuilder();
            for (CarClassTransfer carClass : selectedClasses) {
                carCalssString.append(carClass.getName());
                carCalssString.append(";");
            }
            // Example: classes named A and B build "A;B;", and removeEnd strips the single
            // trailing semicolon to give "A;B".
            return StringUtils.removeEnd(carCalssString.toString(), ";");
        }
    }

    private String getEquipmentsAsString(List<EquipmentTransfer> selectedEquipment) {
        if(selectedEquipment == null || selectedEquipment.isEmpty()) {
            return "";
        } else {
            StringBuilder equipmentString = new StringBuilder();
            for (EquipmentTransfer equipment : selectedEquipment) {
                // Equipment is listed by its short name, unlike classes and stations, which use
                // the full name.
                equipmentString.append(equipment.getShortName());
                equipmentString.append(";");
            }
            return StringUtils.removeEnd(equipmentString.toString(), ";");
        }
    }

    private String getStationsAsString(List<SearchPoi> selectedStations) {
        if(selectedStations == null || selectedStations.isEmpty()) {
            return "";
        } else {
            StringBuilder stationString = new StringBuilder();
            for (SearchPoi station : selectedStations) {
                stationString.append(station.getName());
                stationString.append(";");
            }
            // The last semicolon is dropped just as for car classes: stations X and Y give "X;Y".
            return StringUtils.removeEnd(stationString.toString(), ";");
        }
    }

    private String getCityName(TeilAutoCity selectedCity) {
        return selectedCity == null ? "" : selectedCity.getName();
    }

    private String getLocationAsString(Location location) {
        if(location == null) {
            return "";
        } else {
            // Example: latitude 51.34 and longitude 12.37 give "lat: 51.34 - lon: 12.37", with
            // each double written by its default string conversion.
            return "lat: " + location.getLatitude() + " - lon: " + location.getLongitude();
        }
    }

}
