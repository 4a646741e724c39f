package de.ixrolor.baselib.transfer;

import java.io.Serializable;

/**
 * Common base of the stops a connection section passes: stations, addresses and individual
 * stops. Holds the name and the coordinates, which are kept as the strings the server sent.
 */
public abstract class AbstractStopInformationTransfer implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The name of the stop
     */
    private String name;
    /**
     * The latitude of the stop, unparsed
     */
    private String latitude;
    /**
     * The longitude of the stop, unparsed
     */
    private String longitude;

    /**
     * Without name and coordinates: all fields stay null until set.
     */
    public AbstractStopInformationTransfer()
    {}

    /**
     * @param name      of the stop
     * @param latitude  of the stop
     * @param longitude of the stop
     */
    public AbstractStopInformationTransfer(String name, String latitude, String longitude)
    {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getLatitude()
    {
        return latitude;
    }

    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
    }

    public String getLongitude()
    {
        return longitude;
    }

    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
    }
}
