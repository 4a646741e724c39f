package de.ixrolor.baselib.navigation.types.route;

import android.text.TextUtils;

import org.osmdroid.util.GeoPoint;

/**
 * A stop of a route step. The schedule time and the delay are kept apart, and getTime adds them
 * together.
 */
public class RouteStop {

    public enum StopType {
        UNKNOWN,
        DEPARTURE,
        ARRIVAL;
    }

    private String station;
    private String stationId;
    private GeoPoint point;
    private long scheduleTime;
    private long delay;
    private  boolean isActualTime;
    private StopType type = StopType.UNKNOWN;
    private boolean isDummyCoordinates = false;


    public RouteStop(String station, String stationId, long time, boolean actualTime) {
        this.station = station;
        this.stationId = stationId;
        this.scheduleTime = time;
        this.isActualTime = actualTime;
    }

    @Override
    public int hashCode() {

        // The station name is not used, as equals ignores it. Empty ids are skipped.
        int hashCode = (int) (this.scheduleTime ^ (this.scheduleTime >>> 32));

        if (!TextUtils.isEmpty(this.stationId)) {
            hashCode = hashCode + (this.stationId.hashCode() * 17);
        }

        return hashCode;
    }

    /* (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
    @Override
    public boolean equals(Object obj) {
        // Adds a schedule time match to equalsWithoutTimeCheck. The delay is ignored.
        if (this.equalsWithoutTimeCheck(obj) && obj.getClass().equals(this.getClass())) {

            RouteStop that = (RouteStop)obj;
            return (that.scheduleTime == this.scheduleTime);
        }

        return false;
	}

    /**
     * Performs a custom equality check against a station id and an optional time.
     * This function does NOT correspond to the overridden equals function of this class.
     * For example, it may be necessary to only compare by the station id, instead of
     * comparing by station id AND schedule time, e.g. if a RouteStop entry has been embedded in
     * a RouteStep object from journey planning and you wish to compare this instance to
     * one received from monitoring (in which case only the station id and not the scheduled time
     * will be available).
     * @param stationId - The station id to be checked for equality.
     * @param time - The time to be checked for equality. For no time check,
     *               simply pass NULL; in this case, only the station id is compared.
     *
     */
    public boolean equals(String stationId, Long time) {

        // A stop without a station id throws NullPointerException here. A Long time is unboxed, so
        // times compare by value.
        boolean isEqual = true;

        if (!this.getStationId().equals(stationId)) {
           isEqual =  false;
        }
        else if (time != null && time != this.getScheduleTime()) {
            isEqual =  false;
        }

        return isEqual;
    }

    /**
     * Checks if this instance equals another one, ignoring the schedule time of this instance.
     * @param other - The other instance to be checked for equality
     * @return true if both have the same station id, or, without a station id, the same coordinates
     */
    public boolean equalsWithoutTimeCheck(Object other) {

        if (other == null) {
            return false;
        }

        if (other == this) {
            return true;
        }

        if (!other.getClass().equals(this.getClass())) {
            return  false;
        }

        RouteStop that = (RouteStop)other;
        boolean isEqual = false;
        // When this stop has an id, the ids decide, and an other stop without an id is unequal.
        // Without an id, the coordinates decide, and this stop must have coordinates.
        if (this.hasStationId()) {
            if (that.hasStationId()) {
                isEqual = this.stationId.equals(that.getStationId());
            }
        }
        else {
            isEqual = this.point.equals(that.getCoordinates());
        }

        return isEqual;

    }

	public String getStationName() {
		return this.station;
	}

    public boolean hasStationId() {
        return (this.stationId != null && this.stationId.length() > 0);
    }

	public String getStationId() {
		return this.stationId;
	}

    public GeoPoint getCoordinates() {
        return this.point;
    }

    public void setCoordinates(GeoPoint point) {
        this.point = point;
    }

    /**
     * Returns the coordinates of this Route stop.
     *
     * @return The coordinates of this Route stop in the form "&lt;longitude&gt;:&lt;latitude&gt;".
     */
    public String getCoordinateString() {
        // Longitude comes first, e.g. 13405000 and 52520000 give "13.405:52.52".
        return (this.point.getLongitudeE6() / 1.0E6) + ":" + (this.point.getLatitudeE6() / 1.0E6);
    }
    /**
     * A schedule time of 0 means no time.
     */
    public boolean hasTime() {
        return (this.scheduleTime != 0L);
    }
    /**
     * Actual time is schedule time plus delay, e.g. 1000 + 120 = 1120.
     */
    public synchronized long getTime() {
        return this.scheduleTime + this.delay;
    }

    public long getScheduleTime() {
        return this.scheduleTime;
    }

    public StopType getType() {
        return this.type;
    }

    public void setType(StopType type){
        this.type = type;
    }

    public boolean isActualTime() {
        return this.isActualTime;
    }

    public boolean isDummyCoordinates() {
        return this.isDummyCoordinates;
    }
    public void setDummyCoordinates(boolean isDummyCoordinates) {
        this.isDummyCoordinates = isDummyCoordinates;
    }

    public synchronized long getDelay() {
        return this.delay;
    }

    public synchronized void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * Only the schedule time moves; the delay stays. A time of 0 stays 0.
     */
    public void shiftTime(long timeShift) {
        if (this.scheduleTime != 0L) {
            this.scheduleTime += timeShift;
        }
    }
}
