/*
 * Holds one news entry and, whenever validFrom is set, also derives a display string for it in the
 * device locale. setValidFrom stores the raw text and the formatted copy in the same call, so the
 * two getters stay in step; the other members just store and return.
 */
package de.ixrolor.logic.objects;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class NewsEntry
{
    public static final String NEWS_TYPE = "news_type";
    public static final String NEWS_ELEMENTID = "elementID";
    public static final String NEWS_TITLE = "title";
    public static final String NEWS_TEXT = "text";
    public static final String NEWS_VALIDFROM = "validFrom";
    public static final String NEWS_LINK = "link";
    public static final String NEWS_RESOURCEURI = "resourceURI";
    public static final String NEWS_CATEGORYID = "categoryID";
    /**
     * Pattern the raw validFrom text must match to be reformatted; input that does not fit falls
     * back to the raw text.
     */
    private static final String dateFormat = "yyyy-MM-dd HH:mm:ss.S";
    private int elementID;
    private String title = null;
    private String text = null;
    private String validFrom = null;
    /**
     * Stays null until setValidFrom is first called; after any call it holds a formatted string,
     * the raw input, or an empty string, never null.
     */
    private String validFromLocal = null;
    private String link = null;
    private String resourceURI = null;
    private int categoryID;

    public void setElementID(int elementID)
    {
        this.elementID = elementID;
    }

    public int getElementID()
    {
        return this.elementID;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return this.text;
    }

    public void setValidFrom(String validFrom)
    {
        this.validFrom = validFrom;
        if (!TextUtils.isEmpty(validFrom))
        {
            try
            {
                // A new formatter is built on each call; SimpleDateFormat is not thread-safe, so a
                // shared instance would need locking.
                SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.US);
                // Parsing in the default zone and formatting in the default zone leaves the clock
                // time unshifted; only the layout changes, to the locale's short date and time
                // style.
                df.setTimeZone(TimeZone.getDefault());
                this.validFromLocal = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(df.parse(validFrom));
            }
            catch (ParseException e)
            {
                // On a value that does not match the pattern, the stack trace is printed and the
                // raw string becomes the display string instead.
                e.printStackTrace();
                this.validFromLocal = validFrom;
            }
        }
        else
        {
            // Null and empty input both give an empty display string, not null.
            this.validFromLocal = "";
        }
    }

    public String getValidFrom()
    {
        return this.validFrom;
    }

    public String getValidFromLocal()
    {
        return this.validFromLocal;
    }

    public void setLink(String link)
    {
        this.link = link;
    }

    public String getLink()
    {
        return this.link;
    }

    public void setResourceURI(String resourceURI)
    {
        this.resourceURI = resourceURI;
    }

    public String getResourceURI()
    {
        return this.resourceURI;
    }

    public void setCategoryID(int categoryID)
    {
        this.categoryID = categoryID;
    }

    public int getCategoryID()
    {
        return this.categoryID;
    }
}
