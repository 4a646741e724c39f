package de.ixrolor.leipzigmobil.objects.taxi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts equipment catalogue entries between JSON and TaxiEquipmentTransfer.
 * getEquipmentTransfers parses each element and keeps the raw object on it. getEquipmentsAsJson
 * later rebuilds an array from those stored objects.
 */
public class TaxiEquipmentTransferParser {

    private static final String KEY_ID = "id";
    private static final String KEY_LONGNAME = "longName";
    private static final String KEY_SHORTNAME = "shortName";

    /**
     * A null array gives an empty list. A bad element throws and drops the whole result.
     */
    public static List<TaxiEquipmentTransfer> getEquipmentTransfers(JSONArray jsonArray) throws JSONException {
        List<TaxiEquipmentTransfer> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                TaxiEquipmentTransfer taxiEquipmentTransfer = getEquipmentTransfer(jsonArray.getJSONObject(i));
                  list.add(taxiEquipmentTransfer);
            }
        }
        return list;
    }

    private static TaxiEquipmentTransfer getEquipmentTransfer(JSONObject json) throws JSONException {

        TaxiEquipmentTransfer taxiEquipmentTransfer = new TaxiEquipmentTransfer();
        // The id is optional and becomes an empty string when absent, while both names are
        // required.
        taxiEquipmentTransfer.setId(json.optString(KEY_ID));
        taxiEquipmentTransfer.setShortName(json.getString(KEY_SHORTNAME));
        taxiEquipmentTransfer.setLongName(json.getString(KEY_LONGNAME));

        taxiEquipmentTransfer.setJson(json);

        return taxiEquipmentTransfer;
    }


    /**
     * The output preserves the input order. Items carry the JSON they were parsed from, not their
     * current field values.
     */
    public static JSONArray getEquipmentsAsJson(List<TaxiEquipmentTransfer> equipments) {
        JSONArray jArrayEquipments = new JSONArray();
        for (TaxiEquipmentTransfer equipment : equipments) {
            jArrayEquipments.put(equipment.getJson());
        }
        return jArrayEquipments;
    }


}
