/*
 * Stores and reads info texts by key in SharedPreferences. The preference file name is set through
 * setPrefName.
 */
package de.quavotor.android.service.info.api;

import android.content.SharedPreferences;

public interface IInfoSharedPrefProvider {

    SharedPreferences getSharedPref();

    void setPrefName(String prefName);

    String getCachedText(String key);

    void saveText(String key, String text);
}
