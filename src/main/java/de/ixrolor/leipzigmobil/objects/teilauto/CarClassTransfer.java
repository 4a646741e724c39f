package de.ixrolor.leipzigmobil.objects.teilauto;

import org.json.JSONObject;

/**
 * A selectable car class of the car-sharing data ("carClasses[{id,name}]").
 */
public class CarClassTransfer {

    private int id;
    private String name;

    /**
     * Raw source object as parsed. It is sent back unchanged in the search request
     * (CarClassTransferParser.getCarClassesAsJson).
     */
    private JSONObject json;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }
}
