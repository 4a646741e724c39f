/*
 * Plain data holder with no Android behaviour. It keeps one taxi entry's departure time, departure
 * and destination addresses, order id, vehicle, minutes until arrival, price and raw JSON, each
 * behind a getter and a setter. clone copies every field except the JSON into a new instance.
 */
package de.ixrolor.leipzigmobil.taxi.search;

import de.ixrolor.leipzigmobil.server.taxi.TaxiPriceTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiSearchAddressTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiVehicleTransfer;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class TaxiHistoryItemFragment {



    /**
     * Joda DateTime is immutable, so clone can share this reference without the copies affecting
     * each other.
     */
    private DateTime departureTime;
    private TaxiSearchAddressTransfer departureAddress;
    private TaxiSearchAddressTransfer destinationAddress;

    private String orderId;
    private TaxiVehicleTransfer vehicle;
    /**
     * Stays 0 until setArrivalMinutes is called.
     */
    private int arrivalMinutes;
    private TaxiPriceTransfer priceTransfer;

    /**
     * Raw server JSON for the entry; clone does not copy it, so a clone's getJson returns null.
     */
    private JSONObject json;

    public DateTime getDepartureTime() {
        return departureTime;
    }
    public void setDepartureTime(DateTime departureTime) {
        this.departureTime = departureTime;
    }
    public TaxiSearchAddressTransfer getDepartureAddress() {
        return departureAddress;
    }
    public void setDepartureAddress(TaxiSearchAddressTransfer departureAddress) {
        this.departureAddress = departureAddress;
    }
    public TaxiSearchAddressTransfer getDestinationAddress() {
        return destinationAddress;
    }
    public void setDestinationAddress(TaxiSearchAddressTransfer destinationAddress) {
        this.destinationAddress = destinationAddress;
    }
    public String getOrderId() {
        return orderId;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public TaxiVehicleTransfer getVehicle() {
        return vehicle;
    }
    public void setVehicle(TaxiVehicleTransfer vehicle) {
        this.vehicle = vehicle;
    }
    public int getArrivalMinutes() {
        return arrivalMinutes;
    }
    public void setArrivalMinutes(int arrivalMinutes) {
        this.arrivalMinutes = arrivalMinutes;
    }

    public TaxiPriceTransfer getPriceTransfer() {
        return priceTransfer;
    }

    public void setPriceTransfer(TaxiPriceTransfer priceTransfer) {
        this.priceTransfer = priceTransfer;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * A shallow copy built with the constructor rather than Object.clone. Address, vehicle and
     * price objects are shared with the original, so changing one of them through the clone also
     * changes the original's.
     */
    public TaxiHistoryItemFragment clone() {
        TaxiHistoryItemFragment cloned = new TaxiHistoryItemFragment();
        cloned.departureTime = getDepartureTime();
        cloned.departureAddress = getDepartureAddress();
        cloned.destinationAddress = getDestinationAddress();
        cloned.orderId = getOrderId();
        cloned.vehicle = getVehicle();
        cloned.arrivalMinutes = getArrivalMinutes();
        cloned.priceTransfer = getPriceTransfer();
        return cloned;
    }



}
