/*
 * Stores a point of interest as a shortcut; the key is name and poiId joined by an underscore.
 * createObject rebuilds a SearchPoi from the stored id, name, type and coordinates and wraps it in
 * a ConnectionPoint. The coordinates come from primitive constructor arguments, so they are never
 * null.
 */
package de.ixrolor.baselib.logic.objects.shortcut;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;

public class PoiShortCutData implements IShortCutData{

    private String name;
    private String poiId;
    private String poiType;
    private Double latitude;
    private Double longitude;

    public PoiShortCutData(String name, String poiId, String poiType, double latitude, double longitude) {
        this.name = name;
        this.poiId = poiId;
        this.poiType = poiType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String createKey() {
        return name + "_" + poiId;
    }

    @Override
    public String createName() {
        return name;
    }

    @Override
    public Object createObject() {
        SearchPoi poi = new SearchPoi();
        poi.setId(poiId);
        poi.setName(name);
        poi.setLatitude(latitude);
        poi.setLongitude(longitude);
        poi.setPoiType(poiType);

        return new ConnectionPoint(poi);
    }
}
