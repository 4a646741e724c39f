/*
 * Exposes preference key strings from the string resources as static constants, so code can use
 * them without a Context. All of them are resolved once, when the class is first loaded.
 * BaseApp.getInstance() must therefore already return the application at that point, and later
 * resource changes do not update them.
 */
package de.ixrolor.baselib.util;

import de.ixrolor.baselib.R;
import de.ixrolor.baselib.logic.BaseApp;

/**
 * Enthält die Strings von Einstellung
 * 
 */


public class BasePrefKeys {
    
    public final static String region = BaseApp.getInstance().getString(R.string.pref_key_region);
    public final static String subRegion = BaseApp.getInstance().getString(R.string.pref_key_subregion);
    public final static String autoRefresh = BaseApp.getInstance().getString(R.string.pref_key_auto_refresh);
    public final static String alarmSettings = BaseApp.getInstance().getString(R.string.pref_key_alarm_settings);
    public final static String deleteHistory = BaseApp.getInstance().getString(R.string.pref_key_delete_history);
    public final static String crashlytics = BaseApp.getInstance().getString(R.string.pref_key_crashlytics);
    public final static String privacyAccepted = BaseApp.getInstance().getString(R.string.pref_key_privacy_accepted);
    
}
