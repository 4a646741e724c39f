/*
 * Holds the status of a taxi order, as plain fields behind getters and setters with no validation.
 * The fields cover the order state code and its message, arrival text, service phone, price, the
 * assigned vehicle as both an object and an id, and the pickup and departure times as strings.
 * Nothing in this class fills the fields. Callers populate them field by field.
 */
package de.ixrolor.leipzigmobil.objects.taxi;

import de.ixrolor.leipzigmobil.server.taxi.TaxiPriceTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiVehicleTransfer;

public class TaxiStatusResultTransfer {

    /**
     * Plain int, left at 0 when never set.
     */
    private int messageId;
    /**
     * Numeric state code, paired with the human-readable orderStateMessage below.
     */
    private int orderState;
    private String orderStateMessage;
    /**
     * Stored as text, whereas TaxiSearchResult keeps its arrival minutes as an int.
     */
    private String arrivalMinutesText;
    private String servicePhone;
    private TaxiPriceTransfer price;

    /**
     * Exposed through getVehicle and setVehicle, not through the field name.
     */
    private TaxiVehicleTransfer vehicleTransfer;
    /**
     * Kept separately from the vehicle object, so the two can disagree if set independently.
     */
    private String vehicleId;
    private String pickupTime;
    /**
     * A String here, while TaxiSearchResult declares departureTime as a DateTime.
     */
    private String departureTime;

    public int getMessageId() {
        return messageId;
    }
    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public String getOrderStateMessage() {
        return orderStateMessage;
    }

    public void setOrderStateMessage(String orderStateMessage) {
        this.orderStateMessage = orderStateMessage;
    }

    public String getArrivalMinutesText() {
        return arrivalMinutesText;
    }

    public void setArrivalMinutesText(String arrivalMinutesText) {
        this.arrivalMinutesText = arrivalMinutesText;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }

    public TaxiPriceTransfer getPrice() {
        return price;
    }

    /**
     * Unlike TaxiSearchResult.setPrice, passing null does clear the stored price.
     */
    public void setPrice(TaxiPriceTransfer price) {
        this.price = price;
    }

    public TaxiVehicleTransfer getVehicle() {
        return vehicleTransfer;
    }

    public void setVehicle(TaxiVehicleTransfer vehicle) {
        this.vehicleTransfer = vehicle;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }
}
