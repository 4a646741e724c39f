/*
 * String constants naming module codes, each value equal to its constant's own name; for example
 * PAYMENT is "PAYMENT". The private constructor keeps the class from being instantiated, so it
 * serves only as a holder of these values.
 */
package de.quavotor.android.appcore.api.configuration;

public final class ModuleTypes {

    // constants
    public static final String PAYMENT = "PAYMENT";
    public static final String CUSTOMER = "CUSTOMER";

    public static final String USERPROFILE = "USERPROFILE";

    public static final String SERVICE = "SERVICE";

    public static final String NEWS = "NEWS";

    public static final String CONNECTION = "CONNECTION";

    public static final String FAQ = "FAQ";

    public static final String STATIONMONITOR = "STATIONMONITOR";

    public static final String ABOFLEX = "ABOFLEX";

    public static final String CAMPAIGN = "CAMPAIGN";

    public static final String MAPS = "MAPS";

    public static final String STATIONS = "STATIONS";

    public static final String WEBPAYMENT = "WEBPAYMENT";

    public static final String SEARCH = "SEARCH";

    /**
     * Private constructor - doesn't need to be instantiated.
     */
    private ModuleTypes() {

    }
}
