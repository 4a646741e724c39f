/*
 * Colors the support action bar and, on Android 5.0 (API 21) and later, the status bar. Both
 * colors come from the IColorManager held by the AppCoreModule singleton, looked up by key.
 * Subclasses decide when to call either method, and neither does anything when its bar or window
 * is missing.
 */
package de.quavotor.android.appcore.impl.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import de.quavotor.android.appcore.AppCoreModule;
import de.quavotor.android.appcore.api.configuration.IColorManager;
import de.quavotor.android.appcore.api.ui.IActionBarActivity;

public abstract class AbstractActionBarActivity extends AppCompatActivity implements IActionBarActivity {

    public AbstractActionBarActivity() {
    }

    @Override
    public void setActionBarColor() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(AppCoreModule.getInstance().get(IColorManager.class).getColor("action_bar_background").intValue()));
            // Turning the title off and straight back on leaves it shown, so the net effect on the
            // title display is always enabled.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);

        }
    }

    @Override
    public void setStatusBarColor() {
        Window window = getWindow();
        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep their
        // default status bar.
        if(window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar color only takes effect when the window draws system bar backgrounds
            // and the status bar is not translucent, hence both flag changes first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(AppCoreModule.getInstance().get(IColorManager.class).getColor("status_bar_background"));
        }
    }

}
