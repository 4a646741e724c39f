/*
 * Names for the object type of a tracked event. Most are grouped under service, connection and
 * surface headings. APP stands apart as the app as a whole.
 */
package de.quavotor.android.lm.piwik;

public final class PiwikTypes {

    public static final String APP = "App";

    // Service
    public static final String SERVICE = "Service";

    public static final String CARSHARING = "Carsharing";

    public static final String BIKESHARING = "Bikesharing";

    public static final String TAXI = "Taxi";

    public static final String PROFILE = "Profile";

    // Connection
    public static final String CONNECTION = "Conection";

    public static final String STATION = "Station";

    public static final String TICKET = "Ticket";

    // Surface
    public static final String MAP = "Map";

    public static final String SHORTCUT = "Shortcut";

}
