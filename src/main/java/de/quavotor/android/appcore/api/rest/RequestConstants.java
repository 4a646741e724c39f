/*
 * Integer codes for request outcomes. The small values -1 to 7 mark local states or failures,
 * while 200, 201, 204, 404 and 500 equal the matching HTTP status codes.
 */
package de.quavotor.android.appcore.api.rest;

/**
 * Klasse fuer allgemeine Konstanten
 */
public final class RequestConstants {

    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private RequestConstants() {}

    // Konstanten fuer Request-Status
    public static final int REQUEST_UNDEFINED = -1;
    /**
     * Kept apart from REQUEST_UNDEFINED (-1), so "nothing sent yet" and "unknown state" stay
     * distinguishable.
     */
    public static final int NO_REQUEST_SENT = 0;
    public static final int REQUEST_ERROR = 1;
    public static final int REQUEST_OK = 200;
    public static final int REQUEST_CREATED = 201;
    public static final int REQUEST_NO_CONTENT = 204;
    public static final int REQUEST_TIMEOUT = 2;
    public static final int REQUEST_JSON_ERROR = 3;
    public static final int REQUEST_EMPTY_RESPONSE = 4;
    public static final int REQUEST_UNKNOWN_HOST = 5;
    public static final int REQUEST_UNKNOWN_ERROR = 6;
    public static final int REQUEST_SERVER_ERROR = 7;
    public static final int REQUEST_SERVER_CONNECTION_ERROR = 404;
    public static final int REQUEST_SERVER_INTERNAL_ERROR = 500;

}
