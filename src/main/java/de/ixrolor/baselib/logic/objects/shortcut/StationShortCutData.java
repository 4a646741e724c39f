/*
 * Stores a station as a shortcut keyed by name and hafasID, joined by an underscore. createObject
 * builds the ConnectionPoint from name and id and then sets the coordinates separately. These are
 * boxed Doubles, so they may be null when passed in that way.
 */
package de.ixrolor.baselib.logic.objects.shortcut;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;

public class StationShortCutData implements IShortCutData {

    private String hafasID;
    private String name;
    private Double latitude;
    private Double longitude;

    public StationShortCutData() {
    }

    public StationShortCutData(String hafasID, String name,Double latitude, Double longitude) {
        this.hafasID = hafasID;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String createKey() {
        return name + "_" +  hafasID;
    }

    @Override
    public String createName() {
        return name;
    }

    @Override
    public ConnectionPoint createObject() {
        ConnectionPoint cp =  new ConnectionPoint(name,hafasID);
        cp.setLatitude(latitude);
        cp.setLongitude(longitude);
        return cp;
    }
}
