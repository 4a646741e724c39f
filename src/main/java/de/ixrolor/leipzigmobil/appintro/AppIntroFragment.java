package de.ixrolor.leipzigmobil.appintro;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.R;

/**
 * An intro slide of one text and one picture, on the app's colour; the library's slide does the
 * showing.
 */
public class AppIntroFragment {

    public static Fragment newInstance(String text, int drawable) {
        int background = ContextCompat.getColor(BaseApp.getInstance(), R.color.ixrolor_green);
        return com.github.paolorotolo.appintro.AppIntroFragment.newInstance("", text, drawable, background);
    }
}
