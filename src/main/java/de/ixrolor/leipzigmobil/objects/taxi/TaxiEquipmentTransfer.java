package de.ixrolor.leipzigmobil.objects.taxi;

import org.json.JSONObject;

/**
 * A taxi equipment entry of the catalog ("catalogEntries[{id,shortName,longName}]"). Its id is
 * sent in the "attributes" of a search or booking.
 */
public class TaxiEquipmentTransfer {

    private String id;
    private String shortName;
    private String longName;

    /**
     * Raw source object as parsed, kept for TaxiEquipmentTransferParser.getEquipmentsAsJson.
     */
    private JSONObject json;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
