package de.ixrolor.baselib.transfer;

/**
 * Further qualified the start location
 */
public class  RequestStartLocationTransfer extends RequestLocationTransfer
{
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    /**
     * Public transport options
     */
    protected RequestPublicTransportTransfer publicTransport;
    /**
     * Individual transport options
     */
    protected RequestIndividualTransportTransfer individualTransport;

    /**
     * Public individual transport options
     */
    protected RequestPublicIndividualTransportTransfer publicIndividualTransport;

    /**
     * Returns the public transport options
     * @return the public transport options, may be null
     */
    public RequestPublicTransportTransfer getPublicTransport() {
        // May be null. RequestConnectionTransfer.setStart with a ConnectionPoint always fills it.
        return publicTransport;
    }

    /**
     * Sets the public transport options
     *
     * @param publicTransport
     */
    public void setPublicTransport(RequestPublicTransportTransfer publicTransport) {
        this.publicTransport = publicTransport;
    }

    /**
     * Returns the individual transport options
     * @return the individual transport options, may be null
     */
    public RequestIndividualTransportTransfer getIndividualTransport() {
        // May be null. RequestConnectionTransfer.setStart with a ConnectionPoint always fills it,
        // even with a null filter.
        return individualTransport;
    }

    /**
     * Sets the individual transport options
     * @param individualTransport
     */
    public void setIndividualTransport(RequestIndividualTransportTransfer individualTransport) {
        this.individualTransport = individualTransport;
    }

    /**
     * Returns the public individual transport options
     * @return the public individual transport options, may be null
     */
    public RequestPublicIndividualTransportTransfer getPublicIndividualTransport()
    {
        // May be null. RequestConnectionTransfer.setStart with a ConnectionPoint leaves it unset.
        return publicIndividualTransport;
    }

    /**
     * Set the public individual transport option
     * @param publicIndividualTransport
     */
    public void setPublicIndividualTransport(RequestPublicIndividualTransportTransfer publicIndividualTransport)
    {
        this.publicIndividualTransport = publicIndividualTransport;
    }
}
