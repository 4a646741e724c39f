/*
 * Holds one news item as plain fields with pass-through getters and setters and no validation; the
 * string constants name one key per field but are not read here.
 */
package de.ixrolor.logic.objects;

public class News
{
    /**
     * id is an int here, unlike the String id in Company, although both use the key elementID.
     */
    public static final String NEWS_ID = "elementID";
    public static final String NEWS_REGION = "regionID";
    public static final String NEWS_SUBREGION = "subregionID";
    public static final String NEWS_TITLE = "title";
    public static final String NEWS_TEXT = "text";
    /**
     * The valid-from key is dateAsString while its field is validFrom; the value is kept as an
     * unparsed String.
     */
    public static final String NEWS_VALID = "dateAsString";
    public static final String NEWS_CREATED = "created";

    private String text;
    private int regionId;
    private String title;
    private int id;
    private String created;
    private int subregionId;
    /**
     * Until the setters run, the String fields are null and the three ints are 0.
     */
    private String validFrom;

    public void setRegionId(int regionId)
    {
        this.regionId = regionId;
    }

    public int getRegionId()
    {
        return this.regionId;
    }

    public void setSubregionId(int subregionId)
    {
        this.subregionId = subregionId;
    }

    public int getSubregionId()
    {
        return this.subregionId;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return this.id;
    }

    public void setValidFrom(String validFrom)
    {
        this.validFrom = validFrom;
    }

    public String getValidFrom()
    {
        return this.validFrom;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return this.text;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setCreated(String created)
    {
        this.created = created;
    }

    public String getCreated()
    {
        return this.created;
    }
}
