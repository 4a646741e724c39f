/*
 * Maps an optional JSON object onto an AdditionalInfoTransfer, reading seats, doors, colour, fuel
 * type and charge level with the lenient opt accessors.
 */
package de.ixrolor.leipzigmobil.objects.teilauto;

import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalInfoTransferParser {


    private static final String KEY_COLOUR = "colour";
    private static final String KEY_DOORS = "doors";
    private static final String KEY_FUELTYPE = "fuelType";
    private static final String KEY_CHARGELEVEL = "chargeLevel";
    private static final String KEY_SEATS = "seats";

    public static AdditionalInfoTransfer getAdditionalInfo(JSONObject json) throws JSONException{
        AdditionalInfoTransfer additionalTransfer = new AdditionalInfoTransfer();

        // A null object yields an empty transfer rather than null, so callers such as
        // CarTransferParser can dereference the result directly; absent numeric keys become 0 and
        // absent strings the empty string.
        if (json != null) {
            additionalTransfer.setSeats(json.optInt(KEY_SEATS));
            additionalTransfer.setDoors(json.optInt(KEY_DOORS));
            additionalTransfer.setColour(json.optString(KEY_COLOUR));
            additionalTransfer.setFuelType(json.optString(KEY_FUELTYPE));
            additionalTransfer.setChargeLevel(json.optString(KEY_CHARGELEVEL));
        }

        return additionalTransfer;
    }

}
