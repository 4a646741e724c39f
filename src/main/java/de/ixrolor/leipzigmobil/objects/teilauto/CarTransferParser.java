/*
 * Builds CarTransfer objects from JSON, either one per array element or from a single object that
 * may be null. Equipment, additional info and station parsing are delegated to their own parsers.
 * Each of these also accepts a missing nested value.
 */
package de.ixrolor.leipzigmobil.objects.teilauto;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarTransferParser {


    private static final String KEY_EQUIPMENTS = "equipments";
    private static final String KEY_NAME = "name";
    private static final String KEY_LICENSEPLATE = "licensePlate";
    private static final String KEY_VEHICLE_UID = "vehicleUID";
    private static final String KEY_VEHICLE_POOL_UID = "vehiclePoolUID";
    private static final String KEY_ADDITIONALINFO = "additionalInfo";
    private static final String KEY_STATION = "station";

    /**
     * The array must be non-null and contain only objects; each element goes through
     * getCarTransfer in order.
     */
    public static ArrayList<CarTransfer> getCarTransfers(JSONArray jArray) throws JSONException {
        ArrayList<CarTransfer> availableCars = new ArrayList<>();

        for (int i = 0; i < jArray.length(); i++) {
            availableCars.add(getCarTransfer(jArray.getJSONObject(i)));
        }

        return availableCars;
    }

    public static CarTransfer getCarTransfer(JSONObject json) throws JSONException {
        CarTransfer carTransfer = new CarTransfer();

        // A null object gives a CarTransfer with every field at its default instead of null. This
        // lets AvailableCarTransferParser pass optJSONObject results straight in.
        if (json != null) {
            carTransfer.setEquipments(EquipmentTransferParser.getEquipmentTransfers(json.optJSONArray(KEY_EQUIPMENTS)));
            carTransfer.setVehicleUID(json.optInt(KEY_VEHICLE_UID));
            carTransfer.setVehiclePoolUID(json.optInt(KEY_VEHICLE_POOL_UID));
            carTransfer.setLicensePlate(json.optString(KEY_LICENSEPLATE));
            carTransfer.setName(json.optString(KEY_NAME));
            carTransfer.setAdditionalInfo(AdditionalInfoTransferParser.getAdditionalInfo(json.optJSONObject(KEY_ADDITIONALINFO)));
            carTransfer.setStation(StationTransferParser.getStationTransfer(json.optJSONObject(KEY_STATION)));

            // Stored only in the non-null branch, so getJson on a car built from null returns
            // null.
            carTransfer.setJson(json);
        }

        return carTransfer;
    }
}
