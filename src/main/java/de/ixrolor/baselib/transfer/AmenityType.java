package de.ixrolor.baselib.transfer;

/**
 * Types of amenities that can be requested
 */
public enum AmenityType
{
    /**
     * Requests for a charging station
     */
    CHARGING_STATION,
    /**
     * Requests for a parking area
     */
    PARKING;
}
