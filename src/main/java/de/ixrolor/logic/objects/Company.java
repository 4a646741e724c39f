/*
 * A plain mutable holder for one company record: thirteen fields, each with a getter and a setter
 * that store and return the value unchanged, with no validation, defaults or derived state. The
 * public string constants give one key name per field, but nothing in this class reads them, so
 * any mapping between keys and fields is done by callers.
 */
package de.ixrolor.logic.objects;

public class Company
{
    /**
     * The id key is the generic name elementID rather than a company-specific one, and the
     * matching field id is a String, not an int.
     */
    public static final String COMPANY_ID = "elementID";
    public static final String COMPANY_REGIONID = "regionID";
    public static final String COMPANY_SUBREGIONID = "subregionID";
    /**
     * created is kept as an unparsed String; no date handling happens in this class.
     */
    public static final String COMPANY_CREATED = "created";
    public static final String COMPANY_NAME = "name";
    public static final String COMPANY_ADDRESS = "address";
    public static final String COMPANY_CITY = "city";
    public static final String COMPANY_ZIPCODE = "zipcode";
    public static final String COMPANY_MAIL = "mail";
    public static final String COMPANY_WEB = "web";
    public static final String COMPANY_INFOTEXT2 = "infotext2";
    public static final String COMPANY_PHONE = "phone";
    public static final String COMPANY_INFOTEXT1 = "infotext1";

    private String infotext1;
    private String infotext2;
    private String phone;
    private String web;
    private String mail;
    private String zipcode;
    private String city;
    private String address;
    private String name;
    /**
     * id and created stay null until set, while subregionId and regionId default to 0, which the
     * getters cannot tell apart from a region id of 0 that was actually set.
     */
    private String id;
    private String created;
    private int subregionId;
    private int regionId;

    public void setInfotext1(String infotext1)
    {
        this.infotext1 = infotext1;
    }

    public String getInfotext1()
    {
        return this.infotext1;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getPhone()
    {
        return this.phone;
    }

    public void setInfotext2(String infotext2)
    {
        this.infotext2 = infotext2;
    }

    public String getInfotext2()
    {
        return this.infotext2;
    }

    public void setWeb(String web)
    {
        this.web = web;
    }

    public String getWeb()
    {
        return this.web;
    }

    public void setMail(String mail)
    {
        this.mail = mail;
    }

    public String getMail()
    {
        return this.mail;
    }

    public void setZipcode(String zipcode)
    {
        this.zipcode = zipcode;
    }

    public String getZipcode()
    {
        return this.zipcode;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String getCity()
    {
        return this.city;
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
     * Region ids are plain ints with no range check; any value, including a negative one, is
     * stored as given.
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
}
