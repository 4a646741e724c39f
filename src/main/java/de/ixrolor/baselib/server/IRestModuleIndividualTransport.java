/*
 * Groups taxi, nextBike and teilAuto requests into one module interface. The nextBike methods
 * repeat the bike sharing interface's signatures and add break and open calls. The teilAuto
 * methods repeat the carsharing ones except for login, which this interface lacks.
 */
package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

import org.json.JSONObject;

public interface IRestModuleIndividualTransport {
	/**
	 * Status, search, stand info, booking, cancelling and message requests take a JSON body, while
	 * partner, features and history take no arguments.
	 */
	ServerRequest taxiStatus(JSONObject taxiRequestObject);
	ServerRequest taxiPartner();
	ServerRequest taxiFeatures();
	ServerRequest taxiSearch(JSONObject taxiRequestObject);
	ServerRequest taxiStandInfo(JSONObject standInfoRequestObject);
	ServerRequest taxiBook(JSONObject taxiBookRequestObject);
	ServerRequest taxiCancelBooking(JSONObject taxiBookRequestObject);
	ServerRequest taxiHistory();
	ServerRequest taxiMessage(JSONObject taxiRequestObject);
	
	/**
	 * Break and open take the booking id, book-by-bike takes the bike id; returning a bike takes a
	 * JSON body.
	 */
	ServerRequest nextBikeGetCurrentRentals();
	ServerRequest nextBikeBookWithBike(String bikeId);
	ServerRequest nextBikeBookWithStation(String stationId);
	ServerRequest nextBikeReturnBike(JSONObject returnRequestObject);
	ServerRequest nextBikeStartBreak(String bookingId);
	ServerRequest nextBikeStopBreak(String bookingId);
	ServerRequest nextBikeOpen(String bookingId);
	
	ServerRequest teilAutoData();
	ServerRequest teilAutoSearch(JSONObject requestBody);
	ServerRequest teilAutoBookings();
	ServerRequest teilAutoBook(JSONObject requestBody);
	ServerRequest teilAutoChangeBooking(JSONObject requestBody, long bookingId);
	ServerRequest teilAutoCancelBooking(JSONObject requestBody);
}
