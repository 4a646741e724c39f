package de.ixrolor.baselib.transfer;

/**
 * The station class represents the departure and arrival station of a connection section.
 */
public class StationTransfer extends AbstractStopInformationTransfer
{
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;
    /**
     * The external station number/id
     */
    private String externalStationNr;
    /**
     * The platform of the station
     */
    private String platform;

    /**
     *
     * @param name of the the station
     * @param latitude of the station
     * @param longitude of the station
     */
    public StationTransfer(String name, String latitude, String longitude)
    {
        // Name and coordinates are passed to the superclass as strings, unchanged.
        super (name, latitude, longitude);
    }

    /**
     * constructor without longitude and latitude
     */
    public StationTransfer()
    {}

    /**
     * Retrieves the external station nr
     *
     * @return external station nr
     */
    public String getExternalStationNr()
    {
        // Null unless set. It is kept separately from the other station data inherited from the
        // superclass.
        return externalStationNr;
    }

    /**
     * Sets the external station nr for the station
     * @param externalStationNr
     */
    public void setExternalStationNr(String externalStationNr)
    {
        this.externalStationNr = externalStationNr;
    }

    /**
     * Retrieves the platform of the station
     * @return the platform
     */
    public String getPlatform() {
        // Platform as text, null unless set. Nothing here checks it against the station.
        return platform;
    }

    /**
     * Sets the platform of the station
     * @param platform
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
