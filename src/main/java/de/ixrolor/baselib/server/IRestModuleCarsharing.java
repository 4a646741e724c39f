/*
 * Declares the teilAuto requests: log in, fetch data, search, list bookings, and book, change or
 * cancel a booking. Search, book, change and cancel take a JSON body, and change also takes the
 * booking id.
 */
package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

import org.json.JSONObject;

public interface IRestModuleCarsharing {
	ServerRequest teilAutoLogin(String login, String password);
	ServerRequest teilAutoData();
	ServerRequest teilAutoSearch(JSONObject searchRequestObject);
	ServerRequest teilAutoBookings();
	ServerRequest teilAutoBook(JSONObject bookRequestObject);
	ServerRequest teilAutoChangeBooking(JSONObject changeBookingRequestObject, long bookingId);
	ServerRequest teilAutoCancelBooking(JSONObject cancelBookingRequestObject);
}
