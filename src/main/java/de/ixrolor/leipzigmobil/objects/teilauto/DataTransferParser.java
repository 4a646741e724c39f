/*
 * Reads the carClasses and equipments arrays of one JSON object into a DataTransfer. It uses the
 * strict getJSONArray, so if either key is missing a JSONException is thrown.
 */
package de.ixrolor.leipzigmobil.objects.teilauto;

import org.json.JSONException;
import org.json.JSONObject;

public class DataTransferParser {

    private static final String KEY_CARCLASSES = "carClasses";
    private static final String KEY_EQUIPMENTS = "equipments";

    public static DataTransfer getDataTransfer(JSONObject json) throws JSONException {
        DataTransfer dataTransfer = new DataTransfer();

        dataTransfer.setCarClasses(CarClassTransferParser.getCarClassTransfers(json.getJSONArray(KEY_CARCLASSES)));
        dataTransfer.setEquipments(EquipmentTransferParser.getEquipmentTransfers(json.getJSONArray(KEY_EQUIPMENTS)));

        return dataTransfer;
    }

}
