package de.ixrolor.baselib.transfer;

import de.ixrolor.baselib.logic.objects.search.AddressDetails;
import de.ixrolor.baselib.transfer.core.common.RequestStationType;

/**
 * A common location object holding station and optional coordinate data
 */
public class RequestLocationTransfer
{
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    /**
     * What type of request it is
     */
    protected RequestStationType type;

    /**
     * Optional coordinates to narrow down the searched location
     */
    protected CoordinateTransfer coordinate;

    /**
     * Station ID to search for
     */
    protected String stationID;

    /**
     * An object which can represent the details of a POI address,
     * i.e. details about the location of an original address which was searched in a user input.
     */
    protected AddressDetails addressDetails;

    /**
     * Provides the optional coordinates of the station request
     *
     * @return coordinates
     */
    public CoordinateTransfer getCoordinate() {
        // Null unless set. Locations of type ID built by RequestConnectionTransfer.setStart never
        // receive one.
        return coordinate;
    }

    /**
     * Sets the optional coordinates of the station request
     * @param coordinate
     */
    public void setCoordinate(CoordinateTransfer coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * Provides the station id of the stop request
     * @return ID of the station
     */
    public String getStationID() {
        // Used by ID and POI locations. It is left null for other types built by
        // RequestConnectionTransfer.setStart.
        return stationID;
    }

    /**
     * Sets the station id of the stop request
     * @param stationID
     */
    public void setStationID(String stationID) {
        this.stationID = stationID;
    }

    /**
     * Returns the type of the request
     * @return the request type
     */
    public RequestStationType getType() {
        // The type decides which fields matter. In RequestConnectionTransfer.setStart, ID gets
        // only stationID, POI gets both stationID and coordinate, and other types get only the
        // coordinate.
        return type;
    }

    /**
     * Sets the type of the request
     * @param type
     */
    public void setType(RequestStationType type) {
        this.type = type;
    }

    /**
     * Sets the details of the location if search for POI
     *
     * @param addressDetails the address details
     */
    public void setAddressDetails(AddressDetails addressDetails) {
        // The RequestViaTransfer copy constructor does not copy these details.
        this.addressDetails = addressDetails;
    }

    /**
     * Returns the details of the location if search for POI
     *
     * @return addressDetails
     */
    public AddressDetails getAddressDetails() {
        return addressDetails;
    }
}
