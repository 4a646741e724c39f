/*
 * Converts between JSON arrays and lists of CarClassTransfer in both directions. Parsing reads id
 * and name strictly, and serialising puts back the JSON object stored on each class.
 */
package de.ixrolor.leipzigmobil.objects.teilauto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarClassTransferParser {
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";

    public static List<CarClassTransfer> getCarClassTransfers(JSONArray jArray) throws JSONException {
        List<CarClassTransfer> carTransfers = new ArrayList<>();

        for (int i = 0; i < jArray.length(); i++) {
            carTransfers.add(getCarClassTransfer(jArray.getJSONObject(i)));
        }

        return carTransfers;
    }

    /**
     * Uses the strict getters, so a missing or mistyped id or name throws JSONException and aborts
     * the whole list.
     */
    private static CarClassTransfer getCarClassTransfer(JSONObject json) throws JSONException{
        CarClassTransfer carClassTransfer = new CarClassTransfer();

        carClassTransfer.setId(json.getInt(KEY_ID));
        carClassTransfer.setName(json.getString(KEY_NAME));

        carClassTransfer.setJson(json);
        return carClassTransfer;
    }

    /**
     * Puts each class's stored JSON object into a new array in list order; the list must not be
     * null.
     */
    public static JSONArray getCarClassesAsJson(List<CarClassTransfer> carClasses) {
        JSONArray jArrayCarClasses = new JSONArray();

        for (CarClassTransfer carClass : carClasses) {
            jArrayCarClasses.put(carClass.getJson());
        }

        return jArrayCarClasses;
    }
}
