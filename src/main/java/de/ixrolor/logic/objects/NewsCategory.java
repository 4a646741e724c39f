/*
 * Describes one news category that callers fill through one of three init overloads or the
 * individual setters, each of which just stores its value. The four TYPE_ constants are int codes
 * for the type field, though setType stores any int unchecked.
 */
package de.ixrolor.logic.objects;

public class NewsCategory
{
    public static final int TYPE_NEWS = 0;
    public static final int TYPE_IXROLOR_NEWS = 1;
    public static final int TYPE_SERVICECENTER = 2;
    public static final int TYPE_HOTLINE = 3;

    private String entriesURI;
    private int subregionID;
    private String name;
    private int numberOfEntries;
    private int elementID;
    private String resourceURI;
    private int regionID;
    private int type;

    /**
     * Sets all seven data fields and forces type to TYPE_NEWS; the URIs are stored as given.
     */
    public void init(int elementID, String name, int numberOfEntries, String resourceURI, String entriesURI, int regionID, int subregionID)
    {
        setElementID(elementID);
        setName(name);
        setNumberOfEntries(numberOfEntries);
        setResourceURI(resourceURI);
        setEntriesURI(entriesURI);
        setRegionID(regionID);
        setSubregionID(subregionID);
        setType(TYPE_NEWS);
    }

    /**
     * Touches only name and entriesURI, so every other field keeps its current value: on a new
     * object type is still 0, which equals TYPE_NEWS, but on a reused object earlier set to
     * TYPE_HOTLINE (3), getType still returns 3.
     */
    public void init(String name, String entriesURI)
    {
        setName(name);
        setEntriesURI(entriesURI);
    }

    /**
     * Like the two-argument init but also sets type, so a new object given TYPE_SERVICECENTER
     * returns 2 from getType while elementID, the entry count and both region ids stay 0.
     */
    public void init(String name, String entriesURI, int type)
    {
        setName(name);
        setEntriesURI(entriesURI);
        setType(type);
    }

    public void setSubregionID(int subregionID)
    {
        this.subregionID = subregionID;
    }

    public int getSubregionID()
    {
        return this.subregionID;
    }

    public void setRegionID(int regionID)
    {
        this.regionID = regionID;
    }

    public int getRegionID()
    {
        return this.regionID;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public void setElementID(int elementID)
    {
        this.elementID = elementID;
    }

    public int getElementID()
    {
        return this.elementID;
    }

    public void setNumberOfEntries(int numberOfEntries)
    {
        this.numberOfEntries = numberOfEntries;
    }

    public int getNumberOfEntries()
    {
        return this.numberOfEntries;
    }

    public void setResourceURI(String resourceURI)
    {
        this.resourceURI = resourceURI;
    }

    public String getResourceURI()
    {
        return this.resourceURI;
    }

    public void setEntriesURI(String entriesURI)
    {
        this.entriesURI = entriesURI;
    }

    public String getEntriesURI()
    {
        return this.entriesURI;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return this.type;
    }

}
