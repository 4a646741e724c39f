package de.ixrolor.baselib.transfer;

/**
 * A geo coordinate (WGS84 degrees) of a requested location. Sent with Gson, so the field names
 * are the JSON keys.
 */
public class CoordinateTransfer
{
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    /**
     * The latitude, null until set
     */
    private Double latitude;
    /**
     * The longitude, null until set
     */
    private Double longitude;

    public Double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(Double latitude)
    {
        this.latitude = latitude;
    }

    public Double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(Double longitude)
    {
        this.longitude = longitude;
    }
}
