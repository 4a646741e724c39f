/*
 * Stores a named geographic point as a shortcut. The key concatenates name, longitude and latitude
 * with underscores. A null name appears as "null". createObject passes latitude before longitude,
 * which is the reverse of this constructor's order.
 */
package de.ixrolor.baselib.logic.objects.shortcut;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;

public class GeoShortCutData implements IShortCutData {

    private String name;
    private double longitude;
    private double latitude;

    public GeoShortCutData() {
    }

    public GeoShortCutData(String name,double longitude, double latitude) {
        this.name = name;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    public String createKey() {
        return name +  "_"  + String.valueOf(longitude) + "_" + String.valueOf(latitude);
    }

    @Override
    public String createName() {
        return name;
    }

    @Override
    public ConnectionPoint createObject() {
        return new ConnectionPoint(name,latitude,longitude);
    }
}
