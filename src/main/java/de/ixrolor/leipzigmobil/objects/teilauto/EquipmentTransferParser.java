/*
 * Converts between JSON arrays and lists of EquipmentTransfer. A null array parses to an empty
 * list, and serialising puts back each item's stored JSON object.
 */
package de.ixrolor.leipzigmobil.objects.teilauto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentTransferParser {
    private static final String KEY_ID = "id";
    private static final String KEY_SHORTNAME = "shortName";
    private static final String KEY_LONGNAME = "longName";

    public static List<EquipmentTransfer> getEquipmentTransfers(JSONArray jArray) throws JSONException {
        List<EquipmentTransfer> carEquipments = new ArrayList<>();

        // The null check lets CarTransferParser pass an absent equipments array coming from
        // optJSONArray.
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                carEquipments.add(getEquipmentTransfer(jArray.getJSONObject(i)));
            }
        }

        return carEquipments;
    }

    private static EquipmentTransfer getEquipmentTransfer(JSONObject json) throws JSONException{
        EquipmentTransfer equipmentTransfer = new EquipmentTransfer();

        // The id is lenient and defaults to 0, but both names use strict getString, so a missing
        // shortName or longName throws and aborts the whole list.
        equipmentTransfer.setId(json.optInt(KEY_ID));
        equipmentTransfer.setShortName(json.getString(KEY_SHORTNAME));
        equipmentTransfer.setLongName(json.getString(KEY_LONGNAME));

        equipmentTransfer.setJson(json);

        return equipmentTransfer;
    }

    /**
     * Order follows the list, and the list itself must not be null.
     */
    public static JSONArray getEquipmentsAsJson(List<EquipmentTransfer> equipments) {
        JSONArray jArrayEquipments = new JSONArray();

        for(EquipmentTransfer equipment : equipments) {
            jArrayEquipments.put(equipment.getJson());
        }

        return jArrayEquipments;
    }
}
