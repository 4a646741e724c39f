package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

import org.json.JSONObject;

/**
 * Groups taxi, bike and car calls under one module; request bodies are passed as JSONObject.
 */
public interface IRestModuleIndividualTransport {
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
	 * Break, open and book-by-bike take the wheel lock id; returning a bike takes a JSON body.
	 */
	ServerRequest nextBikeGetCurrentRentals();
	ServerRequest nextBikeBookWithBike(String wheelLockId);
	ServerRequest nextBikeBookWithStation(String stationId);
	ServerRequest nextBikeReturnBike(JSONObject returnRequestObject);
	ServerRequest nextBikeStartBreak(String wheelLockId);
	ServerRequest nextBikeStopBreak(String wheelLockId);
	ServerRequest nextBikeOpen(String wheelLockId);
	
	/**
	 * These mirror IRestModuleCarsharing, but with no login call.
	 */
	ServerRequest teilAutoData();
	ServerRequest teilAutoSearch(JSONObject taxiRequestObject);
	ServerRequest teilAutoBookings();
	ServerRequest teilAutoBook(JSONObject taxiBookRequestObject);
	ServerRequest teilAutoChangeBooking(JSONObject taxiBookRequestObject, long bookingId);
	ServerRequest teilAutoCancelBooking(JSONObject taxiBookRequestObject);
}
