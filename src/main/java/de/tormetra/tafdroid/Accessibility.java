/*
 * Reports whether accessibility is enabled and, on API 14 and newer, touch exploration is also on.
 * On older versions the enabled flag alone decides.
 */
package de.tormetra.tafdroid;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

public class Accessibility {

    @TargetApi(14)
    public static boolean isTalkBackEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isEnabled = am.isEnabled();
        if (isEnabled && Build.VERSION.SDK_INT >= 14) {
            isEnabled &= am.isTouchExplorationEnabled();
        }
        return isEnabled;
    }
}
