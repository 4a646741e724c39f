/*
 * Bean-style contract for the default header keys, header values, charset and timeout that REST
 * calls share.
 */
package de.quavotor.android.appcore.api.rest;

import java.util.concurrent.TimeUnit;

/**
 * Holds all standard values for Rest-Services
 */
public interface IStandardRestValues {

    public String getUserAgentKey();
    public void setUserAgentKey(String userAgentKey);

    public String getIxroLorClientIDKey();
    public void setIxroLorClientIDKey(String clientIDKey);

    public String getContentTypeValue();
    public void setContentTypeValue(String contentTypeValue);

    public String getAcceptValue();
    public void setAcceptValue(String acceptValue);

    public String getCharset();
    public void setCharset(String charset);

    /**
     * The timeout amount and its unit are separate properties and must be read together: 30 with
     * SECONDS is a thousand times longer than 30 with MILLISECONDS.
     */
    public int getDefaultTimeout();
    public void setDefaultTimeout(int defaultTimeout);

    public TimeUnit getDefaultTimeoutTimeUnit();
    public void setDefaultTimeoutTimeUnit(TimeUnit defaultTimeoutTimeUnit);

}
