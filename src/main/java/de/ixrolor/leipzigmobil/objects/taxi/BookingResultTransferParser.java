/*
 * Parses booking replies into BookingResultTransfer objects, one per array element. Each reply is
 * read either as a failure or as a success with message id, order ids and an optional price, never
 * both. A JSONException from any element aborts the whole list.
 */
package de.ixrolor.leipzigmobil.objects.taxi;

import de.ixrolor.leipzigmobil.server.taxi.TaxiFailureTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiPriceTransfer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingResultTransferParser extends AvailableTaxiTransferParser{

	private static final String KEY_MESSAGE_ID = "messageId";
	private static final String KEY_ORDER_ID = "orderId";
	private static final String KEY_SERVICE_ORDER_ID = "serviceOrderId";

	/**
	 * Null or empty input gives an empty list.
	 */
	public static ArrayList<BookingResultTransfer> getTaxiSearchTransferList(JSONArray jsonArray) throws JSONException {
		ArrayList<BookingResultTransfer> list = new ArrayList<>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				BookingResultTransfer bookResultTransfer = getBookResultTransfer(jsonArray.getJSONObject(i));
				list.add(bookResultTransfer);
			}
		}
		return list;
	}

	public static BookingResultTransfer getBookResultTransfer(JSONObject json) throws JSONException {

		BookingResultTransfer bookingResultTransfer = new BookingResultTransfer();

		// optJSONObject returns null unless the value is a real object, so a JSON null failure
		// counts as success. On failure, none of the other keys are read, and messageId and the
		// ids keep their defaults.
		if (json.has("failure") && json.optJSONObject("failure")!= null) {
			JSONObject failureObject = json.getJSONObject("failure");
			TaxiFailureTransfer taxiFailureTransfer = new TaxiFailureTransfer(failureObject);
			bookingResultTransfer.setFailure(taxiFailureTransfer);
		} else {
			if (json.has("price") && json.optJSONObject("price")!= null) {
				JSONObject priceObject = json.getJSONObject("price");
				TaxiPriceTransfer taxiPriceTransfer = new TaxiPriceTransfer(priceObject);
				bookingResultTransfer.setPriceTransfer(taxiPriceTransfer);
			}
			// On success, messageId, orderId and serviceOrderId are required and throw
			// JSONException if absent.
			bookingResultTransfer.setMessageId(json.getInt(KEY_MESSAGE_ID));
			bookingResultTransfer.setOrderId(json.getString(KEY_ORDER_ID));
			bookingResultTransfer.setServiceOrderId(json.getString(KEY_SERVICE_ORDER_ID));
		}
		return bookingResultTransfer;
	}

}
