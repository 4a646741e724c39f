/*
 * Holds one available-car entry parsed from JSON: its begin and end time, running flag, numeric
 * booking id, tank pin, the nested car and price transfers and the JSON object it was built from.
 * Entries sort by begin time through compareTo. clone gives a shallow copy that shares the nested
 * objects and the JSON with the original.
 */
package de.ixrolor.leipzigmobil.objects.teilauto;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class AvailableCarTransfer implements Comparable<AvailableCarTransfer>, Cloneable {

    private boolean isRunning;

    private DateTime begin;
    private DateTime end;

    private long bookingUid;
    private String tankPin;

    private CarTransfer carTransfer;
    private PriceTransfer priceTransfer;

    /**
     * Source object stored by the parsers; clone hands the same instance to the copy.
     */
    private JSONObject json;

    public DateTime getBegin() {
        return begin;
    }

    public void setBegin(DateTime begin) {
        this.begin = begin;
    }

    public DateTime getEnd() {
        return end;
    }

    public void setEnd(DateTime end) {
        this.end = end;
    }

    public CarTransfer getCarTransfer() {
        return carTransfer;
    }

    public void setCarTransfer(CarTransfer carTransfer) {
        this.carTransfer = carTransfer;
    }

    public PriceTransfer getPriceTransfer() {
        return priceTransfer;
    }

    public void setPriceTransfer(PriceTransfer priceTransfer) {
        this.priceTransfer = priceTransfer;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * Orders ascending by begin millis: if this entry begins earlier than the argument the result
     * is -1, at the same instant 0, later 1. Both entries need a non-null begin, because getBegin
     * is dereferenced directly and the parsers leave begin null when the JSON value is empty.
     */
    @Override
    public int compareTo(AvailableCarTransfer carTransfer) {
        return carTransfer.getBegin().getMillis() > getBegin().getMillis() ? -1:
                (carTransfer.getBegin().getMillis() == getBegin().getMillis() ? 0:1);
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public long getBookingUid() {
        return bookingUid;
    }

    public void setBookingUid(long bookingUid) {
        this.bookingUid = bookingUid;
    }

    public String getTankPin() {
        return tankPin;
    }

    public void setTankPin(String tankPin) {
        this.tankPin = tankPin;
    }

    /**
     * Copies every field by reference, so the clone and the original share the same CarTransfer,
     * PriceTransfer and JSONObject; begin and end are Joda DateTime values, which are immutable.
     */
    @Override
    public AvailableCarTransfer clone() {
        AvailableCarTransfer clone = new AvailableCarTransfer();
        clone.begin = begin;
        clone.end = end;
        clone.bookingUid = bookingUid;
        clone.tankPin = tankPin;
        clone.json = json;
        clone.isRunning = isRunning;
        clone.carTransfer = carTransfer;
        clone.priceTransfer = priceTransfer;
        return clone;
    }
}
