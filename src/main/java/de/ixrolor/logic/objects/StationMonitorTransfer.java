/*
 * Bundles a station, a departure time, a transport filter and a line filter into one value; each
 * setter stores its argument as given, with no checks.
 */
package de.ixrolor.logic.objects;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;

import java.util.List;

import org.joda.time.DateTime;

public class StationMonitorTransfer
{
    /**
     * The fields are protected, so subclasses can read and write them directly without going
     * through the setters.
     */
    protected DateTime departureTime;
    protected ConnectionPoint station;
    protected String transportFilter;
    protected List<String> lineFilter;

    public ConnectionPoint getStation()
    {
        return station;
    }

    public void setStation(ConnectionPoint station)
    {
        this.station = station;
    }

    public DateTime getDepartureTime()
    {
        return departureTime;
    }

    public void setDepartureTime(DateTime departureTime)
    {
        this.departureTime = departureTime;
    }

    public String getTransportFilter()
    {
        return transportFilter;
    }

    public void setTransportFilter(String transportFilter)
    {
        this.transportFilter = transportFilter;
    }

    public List<String> getLineFilter()
    {
        return lineFilter;
    }

    /**
     * Stores the list reference itself, so later changes to the caller's list show through
     * getLineFilter.
     */
    public void setLineFilter(List<String> lineFilter)
    {
        this.lineFilter = lineFilter;
    }

}
