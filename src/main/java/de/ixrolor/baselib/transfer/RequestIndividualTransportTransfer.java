package de.ixrolor.baselib.transfer;

import de.ixrolor.baselib.transfer.modules.connection.common.TransportType;

import java.util.List;

/**
 * Transport options for the search
 */
public class RequestIndividualTransportTransfer implements IRequestTransportTypeTransfer
{
    /**
     * Default.
     */
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    /**
     * The individual transport filter
     */
    private String transportFilter;

    /**
     * The list of requested vehicles
     */
    private List<RequestVehicleTransfer> vehicles;

    @Override
    public TransportType getType()
    {
        // Always INDIVIDUAL_TRANSPORT, whatever the filter or vehicles hold.
        return TransportType.INDIVIDUAL_TRANSPORT;
    }

    /**
     * Null until set. The caller's list is held directly, not copied.
     */
    public List<RequestVehicleTransfer> getVehicles() {
        return vehicles;
    }

    public void setVehicles(List<RequestVehicleTransfer> vehicles) {
        this.vehicles = vehicles;
    }

    /**
     * Provides the individual transport filter
     * @return the transport filter
     */
    public String getTransportFilter() {
        return transportFilter;
    }

    /**
     * Sets the individual transport filter
     * @param transportFilter
     */
    public void setTransportFilter(String transportFilter) {
        // Stored unparsed. An empty or null filter is passed on as given.
        this.transportFilter = transportFilter;
    }
}
