/*
 * Turns JSON into AvailableCarTransfer objects, either one per array element or from a single
 * object. Dates are parsed with the shared formatter from LMConstantValues. Nested car and price
 * objects go to CarTransferParser and PriceTransferParser, and the source JSON is stored on each
 * result. The key constants are protected so that BookingResultTransferParser can reuse them.
 */
package de.ixrolor.leipzigmobil.objects.teilauto;

import de.ixrolor.leipzigmobil.ui.base.LMConstantValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailableCarTransferParser {

    protected static final String KEY_BEGIN = "begin";
    protected static final String KEY_END = "end";
    protected static final String KEY_CAR_TRANSFER = "carTransfer";
    protected static final String KEY_PRICE_TRANSFER = "priceTransfer";
    protected static final String KEY_IS_RUNNING = "running";
    protected static final String KEY_BOOKING_UID = "bookingUID";
    protected static final String KEY_TANK_PIN = "pin";


    /**
     * Keeps array order. The array must not be null, since its length is read directly, and any
     * element that is not an object makes getJSONObject throw.
     */
    public static ArrayList<AvailableCarTransfer> getAvailableCarTransfers(JSONArray jArray) throws JSONException {
        ArrayList<AvailableCarTransfer> availableCars = new ArrayList<>();

        for (int i = 0; i < jArray.length(); i++) {
            availableCars.add(getAvailableCarTransfer(jArray.getJSONObject(i)));
        }

        return availableCars;
    }

    public static AvailableCarTransfer getAvailableCarTransfer(JSONObject json) throws JSONException {
        AvailableCarTransfer availableCarTransfer = new AvailableCarTransfer();

        String begin = json.optString(KEY_BEGIN);
        String end = json.optString(KEY_END);

        // An empty or missing begin or end leaves that field null instead of passing an empty
        // string to the formatter, which would throw on it.
        if (begin != null && !begin.isEmpty())
        availableCarTransfer.setBegin(LMConstantValues.DATE_TIME_FORMATTER.parseDateTime(begin));
        if (end != null && !end.isEmpty())
        availableCarTransfer.setEnd(LMConstantValues.DATE_TIME_FORMATTER.parseDateTime(end));

        availableCarTransfer.setCarTransfer(CarTransferParser.getCarTransfer(json.optJSONObject(KEY_CAR_TRANSFER)));
        availableCarTransfer.setPriceTransfer(PriceTransferParser.getPriceTransfer(json.optJSONObject(KEY_PRICE_TRANSFER)));
        availableCarTransfer.setRunning(json.optBoolean(KEY_IS_RUNNING));
        // The booking id is read with optInt and widened into the long field; missing keys give 0,
        // false and empty strings.
        availableCarTransfer.setBookingUid(json.optInt(KEY_BOOKING_UID));
        availableCarTransfer.setTankPin(json.optString(KEY_TANK_PIN));

        availableCarTransfer.setJson(json);
        return availableCarTransfer;
    }
}
