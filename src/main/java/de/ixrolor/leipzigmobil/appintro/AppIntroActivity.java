/*
 * Shows a four-slide first-run intro with a skip button. When the user skips or finishes it, the
 * code records that the intro was seen and opens the main navigation screen. Both exit handlers do
 * the same steps: store true under is_intro_shown, start LMMainNavigationActivity with the
 * firstStart extra set to true, then finish this activity so back does not return to the intro.
 */
package de.ixrolor.leipzigmobil.appintro;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;

public class AppIntroActivity extends AppIntro {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides appear in the order they are added, and each pairs a caption with a drawable.
        addSlide(AppIntroFragment.newInstance("Mit Leipzig mobil immer\nbargeldlos \u00d6PNV-Tickets buchen.", R.drawable.picture_app_intro_tickets));
        addSlide(AppIntroFragment.newInstance("Mit Leipzig mobil immer\nbequem per Mietfahrrad unterwegs.", R.drawable.picture_app_intro_nextbike));
        addSlide(AppIntroFragment.newInstance("Mit Leipzig mobil immer\ndas passende Mietauto finden.", R.drawable.picture_app_intro_teilauto));
        addSlide(AppIntroFragment.newInstance("Mit Leipzig mobil immer\nganz einfach ein 4884-Taxi buchen.", R.drawable.picture_app_intro_taxi));

        // Show Skip button.
        showSkipButton(true);
    }


    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        BaseApp.getInstance().getPrefUtility().writeBooleanToPreferences("is_intro_shown", true);
        Intent intent = new Intent(this, LMMainNavigationActivity.class);
        // replaces the main screen below the intro instead of opening a second one
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("firstStart", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Kept identical to onSkipPressed so skipping and finishing count the same. A change to
        // one handler needs the same change in the other.
        BaseApp.getInstance().getPrefUtility().writeBooleanToPreferences("is_intro_shown", true);
        Intent intent = new Intent(this, LMMainNavigationActivity.class);
        // replaces the main screen below the intro instead of opening a second one
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("firstStart", true);
        startActivity(intent);
        finish();

    }

}
