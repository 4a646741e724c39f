/*
 * Changes an existing booking. doInBackground takes the car's JSON and adds the booking text plus
 * the begin and end times, formatted with the shared date-time formatter. It then sends this body
 * together with the booking's uid to the server. Unlike the sibling tasks it parses no response;
 * only serverRequest is assigned.
 */
package de.ixrolor.leipzigmobil.server.teilauto;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.objects.teilauto.AvailableCarTransfer;
import de.ixrolor.leipzigmobil.ui.base.LMConstantValues;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LeipzigMobil
 * Server request for changing booking
 */
public class TeilAutoChangeBookingTask extends LMServerTask {

    private static final String KEY_BOOKING_TEXT = "bookingText";
    private static final String KEY_START = "begin";
    private static final String KEY_END = "end";


    private AvailableCarTransfer availableCar;
    private String bookingText;

    public TeilAutoChangeBookingTask(Activity activity, AvailableCarTransfer availableCarTransfer, String bookingText) {
        super(activity);
        this.availableCar = availableCarTransfer;
        this.bookingText = bookingText;

    }


    @Override
    protected Void doInBackground(Void... params) {
        JSONObject json = availableCar.getJson();

        try {
            // The three puts share one try, so if one throws, the later keys are not added, yet
            // the request below is still sent.
            json.put(KEY_BOOKING_TEXT, bookingText);

            // Times go out as formatted strings under begin and end, in the same format the search
            // task uses for start and end.
            json.put(KEY_START, availableCar.getBegin().toString(LMConstantValues.DATE_TIME_FORMATTER));
            json.put(KEY_END, availableCar.getEnd().toString(LMConstantValues.DATE_TIME_FORMATTER));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The booking uid is passed as a separate argument alongside the body rather than inside
        // it.
        serverRequest = BaseApp.getInstance().rest().individualTransport().teilAutoChangeBooking(json, availableCar.getBookingUid());

        return null;
    }
}
