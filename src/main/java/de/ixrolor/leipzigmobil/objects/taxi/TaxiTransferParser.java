/*
 * Parses taxi vehicle JSON into CarTransfer objects, the same type used for car sharing vehicles.
 * getTaxiTransfers maps each array element through getTaxiTransfer. That method copies the vehicle
 * ids, plate and name, then keeps the raw object for later use.
 */
package de.ixrolor.leipzigmobil.objects.taxi;

import de.ixrolor.leipzigmobil.objects.teilauto.CarTransfer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxiTransferParser {
    // keys
    private static final String KEY_VEHICLE_UID = "vehicleUID";
    private static final String KEY_VEHICLE_POOL_UID = "vehiclePoolUID";
    private static final String KEY_LICENSEPLATE = "licensePlate";
    private static final String KEY_NAME ="name";
    private static final String KEY_STATION ="station";
    private static final String KEY_EQUIPMENTS ="equipments";
    private static final String KEY_ADDITIONALINFO ="additionalInfo";

    /**
     * The array must be non-null. Each element must be a JSON object, since getJSONObject throws
     * JSONException otherwise.
     */
    public static ArrayList<CarTransfer> getTaxiTransfers(JSONArray jsonArray) throws JSONException {
        ArrayList<CarTransfer> transfers = new ArrayList<CarTransfer>();

        for(int i = 0; i < jsonArray.length(); i++) {
            transfers.add(getTaxiTransfer(jsonArray.getJSONObject(i)));
        }

        return transfers;
    }

    public static CarTransfer getTaxiTransfer(JSONObject json) throws JSONException {
        CarTransfer taxiTransfer = new CarTransfer();
        // A null object yields a CarTransfer with default values rather than an error.
        if (json != null) {
            // optInt gives 0 when the key is missing or not numeric, so a vehicle without ids is
            // still accepted.
            taxiTransfer.setVehicleUID(json.optInt(KEY_VEHICLE_UID));
            taxiTransfer.setVehiclePoolUID(json.optInt(KEY_VEHICLE_POOL_UID));
            // optString lets a missing plate or name pass without an exception.
            taxiTransfer.setLicensePlate(json.optString(KEY_LICENSEPLATE));
            taxiTransfer.setName(json.optString(KEY_NAME));
            // Keeps the whole source object, including keys not copied into fields above.
            taxiTransfer.setJson(json);
        }
        return taxiTransfer;
    }
}
