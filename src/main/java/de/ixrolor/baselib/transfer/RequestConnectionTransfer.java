package de.ixrolor.baselib.transfer;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.transfer.core.common.RequestStationType;
import de.ixrolor.baselib.transfer.core.common.RequestTimeMode;

import java.util.List;

/**
 * The connection request for a journey planner query
 */
public class RequestConnectionTransfer
{
    /**
     * The guid
     */
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    /**
     * The request time of the desired connection.
     */
    protected String requestTime;

    /**
     * The search period is used in combination with {@link RequestTimeMode} and
     * determines the range before and after the given requestTime in which connections shall be searched for.
     */
    protected Integer searchPeriod;
    /**
     * Defines how should the passed requestTime should be treated, whether for departing at that time, or for arriving
     * So in case of DEP, the time represents the expected time of departure, and vice versa for ARR
     */
    protected RequestTimeMode mode = RequestTimeMode.DEP;

    /**
     * Number of connections to load before the connections from the initial request.
     */
    protected Integer connectionsBefore;
    /**
     * Number of connections to load after the connections from the initial request.
     */
    protected Integer connectionsAfter;

    /**
     * The minimum period of time for transfers
     */
    protected Integer minTransferTime;
    /**
     * A factor specifying how fast walk segments are walked
     */
    protected Integer walkSpeed;
    /**
     * The maximum number of allowed transfers
     */
    protected Integer maxChange;

    /**
     * The class of the favorite car
     */
    protected Integer favoriteCarClass;
    /**
     * The vias of the connection request
     */
    protected List<RequestViaTransfer> vias;

    /**
     * The antivias of the connection request
     */
    protected List<RequestLocationTransfer> antiVias;
    /**
     * The start of the requested connection
     */
    protected RequestStartLocationTransfer start;
    /**
     * The stop of the requested connection
     */
    protected RequestLocationTransfer stop;

    /**
     * Provides the desired request time
     *
     * @return request time
     */
    public String getRequestTime() {
        return requestTime;
    }

    /**
     * Set the request time for the request
     *
     * @param requestTime
     */
    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * The search period for the request
     * @return the search period
     */
    public Integer getSearchPeriod() {
        // Null unless set. It is read together with the time mode to bound the search around
        // requestTime.
        return searchPeriod;
    }

    /**
     * The search period for the request
     * @param searchPeriod
     */
    public void setSearchPeriod(Integer searchPeriod) {
        this.searchPeriod = searchPeriod;
    }

    /**
     * The TimeMode for the search request
     * @return the Mode
     */
    public RequestTimeMode getMode() {
        // Defaults to DEP, so requestTime is read as a departure time unless ARR is set.
        return mode;
    }

    /**
     * Set the time mode for the search request
     * @param mode
     */
    public void setMode(RequestTimeMode mode) {
        this.mode = mode;
    }

    public Integer getConnectionsBefore() {
        return connectionsBefore;
    }

    public void setConnectionsBefore(Integer connectionsBefore) {
        this.connectionsBefore = connectionsBefore;
    }

    public Integer getConnectionsAfter() {
        return connectionsAfter;
    }

    public void setConnectionsAfter(Integer connectionsAfter) {
        this.connectionsAfter = connectionsAfter;
    }

    public Integer getMinTransferTime() {
        return minTransferTime;
    }

    public void setMinTransferTime(Integer minTransferTime) {
        this.minTransferTime = minTransferTime;
    }

    public Integer getWalkSpeed() {
        return walkSpeed;
    }

    public void setWalkSpeed(Integer walkSpeed) {
        this.walkSpeed = walkSpeed;
    }

    public Integer getMaxChange()
    {
        return maxChange;
    }

    public void setMaxChange(Integer maxChange)
    {
        this.maxChange = maxChange;
    }

    public RequestStartLocationTransfer getStart() {
        return start;
    }

    /**
     * Sets the start location
     * @param start
     */
    public void setStart(RequestStartLocationTransfer start) {
        this.start = start;
    }

    /**
     * Simpler way of setting the start from a connection point
     * @param connectionPoint
     * @param transportFilter
     * @param ivTransportFilter
     */
    public void setStart(ConnectionPoint connectionPoint, String transportFilter, String ivTransportFilter)
    {
        // Builds a new start object and replaces any previous start, so options set on the old
        // start are not carried over.
        RequestStartLocationTransfer requestStartLocationTransfer = new RequestStartLocationTransfer();

        // Maps the point's type by constant name. valueOf throws IllegalArgumentException for a
        // name with no RequestStationType constant.
        RequestStationType requestStationType = RequestStationType.valueOf(connectionPoint.getType().toString());
        requestStartLocationTransfer.setType(requestStationType);
        // ID locations carry only the station id. No coordinate is set for them.
        if (requestStartLocationTransfer.getType().equals(RequestStationType.ID))
        {
            requestStartLocationTransfer.setStationID(connectionPoint.getStationId());
        }else {
            // POI locations keep both the station id and the coordinates, while all other non-ID
            // types get coordinates only.
            if (requestStartLocationTransfer.getType().equals(RequestStationType.POI)){
                requestStartLocationTransfer.setStationID(connectionPoint.getStationId());
            }
            CoordinateTransfer coordinate = new CoordinateTransfer();
            coordinate.setLongitude(connectionPoint.getLongitude());
            coordinate.setLatitude(connectionPoint.getLatitude());
            requestStartLocationTransfer.setCoordinate(coordinate);
        }
        // Address details are copied for every type, whether null or not.
        requestStartLocationTransfer.setAddressDetails(connectionPoint.getAddressDetails());

        // Public and individual options are always created, even for null filters. Public
        // individual options stay unset.
        RequestPublicTransportTransfer requestPublicTransportTransfer = new RequestPublicTransportTransfer();
        requestPublicTransportTransfer.setTransportFilter(transportFilter);
        requestStartLocationTransfer.setPublicTransport(requestPublicTransportTransfer);

        RequestIndividualTransportTransfer requestIndividualTransportTransfer = new RequestIndividualTransportTransfer();
        requestIndividualTransportTransfer.setTransportFilter(ivTransportFilter);
        requestStartLocationTransfer.setIndividualTransport(requestIndividualTransportTransfer);

        // Assigned last, so an exception in any earlier step leaves the previous start in place.
        start = requestStartLocationTransfer;
    }

    public RequestLocationTransfer getStop()
    {
        return stop;
    }

    /**
     * Takes a plain location, so the stop carries no transport options, unlike the start.
     */
    public void setStop(RequestLocationTransfer stopTransfer)
    {
        this.stop = stopTransfer;
    }

    /**
     * Null until set, not an empty list.
     */
    public List<RequestViaTransfer> getVias() {
        return vias;
    }

    /**
     * The vias for this request
     * @param vias
     */
    public void setVias(List<RequestViaTransfer> vias) {
        this.vias = vias;
    }

    /**
     * Retrieves the antivias
     * @return antivias
     */
    public List<RequestLocationTransfer> getAntiVias() {
        return antiVias;
    }

    /**
     * The antivias for this request
     * @param antiVias
     */
    public void setAntiVias(List<RequestLocationTransfer> antiVias) {
        this.antiVias = antiVias;
    }

    /**
     *
     * @return the favorite car class
     */
    public Integer getFavoriteCarClass() {
        return favoriteCarClass;
    }

    public void setFavoriteCarClass(Integer favoriteCarClass) {
        this.favoriteCarClass = favoriteCarClass;
    }
}
