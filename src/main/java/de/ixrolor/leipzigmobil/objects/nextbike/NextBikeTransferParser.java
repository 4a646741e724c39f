/*
 * Converts between org.json objects and NextBikeTransfer. Incoming JSON is bound field by field
 * with Gson, and the two dates are then parsed with the shared formatter. createRequestBody goes
 * the other way and writes only the values that are set. Both directions use the same
 * DATE_TIME_FORMATTER, so a date read by getNextBikeTransfer is written back in the same format.
 */
package de.ixrolor.leipzigmobil.objects.nextbike;

import com.google.gson.Gson;

import de.ixrolor.leipzigmobil.ui.base.LMConstantValues;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NextBikeTransferParser {

    private static final String KEY_BOOKING_ID = "bookingID";
    private static final String KEY_CODE = "code";
    private static final String KEY_BIKE_ID = "bikeID";
    private static final String KEY_PRICE = "price";
    private static final String KEY_PRICE_SERVICE = "priceService";
    private static final String KEY_START_PLACE_ID = "startPlace";
    private static final String KEY_START_DATE = "startDate";
    private static final String KEY_END_PLACE_ID = "endPlace";
    private static final String KEY_END_DATE = "endDate";


    /**
     * Keeps the array order. An element that is not a JSON object makes getJSONObject throw
     * JSONException, which aborts the whole list.
     */
    public static List<NextBikeTransfer> getNextBikeTransfers(JSONArray jArray) throws JSONException {

        List<NextBikeTransfer> transfers = new ArrayList<>();

        for (int i = 0; i < jArray.length(); i++) {
            transfers.add(getNextBikeTransfer(jArray.getJSONObject(i)));
        }

        return transfers;
    }

    public static NextBikeTransfer getNextBikeTransfer(JSONObject json) {

        // Gson reads from text, so the org.json object is first serialised and then parsed again.
        String jsonString = json.toString();

        NextBikeTransfer transfer = new Gson().fromJson(jsonString, NextBikeTransfer.class);
        // optString gives an empty string for a missing key, so an absent date leaves its field
        // null. A string the formatter cannot parse makes parseDateTime throw.
        String startDateString = json.optString(KEY_START_DATE);
        if (StringUtils.isNotEmpty(startDateString)) {
            transfer.setStartDate(LMConstantValues.DATE_TIME_FORMATTER.parseDateTime(startDateString));
        }
        String endDateString = json.optString(KEY_END_DATE);
        if (StringUtils.isNotEmpty(endDateString)) {
            transfer.setEndDate(LMConstantValues.DATE_TIME_FORMATTER.parseDateTime(endDateString));
        }


        return transfer;
    }

    public static JSONObject createRequestBody(NextBikeTransfer transfer) {

        JSONObject json = new JSONObject();

        try {
            if (transfer.getBikeID() != null)
                json.put(KEY_BIKE_ID, transfer.getBikeID());
            if (transfer.getBookingId() != Integer.MIN_VALUE)
                json.put(KEY_BOOKING_ID, transfer.getBookingId());
            if (StringUtils.isNotEmpty(transfer.getStartPlace()))
                json.put(KEY_START_PLACE_ID, transfer.getStartPlace());
            if (StringUtils.isNotEmpty(transfer.getEndPlace()))
                json.put(KEY_END_PLACE_ID, transfer.getEndPlace());
            // The end place name is sent as placeName only together with the latitude. The
            // longitude is checked on its own, so one coordinate can be written without the other.
            if (transfer.getLatitude() != null) {
                json.put("latitude", transfer.getLatitude());
                json.put("placeName", transfer.getEndPlaceName());
            }
            if (transfer.getLongitude() != null)
                json.put("longitude", transfer.getLongitude());
            if (transfer.getCode() != null)
                json.put(KEY_CODE, transfer.getCode());
            if (transfer.getPrice() != null)
                json.put(KEY_PRICE, transfer.getPrice());
            if (transfer.getPriceService() != null)
                json.put(KEY_PRICE_SERVICE, transfer.getPriceService());
            if (transfer.getStartDate() != null)
                json.put(KEY_START_DATE, transfer.getStartDate().toString(LMConstantValues.DATE_TIME_FORMATTER));
            if (transfer.getEndDate() != null)
                json.put(KEY_END_DATE, transfer.getEndDate().toString(LMConstantValues.DATE_TIME_FORMATTER));
        } catch (JSONException e) {
            // A failing put is only printed, and the keys added before it stay in the returned
            // object.
            e.printStackTrace();
        }

        return json;
    }
}
