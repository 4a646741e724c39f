/*
 * Holds the filter string for public individual transport in a start location request; the type
 * comes from a constant rather than a field, so it cannot disagree with the class.
 */
package de.ixrolor.baselib.transfer;

import de.ixrolor.baselib.transfer.modules.connection.common.TransportType;

public class RequestPublicIndividualTransportTransfer implements IRequestTransportTypeTransfer
{
    /**
     * The Guid
     */
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    /**
     * The requested public individual transport
     */
    private String transportFilter;

    @Override
    public TransportType getType()
    {
        return TransportType.PUBLIC_INDIVIDUAL_TRANSPORT;
    }

    public String getTransportFilter() {
        return transportFilter;
    }

    /**
     * The convenience setStart in RequestConnectionTransfer never creates or fills this option.
     */
    public void setTransportFilter(String transportFilter) {
        this.transportFilter = transportFilter;
    }
}
