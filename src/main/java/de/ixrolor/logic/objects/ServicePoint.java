/*
 * Holds one service point record as eighteen String or int fields, each behind a getter and a
 * setter that store and return the value unchanged. Opening hours are one free-form String per
 * weekday, with no parsing or checks, and the public constants name one key per field without
 * being read in this class.
 */
package de.ixrolor.logic.objects;

public class ServicePoint
{
    /**
     * id uses the generic key elementID, while externalID is a separate key for a second
     * identifier kept in externalId.
     */
    public static final String SERVICEPOINT_ID = "elementID";
    public static final String SERVICEPOINT_REGIONID = "regionID";
    public static final String SERVICEPOINT_SUBREGIONID = "subregionID";
    public static final String SERVICEPOINT_CREATED = "created";
    public static final String SERVICEPOINT_EXTERNALID = "externalID";
    public static final String SERVICEPOINT_NAME = "name";
    public static final String SERVICEPOINT_LONGTITLE = "longTitle";
    /**
     * address, name, title and longTitle are independent Strings; nothing in this class builds one
     * from another.
     */
    public static final String SERVICEPOINT_ADRESS = "address";
    public static final String SERVICEPOINT_TITLE = "title";
    public static final String SERVICEPOINT_STATIONNAME = "stationName";
    /**
     * The weekday keys run Friday back to Monday, then Saturday and Sunday; the order carries no
     * meaning here.
     */
    public static final String SERVICEPOINT_OPENFRIDAY = "openFriday";
    public static final String SERVICEPOINT_OPENTHURSDAY = "openThursday";
    public static final String SERVICEPOINT_OPENWEDNESDAY = "openWednesday";
    public static final String SERVICEPOINT_OPENTUESDAY = "openTuesday";
    public static final String SERVICEPOINT_OPENMONDAY = "openMonday";
    public static final String SERVICEPOINT_OPENSATURDAY = "openSaturday";
    public static final String SERVICEPOINT_OPENSUNDAY = "openSunday";
    public static final String SERVICEPOINT_PHONE = "phone";

    /**
     * All String fields start null and both region ints start at 0 until their setters are called.
     */
    private String openSaturday;
    private String openSunday;
    private String created;
    private String openFriday;
    private String openThursday;
    private String id;
    private String openWednesday;
    private String openTuesday;
    private String openMonday;
    private String externalId;
    private String stationName;
    private String phone;
    private String address;
    private String name;
    private String longTitle;
    private String title;
    private int subregionId;
    private int regionId;

    /**
     * Each weekday setter stores only its own field; Tuesday's pair sits at the end of the class
     * rather than between Monday and Wednesday.
     */
    public void setOpenSaturday(String openSaturday)
    {
        this.openSaturday = openSaturday;
    }

    public String getOpenSaturday()
    {
        return this.openSaturday;
    }

    public void setOpenSunday(String openSunday)
    {
        this.openSunday = openSunday;
    }

    public String getOpenSunday()
    {
        return this.openSunday;
    }

    public void setOpenFriday(String openFriday)
    {
        this.openFriday = openFriday;
    }

    public String getOpenFriday()
    {
        return this.openFriday;
    }

    public void setOpenThursday(String openThursday)
    {
        this.openThursday = openThursday;
    }

    public String getOpenThursday()
    {
        return this.openThursday;
    }

    public void setOpenWednesday(String openWednesday)
    {
        this.openWednesday = openWednesday;
    }

    public String getOpenWednesday()
    {
        return this.openWednesday;
    }

    public void setOpenMonday(String openMonday)
    {
        this.openMonday = openMonday;
    }

    public String getOpenMonday()
    {
        return this.openMonday;
    }

    /**
     * stationName is its own String and is not derived from name or title.
     */
    public void setStationName(String stationName)
    {
        this.stationName = stationName;
    }

    public String getStationName()
    {
        return this.stationName;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getPhone()
    {
        return this.phone;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getAddress()
    {
        return this.address;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public void setLongTitle(String longTitle)
    {
        this.longTitle = longTitle;
    }

    public String getLongTitle()
    {
        return this.longTitle;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return this.title;
    }

    /**
     * The parameter is spelled externalID while the field is externalId; both hold the same value.
     */
    public void setExternalId(String externalID)
    {
        this.externalId = externalID;
    }

    public String getExternalId()
    {
        return this.externalId;
    }

    /**
     * id is a String here, while News and NewsCategory keep their element ids as ints.
     */
    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return this.id;
    }

    public void setCreated(String created)
    {
        this.created = created;
    }

    public String getCreated()
    {
        return this.created;
    }

    /**
     * Region ids are stored as given, with no range check.
     */
    public void setSubregionId(int subregionId)
    {
        this.subregionId = subregionId;
    }

    public int getSubregionId()
    {
        return this.subregionId;
    }

    public void setRegionId(int regionId)
    {
        this.regionId = regionId;
    }

    public int getRegionId()
    {
        return this.regionId;
    }

    /**
     * Tuesday's accessors come last in the class but behave like the other weekday pairs.
     */
    public void setOpenTuesday(String openTuesday)
    {
        this.openTuesday = openTuesday;
    }

    public String getOpenTuesday()
    {
        return this.openTuesday;
    }
}
