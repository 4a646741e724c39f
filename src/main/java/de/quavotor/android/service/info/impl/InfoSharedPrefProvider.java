/*
 * Caches info texts in the private SharedPreferences file named by prefName, one entry per key. A
 * read falls back to the string resource whose name is the key, then to an empty string. Reads and
 * writes with an empty key do nothing. Context is fetched from AppCoreModule on each access, so it
 * must be registered there first, as InfoFragment does on resume.
 */
package de.quavotor.android.service.info.impl;

import android.content.Context;
import android.content.SharedPreferences;

import de.quavotor.android.appcore.AppCoreModule;
import de.quavotor.android.appcore.api.IResourceHelper;
import de.quavotor.android.service.info.api.IInfoSharedPrefProvider;

import org.apache.commons.lang3.StringUtils;

/**
 * Reference implementation of {@link IInfoSharedPrefProvider}
 */
public class InfoSharedPrefProvider implements IInfoSharedPrefProvider {

    private String prefName = "infoPref";

    @Override
    public String getCachedText(String prefKey) {
        String defaultText = "";
        if(!StringUtils.isEmpty(prefKey)) {
            int defaultTextId = AppCoreModule.getInstance().get(IResourceHelper.class).getStringResourceID(prefKey);
            // Only a positive id is read as a resource; otherwise the fallback stays "".
            if (defaultTextId > 0) {
                defaultText = AppCoreModule.getInstance().get(Context.class).getString(defaultTextId);
            }
            // A saved value wins over the resource text. For "imprint_text" with nothing saved,
            // the result is the resource text.
            defaultText = getSharedPref().getString(prefKey, defaultText);
        }
        return defaultText;
    }

    @Override
    public void saveText(String prefKey, String text) {
        if(!StringUtils.isEmpty(prefKey)) {
            getSharedPref().edit().putString(prefKey, text).apply();
        }
    }

    @Override
    public SharedPreferences getSharedPref() {
        return AppCoreModule.getInstance().get(Context.class).getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    String getPrefName() {
        return prefName;
    }

    @Override
    public void setPrefName(String prefName) {
        // A null or empty name is ignored, keeping the current one ("infoPref" by default).
        if(StringUtils.isNotEmpty(prefName)) {
            this.prefName = prefName;
        }
    }

}
