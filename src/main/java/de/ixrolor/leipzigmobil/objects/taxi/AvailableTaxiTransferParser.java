/*
 * Turns the server's taxi order history JSON into AvailableTaxiTransfer objects.
 * getHistoryTransfers walks an array and passes each element to getHistoryTransfer. That method
 * reads the required keys with get* calls, which throw JSONException, and reads the nested
 * address, price and vehicle objects only when they are present and not JSON null.
 * getEquipmentsAsJson goes the other way and gathers each item's stored JSON into a new array. The
 * KEY_ constants are private, so subclasses cannot see them and declare their own.
 */
package de.ixrolor.leipzigmobil.objects.taxi;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.leipzigmobil.server.taxi.TaxiPriceTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiSearchAddressTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiVehicleTransfer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailableTaxiTransferParser {
    private static final String KEY_DEPARTURE_TIME = "departureTime";
    private static final String KEY_DEPARTURE_ADDRESS = "departureAddress";
    private static final String KEY_DESTINATION_ADDRESS = "destinationAddress";
    private static final String KEY_ORDER_ID = "orderId";
    private static final String KEY_SERVICE_ORDER_ID = "serviceOrderId";
    private static final String KEY_VEHICLE = "vehicle";
    private static final String KEY_ARRIVAL_MINUTES = "arrivalMinutes";
    private static final String KEY_ARRIVAL_MINUTES_TEXT = "arrivalMinutesText";
    private static final String KEY_PRICE = "price";
    private static final String KEY_ORDER_STATE = "orderState";
    private static final String KEY_ORDER_STATE_MESSAGE = "orderStateMessage";
    private static final String KEY_START_DATE = "startDate";
    private static final String KEY_TAXI_PARTNER = "taxiPartner";
    private static final String KEY_ORDER_DATE = "orderDate";
    private static final String KEY_ORDER_DATE_TEXT = "orderDateText";
    private static final String KEY_DEPARTURE_TEXT = "departureAddressText";
    private static final String KEY_DESTINATION_TEXT = "destinationAddressText";

    /**
     * A null array gives an empty list. An element that is not an object, or any element that
     * fails to parse, throws out of the loop, so the caller gets either every entry or none.
     */
    public static ArrayList<AvailableTaxiTransfer> getHistoryTransfers(JSONArray jsonArray) throws JSONException {
        ArrayList<AvailableTaxiTransfer> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                AvailableTaxiTransfer taxiSearchResultTransfer = getHistoryTransfer(jsonArray.getJSONObject(i));
                list.add(taxiSearchResultTransfer);
            }
        }
        return list;
    }

    public static AvailableTaxiTransfer getHistoryTransfer(JSONObject json) throws JSONException {

        AvailableTaxiTransfer taxiSearchResultTransfer = new AvailableTaxiTransfer();
        // orderId and serviceOrderId are required: getString throws when they are absent, before
        // any other field is read.
        taxiSearchResultTransfer.setOrderId(json.getString(KEY_ORDER_ID));
        taxiSearchResultTransfer.setServiceOrderId(json.getString(KEY_SERVICE_ORDER_ID));

        // Both checks are needed, because has() is also true for a key whose value is an explicit
        // JSON null.
        if (json.has(KEY_DEPARTURE_ADDRESS) && !json.isNull(KEY_DEPARTURE_ADDRESS)) {
            JSONObject taxiSearchAddressTransferObject = json.getJSONObject(KEY_DEPARTURE_ADDRESS);

            // A missing street name leaves the location name null rather than failing.
            String locationName = null;
            if ((taxiSearchAddressTransferObject.has("streetname") && !taxiSearchAddressTransferObject.isNull("streetname")))
                locationName = taxiSearchAddressTransferObject.getString("streetname");

            // Missing coordinates become 0.0. xCoordinate is taken as longitude and yCoordinate as
            // latitude; for example, x 12.37 and y 51.34 give lon 12.37 and lat 51.34.
            Double lon = 0.0;
            if ( (taxiSearchAddressTransferObject.has("xCoordinate") && !taxiSearchAddressTransferObject.isNull("xCoordinate")) )
                lon = taxiSearchAddressTransferObject.getDouble("xCoordinate");

            Double lat = 0.0;
            if (taxiSearchAddressTransferObject.has("yCoordinate") && !taxiSearchAddressTransferObject.isNull("yCoordinate") )
                lat = taxiSearchAddressTransferObject.getDouble("yCoordinate");

            // ConnectionPoint receives latitude before longitude. TaxiVehicleTransfer further down
            // takes the opposite order.
            TaxiSearchAddressTransfer taxiDepartureAddress = new TaxiSearchAddressTransfer(
                    new ConnectionPoint(locationName, lat, lon));

            taxiSearchResultTransfer.setDepartureAddress(taxiDepartureAddress);
        }

        // Same defaults as the departure block: null name and 0.0 coordinates when the keys are
        // missing.
        if (json.has(KEY_DESTINATION_ADDRESS) && !json.isNull(KEY_DESTINATION_ADDRESS)) {
            JSONObject taxiSearchAddressTransferObject = json.getJSONObject(KEY_DESTINATION_ADDRESS);

            String locationName = null;
            if ((taxiSearchAddressTransferObject.has("streetname") && !taxiSearchAddressTransferObject.isNull("streetname")))
                locationName = taxiSearchAddressTransferObject.getString("streetname");

            Double lon = 0.0;
            if ( (taxiSearchAddressTransferObject.has("xCoordinate") && !taxiSearchAddressTransferObject.isNull("xCoordinate")) )
                lon = taxiSearchAddressTransferObject.getDouble("xCoordinate");

            Double lat = 0.0;
            if (taxiSearchAddressTransferObject.has("yCoordinate") && !taxiSearchAddressTransferObject.isNull("yCoordinate") )
                lat = taxiSearchAddressTransferObject.getDouble("yCoordinate");

            TaxiSearchAddressTransfer taxiDestinationAddress = new TaxiSearchAddressTransfer(
                    new ConnectionPoint(locationName, lat, lon));
            taxiSearchResultTransfer.setDestinationAddress(taxiDestinationAddress);
        }

        // The price is optional. When the key is present, TaxiPriceTransfer reads the nested
        // object itself.
        if (json.has(KEY_PRICE) && !json.isNull(KEY_PRICE)) {
            JSONObject priceObject = json.getJSONObject(KEY_PRICE);
            TaxiPriceTransfer taxiPriceTransfer = new TaxiPriceTransfer(priceObject);
            taxiSearchResultTransfer.setPriceTransfer(taxiPriceTransfer);
        }

        if (json.has(KEY_VEHICLE) && !json.isNull(KEY_VEHICLE)) {
            JSONObject vehicleObject = json.getJSONObject(KEY_VEHICLE);

            // "-" stands in for the vehicle id when the key is absent.
            String vehicleId = "-";
            if ( (vehicleObject.has("vehicleId")))
                vehicleId = vehicleObject.getString("vehicleId");

            Double lon = 0.0;
            if ( (vehicleObject.has("xCoordinate") && !vehicleObject.isNull("xCoordinate")) )
                lon = vehicleObject.getDouble("xCoordinate");

            Double lat = 0.0;
            if (vehicleObject.has("yCoordinate") && !vehicleObject.isNull("yCoordinate") )
                lat = vehicleObject.getDouble("yCoordinate");

            // Longitude comes before latitude here, unlike the ConnectionPoint calls above.
            TaxiVehicleTransfer vehicleTransfer = new TaxiVehicleTransfer(vehicleId, lon, lat);

            // Stored as vehicleTransfer, so getVehicle() on the result stays null.
            taxiSearchResultTransfer.setVehicleTransfer(vehicleTransfer);
        }

        // optInt makes a missing arrivalMinutes 0 instead of an error. startDate below is handled
        // the same way.
        taxiSearchResultTransfer.setArrivalMinutes(json.optInt(KEY_ARRIVAL_MINUTES));
        // All of these getString calls are required keys, and any one missing throws
        // JSONException.
        taxiSearchResultTransfer.setArrivalMinutesText(json.getString(KEY_ARRIVAL_MINUTES_TEXT));
        taxiSearchResultTransfer.setOrderState(json.getString(KEY_ORDER_STATE));
        taxiSearchResultTransfer.setOrderStateMessage(json.getString(KEY_ORDER_STATE_MESSAGE));
        taxiSearchResultTransfer.setStartDate(json.optInt(KEY_START_DATE));
        taxiSearchResultTransfer.setDepartureTime(json.getString(KEY_DEPARTURE_TIME));
        taxiSearchResultTransfer.setTaxiPartner(json.getString(KEY_TAXI_PARTNER));
        taxiSearchResultTransfer.setOrderDateText(json.getString(KEY_ORDER_DATE_TEXT));
        taxiSearchResultTransfer.setDepartureAddressText(json.getString(KEY_DEPARTURE_TEXT));
        // Only the destination text is optional. When it is absent, getDestinationAddressText()
        // returns null.
        if(json.has(KEY_DESTINATION_TEXT))
            taxiSearchResultTransfer.setDestinationAddressText(json.getString(KEY_DESTINATION_TEXT));

        // Keeps the source object so that it can be serialised again unchanged.
        taxiSearchResultTransfer.setJson(json);

        return taxiSearchResultTransfer;
    }
    /**
     * Keeps the list order and puts each item's stored JSON as it is. The list itself must not be
     * null, because the for-each loop dereferences it.
     */
    public static JSONArray getEquipmentsAsJson(List<TaxiHistoryResultTransfer> equipments) {
        JSONArray jArrayHistories = new JSONArray();
        for (TaxiHistoryResultTransfer equipment : equipments) {
            jArrayHistories.put(equipment.getJson());
        }
        return jArrayHistories;
    }

}
