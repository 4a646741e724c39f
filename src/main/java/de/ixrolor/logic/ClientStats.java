/*
 * Keeps usage counters for app features in preferences and turns them into a compact statistics
 * string. countPrefs increments the integer stored under a key. getClientStats reads fourteen
 * counters and appends one flag digit per counter after the client id and a semicolon. Each
 * digit's meaning comes only from the fixed order of the reads, so reordering or inserting a check
 * shifts every later position.
 */
package de.ixrolor.logic;

import android.content.Context;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.util.BasePreferencesUtility;

public class ClientStats {

    /**
     * Preference keys for the counters. getClientStats reads the last four keys through string
     * literals with the same values, so renaming one of these constants does not change those
     * reads.
     */
    public static final String SHARED_PREF_COUNTER_CONNECTION = "connectionCounter";
    public static final String SHARED_PREF_COUNTER_DEPARTURE = "departureCounter";
    public static final String SHARED_PREF_COUNTER_NEWS = "newsCounter";
    public static final String SHARED_PREF_COUNTER_NEWSLIST = "newslistCounter";
    public static final String SHARED_PREF_COUNTER_TICKET = "ticketCounter";
    public static final String SHARED_PREF_COUNTER_STATIONPACKAGE = "stationpackageCounter";
    public static final String SHARED_PREF_COUNTER_MAP = "mapCounter";
    public static final String SHARED_PREF_COUNTER_SUBREGION = "teilregionCounter";
    public static final String SHARED_PREF_COUNTER_FAV = "favCounter";

    /**
     * Supplies the client id and the preference store that countPrefs writes to.
     */
    private final IxroLorBaseApp app;

    public ClientStats(IxroLorBaseApp app) {
        this.app = app;
    }

    public void countPrefs(final String prefKeyString) {
        // The station package counter starts at -1. Its first count therefore stores 0 and its
        // flag stays 0; only a second call stores 1. Every other key stores 1 on its first call.
        // The key is matched ignoring case, but the value is stored under the key exactly as
        // passed.
        int defaultValue = 0;
        if (prefKeyString.equalsIgnoreCase(SHARED_PREF_COUNTER_STATIONPACKAGE)) {
            defaultValue = -1;
        }


        BasePreferencesUtility prefs = app.getPrefUtility();

        // increase the counter stored under the given key
        int counter = prefs.getIntegerFromPreferences(prefKeyString, defaultValue);
        // At Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE, which getClientStats then
        // reports as 0.
        counter++;
        prefs.writeIntToPreferences(prefKeyString, counter);

    }

    /**
     * Each flag is 1 if the stored value is above 0, else 0; a missing key reads as 0. Example:
     * client id abc with only the connection and map counters set gives abc;10000000000100.
     */
    public String getClientStats(Context ctx) {

        // get the IxroLor ID
        String ixrolor_client_id = "";

        // try to get the Ixrolor Client id
        ixrolor_client_id = app.getClientID();

        // A null client id turns into the text null here through string concatenation.
        String clientStatistics = ixrolor_client_id;

        clientStatistics += ";";

        //Check if Connection was run at least once;
        int connectionCounter = 0;
        connectionCounter = BaseApp.getInstance().getPrefUtility().
                getIntegerFromPreferences(ClientStats.SHARED_PREF_COUNTER_CONNECTION, 0);
        if (connectionCounter > 0) {
            clientStatistics += "1";
        } else {
            clientStatistics += "0";
        }

        //Check if Stationsmonitor was run at least once
        int departureCounter = 0;
        departureCounter = BaseApp.getInstance().getPrefUtility().
                getIntegerFromPreferences(ClientStats.SHARED_PREF_COUNTER_DEPARTURE, 0);
        if (departureCounter > 0) {
            clientStatistics += "1";
        } else {
            clientStatistics += "0";
        }

        //Check if News was clicked at least once
        int newsCounter = 0;
        newsCounter = BaseApp.getInstance().getPrefUtility().
                getIntegerFromPreferences(ClientStats.SHARED_PREF_COUNTER_NEWS, 0);
        if (newsCounter > 0) {
            clientStatistics += "1";
        } else {
            clientStatistics += "0";
        }

        //Check if the Newslist was clicked at least once
        int newslistCounter = 0;
        newslistCounter = BaseApp.getInstance().getPrefUtility().
                getIntegerFromPreferences(ClientStats.SHARED_PREF_COUNTER_NEWSLIST, 0);
        if (newslistCounter > 0) {
            clientStatistics += "1";
        } else {
            clientStatistics += "0";
        }

        //Check if a Ticket was activated
        int activateCounter = 0;
        activateCounter = BaseApp.getInstance().getPrefUtility().
                getIntegerFromPreferences(ClientStats.SHARED_PREF_COUNTER_TICKET, 0);
        if (activateCounter > 0) {
            clientStatistics += "1";
        } else {
            clientStatistics += "0";
        }

        //Check the REBUY counter
        int installCounter = 0;
        // Positions six to ten read upper-case keys that have no constant in this class.
        installCounter = BaseApp.getInstance().getPrefUtility().getIntegerFromPreferences("REBUY", 0);
        if (installCounter > 0) {
            clientStatistics += "1";
        } else {
            clientStatistics += "0";
        }

        //Check the SHORTCUT counter
        int shortcutCounter = 0;
        shortcutCounter = BaseApp.getInstance().getPrefUtility().getIntegerFromPreferences("SHORTCUT", 0);
        if (shortcutCounter > 0) {
            clientStatistics += "1";
        } else {
            clientStatistics += "0";
        }

        //Check the FAVORITE counter
        int favoriteCounter = 0;
        favoriteCounter = BaseApp.getInstance().getPrefUtility().getIntegerFromPreferences("FAVORITE", 0);
        if (favoriteCounter > 0) {
            clientStatistics += "1";
        } else {
            clientStatistics += "0";
        }

        //Check the CONNECTION counter
        int connectionRebuyCounter = 0;
        connectionRebuyCounter = BaseApp.getInstance().getPrefUtility().getIntegerFromPreferences("CONNECTION", 0);
        if (connectionRebuyCounter > 0) {
            clientStatistics += "1";
        } else {
            clientStatistics += "0";
        }

        //Check the HISTORY counter
        int historyCounter = 0;
        historyCounter = BaseApp.getInstance().getPrefUtility().getIntegerFromPreferences("HISTORY", 0);
        if (historyCounter > 0) {
            clientStatistics += "1";
        } else {
            clientStatistics += "0";
        }

        //Check the Stationpackage counter
        int stationpackageCounter = 0;
        // A value of 0 here, as after a single countPrefs call from the -1 start, yields flag 0.
        // The default of 0 applies only when the key is missing.
        stationpackageCounter = BaseApp.getInstance().getPrefUtility().getIntegerFromPreferences("stationpackageCounter", 0);
        if (stationpackageCounter > 0) {
            clientStatistics += "1";
        } else {
            clientStatistics += "0";
        }

        //Is Map used
        int mapCounter = 0;
        mapCounter = BaseApp.getInstance().getPrefUtility().getIntegerFromPreferences("mapCounter", 0);
        if (mapCounter > 0) {
            clientStatistics += "1";
        } else {
            clientStatistics += "0";
        }

        //Check the subregion counter
        int teilregionCounter = 0;
        teilregionCounter = BaseApp.getInstance().getPrefUtility().getIntegerFromPreferences("teilregionCounter", 0);
        if (teilregionCounter > 0) {
            clientStatistics += "1";
        } else {
            clientStatistics += "0";
        }

        //Check the Favorit counter
        int favCounter = 0;
        favCounter = BaseApp.getInstance().getPrefUtility().getIntegerFromPreferences("favCounter", 0);
        if (favCounter > 0) {
            clientStatistics += "1";
        } else {
            clientStatistics += "0";
        }


        // The length is the client id length plus fifteen: one semicolon and fourteen flag digits.
        return clientStatistics;

    }


}
