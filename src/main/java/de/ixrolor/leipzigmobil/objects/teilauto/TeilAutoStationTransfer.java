package de.ixrolor.leipzigmobil.objects.teilauto;

/**
 * Station of a search result ("teilAutoStationTransfer"). Adds the element id, the position and
 * the distance to the long name of StationTransfer.
 */
public class TeilAutoStationTransfer extends StationTransfer {

    private long elementId;
    private double longitude;
    private double latitude;

    /**
     * Distance in metres as received, a string that may be empty.
     */
    private String distance;

    public void setElementId(long elementId) {
        this.elementId = elementId;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
