/*
 * Holds one taxi order as read from a server JSON record: pickup and drop-off addresses as objects
 * and as display text, order ids, the assigned vehicle, arrival estimate, price, order state,
 * partner and dates, plus the raw JSON it came from.
 * AvailableTaxiTransferParser.getHistoryTransfer creates an instance and fills it through the
 * setters, and clone() copies it field by field. The setters do no checking. Any field the parser
 * did not set keeps its default: null for objects and strings, 0 for the two int fields.
 */
package de.ixrolor.leipzigmobil.objects.taxi;

import de.ixrolor.leipzigmobil.server.taxi.TaxiPriceTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiSearchAddressTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiVehicleTransfer;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class AvailableTaxiTransfer {

	/**
	 * Kept as the server's string and never parsed into a date or time here.
	 */
	private String departureTime;
	private TaxiSearchAddressTransfer departureAddress;
	private TaxiSearchAddressTransfer destinationAddress;
	private String orderId;
	private String serviceOrderId;
	/**
	 * Parsed history entries leave this null, because getHistoryTransfer stores the vehicle
	 * through setVehicleTransfer instead.
	 */
	private TaxiVehicleTransfer vehicle;
	/**
	 * Filled with optInt, so a missing or non-numeric value becomes 0 and looks the same as a real
	 * zero-minute estimate.
	 */
	private int arrivalMinutes;
	private String arrivalMinutesText;
	private TaxiPriceTransfer priceTransfer;
	private String orderState;
	private String orderStateMessage;
	/**
	 * Also read with optInt, so it defaults to 0 when the key is absent.
	 */
	private int startDate;
	/**
	 * The untouched source object, kept so the entry can be written back as JSON without
	 * rebuilding it from the fields.
	 */
	private JSONObject json;
	/**
	 * getHistoryTransfer never sets this; the parsed vehicle id is only available inside
	 * vehicleTransfer.
	 */
	private String vehicleId;
	private TaxiVehicleTransfer vehicleTransfer;
	private String taxiPartner;
	/**
	 * The parser fills only orderDateText, so this stays null for parsed entries.
	 */
	private DateTime orderDate;
	private String orderDateText;
	/**
	 * Free text from the server, separate from departureAddress; either one can be set without the
	 * other.
	 */
	private String departureAddressText;
	private String destinationAddressText;

	public String getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(String departureTime) {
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

	public String getServiceOrderId() {
		return serviceOrderId;
	}

	public void setServiceOrderId(String serviceOrderId) {
		this.serviceOrderId = serviceOrderId;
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

	public String getArrivalMinutesText() {
		return arrivalMinutesText;
	}

	public void setArrivalMinutesText(String arrivalMinutesText) {
		this.arrivalMinutesText = arrivalMinutesText;
	}

	public TaxiPriceTransfer getPriceTransfer() {
		return priceTransfer;
	}

	public void setPriceTransfer(TaxiPriceTransfer priceTransfer) {
		this.priceTransfer = priceTransfer;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getOrderStateMessage() {
		return orderStateMessage;
	}

	public void setOrderStateMessage(String orderStateMessage) {
		this.orderStateMessage = orderStateMessage;
	}

	public int getStartDate() {
		return startDate;
	}

	public void setStartDate(int startDate) {
		this.startDate = startDate;
	}

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	public String getVehicleId() {return vehicleId;}

	public void setVehicleId(String vehicleId) {this.vehicleId = vehicleId;}

	public TaxiVehicleTransfer getVehicleTransfer() {return vehicleTransfer;}

	public void setVehicleTransfer(TaxiVehicleTransfer vehicleTransfer) {this.vehicleTransfer = vehicleTransfer;}

	public String getTaxiPartner() {return taxiPartner;}

	public void setTaxiPartner(String taxiPartner) {this.taxiPartner = taxiPartner;}
	public DateTime getOrderDate() {return orderDate;}

	public void setOrderDate(DateTime orderDate) {this.orderDate = orderDate;}

	public String getOrderDateText() {return orderDateText;}

	public void setOrderDateText(String orderDateText) {this.orderDateText = orderDateText;}

	public String getDepartureAddressText() {return departureAddressText;}

	public void setDepartureAddressText(String departureAddressText) {this.departureAddressText = departureAddressText;}

	public String getDestinationAddressText() {return destinationAddressText;}

	public void setDestinationAddressText(String destinationAddressText) {this.destinationAddressText = destinationAddressText;}


	/**
	 * Builds a new instance and copies every field by reference, so address, vehicle, price, date
	 * and JSON objects are shared with the source.
	 */
	@Override
	public AvailableTaxiTransfer clone() {
		// Does not call super.clone(), so the class needs no Cloneable. A subclass calling this
		// gets back a plain AvailableTaxiTransfer. The two int fields are copied by value, and
		// replacing a field on the copy through a setter leaves the source as it was.
		AvailableTaxiTransfer clone = new AvailableTaxiTransfer();
		clone.departureTime = this.departureTime;
		clone.departureAddress = this.departureAddress;
		clone.destinationAddress = this.destinationAddress;
		clone.orderId = this.orderId;
		clone.serviceOrderId = this.serviceOrderId;
		clone.vehicle = this.vehicle;
		clone.arrivalMinutes = this.arrivalMinutes;
		clone.arrivalMinutesText = this.arrivalMinutesText;
		clone.priceTransfer = this.priceTransfer;
		clone.orderState = this.orderState;
		clone.orderStateMessage = this.orderStateMessage;
		clone.startDate = this.startDate;
		clone.json = this.json;
		clone.vehicleId = this.vehicleId;
		clone.vehicleTransfer = this.vehicleTransfer;
		clone.taxiPartner = this.taxiPartner;
		clone.orderDate = this.orderDate;
		clone.orderDateText = this.orderDateText;
		clone.departureAddressText = this.departureAddressText;
		clone.destinationAddressText = this.destinationAddressText;

		return clone;
	}
}
