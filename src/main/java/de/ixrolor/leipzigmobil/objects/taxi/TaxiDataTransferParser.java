package de.ixrolor.leipzigmobil.objects.taxi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a response's catalogEntries array into a DataTransfer through TaxiEquipmentTransferParser.
 * A missing or non-array catalogEntries throws JSONException.
 */
public class TaxiDataTransferParser {

    private static final String KEY_EQUIPMENTS = "catalogEntries";

    public static DataTransfer getDataTransfer(JSONObject json) throws JSONException {

        DataTransfer dataTransfer = new DataTransfer();
        dataTransfer.setEquipments(TaxiEquipmentTransferParser.getEquipmentTransfers(json.getJSONArray(KEY_EQUIPMENTS)));

        return dataTransfer;
    }


}
