package de.ixrolor.logic.objects;

import android.location.Location;

/**
 * Holds the location, period and radius of a search for departures nearby, the payload sent with
 * the tracking of that search. The fields are protected, so subclasses can read and write them
 * directly.
 */
public class SurroundingDeparturesTransfer
{
    protected Location location;
    /**
     * The time span the departures are looked up for, as passed to the server.
     */
    protected int period;
    /**
     * The radius around the location, as passed to the server.
     */
    protected int radius;

    public Location getLocation()
    {
        return location;
    }

    public void setLocation(Location location)
    {
        this.location = location;
    }

    public int getPeriod()
    {
        return period;
    }

    public void setPeriod(int period)
    {
        this.period = period;
    }

    public int getRadius()
    {
        return radius;
    }

    public void setRadius(int radius)
    {
        this.radius = radius;
    }

}
