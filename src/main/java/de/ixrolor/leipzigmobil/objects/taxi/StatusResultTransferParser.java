package de.ixrolor.leipzigmobil.objects.taxi;

import de.ixrolor.leipzigmobil.server.taxi.TaxiPriceTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiVehicleTransfer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses order status replies into TaxiStatusResultTransfer objects, one per array element. Each
 * reply must carry a message id, an order state, a state message, an arrival text, a departure
 * time and a pickup time. Price and vehicle are read only when present. Any JSONException aborts
 * the whole list.
 */
public class StatusResultTransferParser {

    public static ArrayList<TaxiStatusResultTransfer> getTaxiSearchTransferList(JSONArray jsonArray) throws JSONException {
        ArrayList<TaxiStatusResultTransfer> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                TaxiStatusResultTransfer statusResultTransfer = getStatusResultTransfer(jsonArray.getJSONObject(i));
                list.add(statusResultTransfer);
            }
        }
        return list;
    }

    public static TaxiStatusResultTransfer getStatusResultTransfer(JSONObject json) throws JSONException {

        TaxiStatusResultTransfer taxiStatusResultTransfer = new TaxiStatusResultTransfer();
        // orderState is read as an int here, while AvailableTaxiTransfer keeps the order state as
        // a string.
        taxiStatusResultTransfer.setMessageId(json.getInt("messageId"));
        taxiStatusResultTransfer.setOrderState(json.getInt("orderState"));
        taxiStatusResultTransfer.setOrderStateMessage(json.getString("orderStateMessage"));
        taxiStatusResultTransfer.setArrivalMinutesText(json.getString("arrivalMinutesText"));
        taxiStatusResultTransfer.setDepartureTime(json.getString("departureTime"));

        // optJSONObject is null for a JSON null or a non-object value, so the price is skipped in
        // those cases.
        if (json.has("price") && json.optJSONObject("price")!= null) {
            JSONObject priceObject = json.getJSONObject("price");
            TaxiPriceTransfer taxiPriceTransfer = new TaxiPriceTransfer(priceObject);
            taxiStatusResultTransfer.setPrice(taxiPriceTransfer);
        }

        if (json.has("vehicle") && json.getJSONObject("vehicle")!= null) {
            JSONObject vehicleObject = json.getJSONObject("vehicle");

            // The vehicle id falls back to "-", and the coordinates fall back to 0.0.
            String vehicleId = "-";
            if ( (vehicleObject.has("vehicleId")))
                vehicleId = vehicleObject.getString("vehicleId");

            Double lon = 0.0;
            if ( (vehicleObject.has("xCoordinate") && !vehicleObject.isNull("xCoordinate")) )
                lon = vehicleObject.getDouble("xCoordinate");

            Double lat = 0.0;
            if (vehicleObject.has("yCoordinate") && !vehicleObject.isNull("yCoordinate") )
                lat = vehicleObject.getDouble("yCoordinate");

            // Longitude is passed before latitude, matching the history parser.
            TaxiVehicleTransfer vehicleTransfer = new TaxiVehicleTransfer(vehicleId, lon, lat);

            taxiStatusResultTransfer.setVehicle(vehicleTransfer);
        }
        // pickupTime is required and read last, so if it is missing, the whole reply fails after
        // everything else has been parsed.
        taxiStatusResultTransfer.setPickupTime(json.getString("pickupTime"));
        return taxiStatusResultTransfer;
    }

}
