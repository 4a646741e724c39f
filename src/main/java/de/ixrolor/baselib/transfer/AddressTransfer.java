package de.ixrolor.baselib.transfer;

/**
 * The address a connection or a section starts or ends at when that point is no station
 * (the server sends it as departureAddress / arrivalAddress).
 */
public class AddressTransfer extends AbstractStopInformationTransfer
{
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    /**
     * @param name      of the address
     * @param latitude  of the address
     * @param longitude of the address
     */
    public AddressTransfer(String name, String latitude, String longitude)
    {
        super(name, latitude, longitude);
    }

    /**
     * constructor without name, longitude and latitude
     */
    public AddressTransfer()
    {}
}
