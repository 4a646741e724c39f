/*
 * Builds a BookingResultTransfer from one JSON object. It reuses the inherited keys for begin, end
 * and the car, and adds the booking id read as a string.
 */
package de.ixrolor.leipzigmobil.objects.teilauto;

import de.ixrolor.leipzigmobil.ui.base.LMConstantValues;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingResultTransferParser extends AvailableCarTransferParser {

    private static final String KEY_BOOKING_UID = "bookingUID";

    public static BookingResultTransfer getBookingResultTransfer(JSONObject json) throws JSONException{
        BookingResultTransfer bookingResultTransfer = new BookingResultTransfer();

        // Only the string booking id, dates, car and JSON are filled here; price, running flag,
        // numeric bookingUid and tank pin keep their defaults.
        bookingResultTransfer.setBookingUID(json.optString(KEY_BOOKING_UID));

        String begin = json.optString(KEY_BEGIN);
        String end = json.optString(KEY_END);

        if (begin != null && !begin.isEmpty())
            bookingResultTransfer.setBegin(LMConstantValues.DATE_TIME_FORMATTER.parseDateTime(begin));
        if (end != null && !end.isEmpty())
            bookingResultTransfer.setEnd(LMConstantValues.DATE_TIME_FORMATTER.parseDateTime(end));

        bookingResultTransfer.setCarTransfer(CarTransferParser.getCarTransfer(json.optJSONObject(KEY_CAR_TRANSFER)));

        bookingResultTransfer.setJson(json);

        return bookingResultTransfer;
    }
}
