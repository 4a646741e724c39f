/*
 * Sends a car reservation to the server from a background task. doInBackground takes the chosen
 * car's JSON, adds whether the booking text shows on the invoice and the text itself, and posts it
 * through the shared REST client. A successful response is parsed into booking. The request is
 * kept in serverRequest; booking stays null when the request fails or the response cannot be
 * parsed.
 */
package de.ixrolor.leipzigmobil.server.teilauto;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.objects.teilauto.AvailableCarTransfer;
import de.ixrolor.leipzigmobil.objects.teilauto.BookingResultTransfer;
import de.ixrolor.leipzigmobil.objects.teilauto.BookingResultTransferParser;
import de.ixrolor.leipzigmobil.ui.base.LMServerTask;
import de.tormetra.tafdroid.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LeipzigMobil
 * send reservation to server
 */
public class TeilAutoBookingTask extends LMServerTask {

    private static final String KEY_BOOKING_TEXT_SHOW = "showBookingTextInInvoice";
    private static final String KEY_BOOKING_TEXT = "bookingText";


    /**
     * Null until a successful response parses; subclasses read it after the background work ends.
     */
    protected BookingResultTransfer booking;

    private AvailableCarTransfer availableCar;

    private boolean bookingTextBoolean;
    private String bookingText;

    public TeilAutoBookingTask(Activity activity, AvailableCarTransfer availableCar, boolean bookingTextBoolean,
                               String bookingText) {
        super(activity);
        this.availableCar = availableCar;
        this.bookingTextBoolean = bookingTextBoolean;
        this.bookingText = bookingText;
    }

    /**
     * put params together
     */
    @Override
    protected Void doInBackground(Void... params) {
        JSONObject json = availableCar.getJson();
        try {
            // A JSONException from either put is only printed, so the request below is still sent,
            // possibly without the text fields.
            json.put(KEY_BOOKING_TEXT_SHOW, bookingTextBoolean);
            json.put(KEY_BOOKING_TEXT, bookingText);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The outcome, success or not, is stored in serverRequest, and only a successful one is
        // parsed.
        serverRequest = BaseApp.getInstance().rest().individualTransport().teilAutoBook(json);

        if (serverRequest.isSuccesfullRequest()) {
            try {
                booking = BookingResultTransferParser.getBookingResultTransfer(JSONUtil.stringToJSONObject(serverRequest
                        .getResponse()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
