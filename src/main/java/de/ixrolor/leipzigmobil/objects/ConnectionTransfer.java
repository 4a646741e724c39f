/*
 * Plain mutable holder for a connection's origin and destination points and two transport-filter
 * strings, the same four values RequestConnectionModel.Builder requires. The setters store values
 * as given, without checks, and accept null.
 */
package de.ixrolor.leipzigmobil.objects;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;

public class ConnectionTransfer {

    private ConnectionPoint origin;
    private ConnectionPoint destination;
    /**
     * Stored as an opaque string; nothing here parses or validates it.
     */
    private String transportFilter;
    private String ivTransportFilter;

    //===== Getter & Setter ==========

    public ConnectionPoint getOrigin() {
        return origin;
    }

    public void setOrigin(ConnectionPoint origin) {
        this.origin = origin;
    }

    public ConnectionPoint getDestination() {
        return destination;
    }

    public void setDestination(ConnectionPoint destination) {
        this.destination = destination;
    }

    public String getTransportFilter() {
        return transportFilter;
    }

    public void setTransportFilter(String transportFilter) {
        this.transportFilter = transportFilter;
    }

    public String getIvTransportFilter() {
        return ivTransportFilter;
    }

    public void setIvTransportFilter(String ivTransportFilter) {
        this.ivTransportFilter = ivTransportFilter;
    }
}
