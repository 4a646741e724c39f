/*
 * Shows the TeilAuto settings layout. It implements the base fragment listener with every callback
 * empty and onActivityResult returning false, so it takes no action on any callback from the
 * fragments it hosts.
 */
package de.ixrolor.leipzigmobil.ui.teilauto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.logic.IxroLorBaseFragment;

/**
 * Activity für die TeilAuto-Einstellungen.
 *
 */
public class TeilAutoSettingsActivity extends IxroLorActionBarActivity implements IxroLorBaseFragment.IxroLorBaseListener {

    public TeilAutoSettingsActivity() {

    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // Everything on screen comes from this layout; the activity sets no views or listeners
        // itself.
        setContentView(R.layout.teilauto_settings_activity);
    }

    @Override
    public boolean onActivityResult( final Fragment fragment, final int requestCode, final int resultCode,
            final Intent data ) {
        return false;
    }

    @Override
    public void onFragmentActivityCreated( BaseFragment fragment, Bundle savedInstanceState ) {

    }

    @Override
    public void onDestroyView( BaseFragment fragment ) {

    }

    @Override
    public void userInput( BaseFragment fragment ) {

    }

    @Override
    public void onResume( BaseFragment fragment ) {

    }
}
