package de.ixrolor.baselib.transfer;

/**
 * All the via stops/stations that will be visited between a starting point and an end point
 */
public class RequestViaTransfer extends RequestStartLocationTransfer
{
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;
    /**
     * The amount of time to spend at the via stop
     */
    protected int dwellingTime;
    /**
     * The amenity for which the via should search
     */
    protected RequestAmenityTransfer amenity;

    /**
     * Copies only type, coordinate and station id. Address details and transport options are not
     * copied, dwellingTime stays 0 and amenity stays null. A null argument throws
     * NullPointerException.
     */
    public RequestViaTransfer(RequestLocationTransfer stopTransfer)
    {
        super();
        this.type = stopTransfer.getType();
        this.coordinate = stopTransfer.getCoordinate();
        this.stationID = stopTransfer.getStationID();
    }

    /**
     * To create an empty object
     */
    public RequestViaTransfer()
    {

    }
    /**
     * Defines an amenity that should be searched for
     * @return the amenity for which the via should search
     */
    public RequestAmenityTransfer getAmenity() {
        return amenity;
    }

    public void setAmenity(RequestAmenityTransfer amenity) {
        this.amenity = amenity;
    }

    /**
     *
     * @return the offered dwelling time
     */
    public int getDwellingTime() {
        // Primitive, so an unset dwelling time reads as 0, not null.
        return dwellingTime;
    }

    public void setDwellingTime(int dwellingTime) {
        this.dwellingTime = dwellingTime;
    }
}
