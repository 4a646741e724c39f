/*
 * Lets the user pick transport filters. The current transport type, IV transport type and filter
 * source arrive as extras and are handed to ConnectionSettingsFragment. When the fragment applies
 * a choice, the activity returns both types to its caller with RESULT_OK and finishes.
 */
package de.ixrolor.ui.connection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.ui.fragments.ConnectionSettingsFragment;
import de.ixrolor.uilib.R;

public class ConnectionSettings extends IxroLorActionBarActivity implements ConnectionSettingsFragment.ConnectionSettingsListener {

    public static final String PARAM_TRANSPORT_TYPE = "transportType";
    public static final String PARAM_IV_TRANSPORT_TYPE = "ivTransportType";
    public static final String PARAM_TRANSPORT_TYPE_SOURCE = "transportTypeSource";

    /**
     * Tells the fragment which screen opened the settings; it travels as a serializable extra, so
     * callers must put the enum value itself and not its name.
     */
    public static enum TRANSPORT_FILTER_SOURCE {
        CONNECTION, STATION_MONITOR;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.connection_settings);
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
        if (fragment instanceof ConnectionSettingsFragment) {

            // A missing extra reaches the fragment as null, because getStringExtra returns null
            // for absent keys.
            String transportType = getIntent().getStringExtra(PARAM_TRANSPORT_TYPE);
            ((ConnectionSettingsFragment) fragment).setCurrentSelection(transportType);
            String iVTransportType = getIntent().getStringExtra(PARAM_IV_TRANSPORT_TYPE);
            ((ConnectionSettingsFragment) fragment).setCurrentIvSelection(iVTransportType);
            // The cast needs a TRANSPORT_FILTER_SOURCE value under this key; when the key is
            // absent, src is null.
            TRANSPORT_FILTER_SOURCE src = (TRANSPORT_FILTER_SOURCE) getIntent().getSerializableExtra(PARAM_TRANSPORT_TYPE_SOURCE);
            ((ConnectionSettingsFragment) fragment).setSource(src);
        }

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
    public boolean onActivityResult(Fragment caller, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onApplyTransportType(Fragment fragment, String transportType, String iVTransportType) {
        // The result reuses the two keys this activity reads on launch, so a caller can pass it
        // back in unchanged.
        Intent result = new Intent();
        result.putExtra(PARAM_TRANSPORT_TYPE, transportType);
        result.putExtra(PARAM_IV_TRANSPORT_TYPE, iVTransportType);

        setResult(RESULT_OK, result);
        // The result is set before finish so the caller receives the chosen types in
        // onActivityResult.
        finish();
    }
}
