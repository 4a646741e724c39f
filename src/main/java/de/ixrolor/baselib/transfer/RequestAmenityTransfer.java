package de.ixrolor.baselib.transfer;

/**
 * The requested amenity
 */
public class RequestAmenityTransfer
{
    /**
     * What type of amenity is it
     */
    protected AmenityType type;

    /**
     * Provides the type of amenity
     *
     * @return the amenity type
     */
    public AmenityType getType()
    {
        // Null until setType is called, since no default amenity type is assigned.
        return type;
    }

    /**
     * Sets the type of amenity
     *
     * @param type the amenity type
     */
    public void setType(AmenityType type)
    {
        this.type = type;
    }
}
