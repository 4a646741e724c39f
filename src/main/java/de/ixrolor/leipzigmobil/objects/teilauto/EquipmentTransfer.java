package de.ixrolor.leipzigmobil.objects.teilauto;

import org.json.JSONObject;

/**
 * A car equipment entry ("equipments[{id,shortName,longName}]"), both as a search choice and as
 * part of a car.
 */
public class EquipmentTransfer {

    private int id;
    private String shortName;
    private String longName;

    /**
     * Raw source object as parsed. It is sent back unchanged in the search request
     * (EquipmentTransferParser.getEquipmentsAsJson).
     */
    private JSONObject json;

    public void setId(int id) {
        this.id = id;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }
}
