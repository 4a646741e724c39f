/*
 * Holds the defaults that OkHttpClientHelper reads through AppCoreModule: two header names, the
 * Accept and Content-Type values, a charset and a timeout with its unit. Each setter replaces its
 * value without checks.
 */
package de.quavotor.android.appcore.impl.rest;

import de.quavotor.android.appcore.api.rest.IStandardRestValues;

import java.util.concurrent.TimeUnit;

/**
 * Impl. of {@link IStandardRestValues}. Starts with the header names and values the app's other
 * rest code sends (JSON in UTF-8, the IxroLor client id header) and a timeout of 30 seconds.
 */
public class StandardRestValues implements IStandardRestValues {

    /**
     * If set to null or empty, addHeaders sends no user agent header at all.
     */
    private String userAgentKey = "User-Agent";

    private String ixroLorClientIDKey = "IxroLor-Client-ID";

    /**
     * addHeaders adds the charset to it, giving "application/json; charset=UTF-8" with these
     * defaults.
     */
    private String contentTypeValue = "application/json";

    private String acceptValue = "application/json";

    /**
     * With a null or empty charset, the Content-Type is sent with no charset part.
     */
    private String charset = "UTF-8";

    /**
     * Read together with the unit below: 30 and SECONDS give 30 s each for connect, read and
     * write.
     */
    private int defaultTimeout = 30;

    private TimeUnit defaultTimeoutTimeUnit = TimeUnit.SECONDS;

    @Override
    public String getUserAgentKey() {
        return userAgentKey;
    }

    @Override
    public void setUserAgentKey(String userAgentKey) {
        this.userAgentKey = userAgentKey;
    }

    @Override
    public String getIxroLorClientIDKey() {
        return ixroLorClientIDKey;
    }

    @Override
    public void setIxroLorClientIDKey(String clientIDKey) {
        this.ixroLorClientIDKey = clientIDKey;
    }

    @Override
    public String getContentTypeValue() {
        return contentTypeValue;
    }

    @Override
    public void setContentTypeValue(String contentTypeValue) {
        this.contentTypeValue = contentTypeValue;
    }

    @Override
    public String getAcceptValue() {
        return acceptValue;
    }

    @Override
    public void setAcceptValue(String acceptValue) {
        this.acceptValue = acceptValue;
    }

    @Override
    public String getCharset() {
        return charset;
    }

    @Override
    public void setCharset(String charset) {
        this.charset = charset;
    }

    @Override
    public int getDefaultTimeout() {
        return defaultTimeout;
    }

    @Override
    public void setDefaultTimeout(int defaultTimeout) {
        this.defaultTimeout = defaultTimeout;
    }

    @Override
    public TimeUnit getDefaultTimeoutTimeUnit() {
        return defaultTimeoutTimeUnit;
    }

    @Override
    public void setDefaultTimeoutTimeUnit(TimeUnit defaultTimeoutTimeUnit) {
        // A null unit makes addStandardTimeout leave okhttp's own timeouts in place.
        this.defaultTimeoutTimeUnit = defaultTimeoutTimeUnit;
    }
}
