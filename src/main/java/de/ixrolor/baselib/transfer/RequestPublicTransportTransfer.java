/*
 * Holds the public transport filter string for a start location request, and reports
 * PUBLIC_TRANSPORT as its fixed type through IRequestTransportTypeTransfer.
 */
package de.ixrolor.baselib.transfer;

import de.ixrolor.baselib.transfer.modules.connection.common.TransportType;

public class RequestPublicTransportTransfer implements IRequestTransportTypeTransfer
{
    /**
     * The guid.
     */
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    /**
     * The public transport filter
     */
    private String transportFilter;

    @Override
    public TransportType getType() {
        return TransportType.PUBLIC_TRANSPORT;
    }

    public String getTransportFilter() {
        return transportFilter;
    }

    /**
     * RequestConnectionTransfer.setStart(ConnectionPoint, ...) passes its transportFilter argument
     * here unchanged, including null.
     */
    public void setTransportFilter(String transportFilter) {
        this.transportFilter = transportFilter;
    }
}
