/*
 * Resolves Android resource names to integer ids through the Context registered in AppCoreModule.
 * Icon and drawable lookups normalise the name, then call getResourceID. A result of 0 means the
 * input was empty or nothing was found.
 */
package de.quavotor.android.appcore.impl;

import android.content.Context;

import de.quavotor.android.appcore.AppCoreModule;
import de.quavotor.android.appcore.api.IResourceHelper;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Impl. of de.quavotor.android.appcore.api.IResourceHelper
 */
public class ResourceHelper implements IResourceHelper {

    @Override
    public int getIconResourceID(String iconName) {
        int resID = 0;

        if (!StringUtils.isEmpty(iconName)) {
            // The prefix is added only when it is absent, so "home" and "icon_home" both resolve
            // to "icon_home".
            iconName = StringUtils.prependIfMissing(iconName, "icon_");
            resID = this.getDrawableResourceID(iconName);
        }

        return resID;
    }

    @Override
    public int getDrawableResourceID(String drawableName) {
        // The name is lower-cased with Locale.US before ".png" is stripped, so "Logo.PNG" becomes
        // "logo.png" and then "logo". Every ".png" occurrence is removed, not only a trailing one.
        return StringUtils.isEmpty(drawableName) ? 0 : this.getResourceID(drawableName.toLowerCase(Locale.US).replace(".png", ""), "drawable");
    }

    @Override
    public int getStringResourceID(String stringName) {
        return this.getResourceID(stringName, "string");
    }

    @Override
    public int getResourceID(String resourceName, String resourceType) {
        int resID = 0;

        if (!StringUtils.isEmpty(resourceName) && !StringUtils.isEmpty(resourceType)) {

            // A Context must already be registered with AppCoreModule. getIdentifier returns 0
            // when no resource of that name and type exists in the package.
            String packageName = AppCoreModule.getInstance().get(Context.class).getPackageName();
            resID = AppCoreModule.getInstance().get(Context.class).getResources().getIdentifier(resourceName, resourceType, packageName);
        }

        return resID;
    }

}
