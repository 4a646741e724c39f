/*
 * Shows the alarm settings layout and listens to its fragment. Only onApproachTimeUpdated has an
 * effect: it closes the screen with RESULT_OK and no result data.
 */
package de.ixrolor.ui.departure;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.ui.fragments.AlarmSettingsFragment;
import de.ixrolor.uilib.R;

/**
 * Edit the settings for an alarm.
 */
public class AlarmSettingsActivity extends IxroLorActionBarActivity implements AlarmSettingsFragment.AlarmSettingsListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alarm_settings_activity);
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView(BaseFragment fragment) {

    }

    @Override
    public void userInput(BaseFragment fragment) {

    }

    @Override
    public void onResume(BaseFragment fragment) {

    }

    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // Returning false means this activity handles no fragment activity results.
        return false;
    }

    @Override
    public void onApproachTimeUpdated(Fragment fragment) {
        // No result Intent is attached, so the caller learns only that the approach time changed,
        // not its new value.
        setResult(RESULT_OK);
        finish();
    }
}
