/*
 * Hosts the connection search form inside the navigation drawer shell. onCreate shows
 * ConnectionFragment, and onFragmentActivityCreated seeds it from the intent extras, applying each
 * one only when it is present. switchContent keeps ConnectionFragment here and hands every other
 * fragment class to MainNavigationActivity.startTopActivity. A station monitor request from the
 * fragment opens StationMonitorActivity, reusing an existing instance in the task.
 */
package de.ixrolor.ui.connection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.NavigationDrawerActivity;
import de.ixrolor.ui.departure.StationMonitorActivity;
import de.ixrolor.ui.fragments.ConnectionFragment;
import de.ixrolor.ui.main.MainNavigationActivity;

import org.joda.time.DateTime;

public class ConnectionSearchActivity extends NavigationDrawerActivity implements ConnectionFragment.ConnectionFragmentListener {

    public static final String PARAM_ORIGIN = "origin";
    public static final String PARAM_DESTINATION = "destination";
    public static final String PARAM_DATE = "date";
    public static final String PARAM_TRANSPORT_TYPE = "transportType";
    public static final String PARAM_CONNECTION_MODE = "mode";
    public static final String PARAM_SOURCE = "source";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Goes through the switchContent override below, which takes the super path for
        // ConnectionFragment.
        switchContent(ConnectionFragment.class);
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
        // The drawer base class handles the callback first, before the connection-specific
        // seeding.
        super.onFragmentActivityCreated(fragment, savedInstanceState);

        if (fragment instanceof ConnectionFragment) {
            Intent intent = getIntent();
            ConnectionFragment connectionFragment = (ConnectionFragment) fragment;

            if (intent.hasExtra(PARAM_ORIGIN)) {
                connectionFragment.setOrigin((ConnectionPoint) intent.getParcelableExtra(PARAM_ORIGIN));
            }

            if (intent.hasExtra(PARAM_DESTINATION)) {
                connectionFragment.setDestination((ConnectionPoint) intent.getParcelableExtra(PARAM_DESTINATION));
            }

            if (intent.hasExtra(PARAM_DATE)) {
                // The value is epoch millis; ConnectionList sends 0 for an unset date, and because
                // the extra then exists, 0 is passed on.
                connectionFragment.setDateTime(intent.getLongExtra(PARAM_DATE, 0));
            }

            if (intent.hasExtra(PARAM_CONNECTION_MODE)) {
                connectionFragment.setMode(intent.getStringExtra(PARAM_CONNECTION_MODE));
            }

            if (intent.hasExtra(PARAM_TRANSPORT_TYPE)) {
                connectionFragment.setTransportFilter(intent.getStringExtra(PARAM_TRANSPORT_TYPE));
            }
            if(intent.hasExtra(PARAM_SOURCE)){
                // Expects a SourceParam constant name, which ConnectionList writes with name().
                SourceParam source = SourceParam.valueOf(intent.getStringExtra(PARAM_SOURCE));
                connectionFragment.setSource(source);
            }
        }
    }

    @Override
    public void switchContent(Class<? extends Fragment> fragmentClass) {
        if (ConnectionFragment.class.equals(fragmentClass)) {
            super.switchContent(fragmentClass);
        } else {
            // Any other drawer target leaves this screen and is started as the top activity by
            // MainNavigationActivity.
            MainNavigationActivity.startTopActivity(this, fragmentClass);
        }
    }

    @Override
    public void getStationMonitorFromConnectionFragment(ConnectionFragment fragment, ConnectionPoint station, DateTime date) {
        Intent intent = new Intent().setClass(this, getApp().getClassFor(StationMonitorActivity.class));
        // CLEAR_TOP with SINGLE_TOP brings back an existing station monitor in the task instead of
        // stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("station", station);
        // The date is sent as epoch millis under the same "date" key this class reads, and is
        // omitted when null.
        if (date != null) {
            intent.putExtra(PARAM_DATE, date.getMillis());
        }
        // Tags the monitor launch with the CONNECTION source by enum name.
        intent.putExtra("source", SourceParam.CONNECTION.name());
        startActivity(intent);

    }
}
