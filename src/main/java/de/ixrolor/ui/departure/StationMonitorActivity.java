package de.ixrolor.ui.departure;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.NavigationDrawerActivity;
import de.ixrolor.ui.connection.ConnectionSearchActivity;
import de.ixrolor.ui.fragments.StationMonitorFragment;
import de.ixrolor.ui.main.MainNavigationActivity;

import org.joda.time.DateTime;

/**
 * Main activity to show departures on a station.
 * Shows {@link de.ixrolor.ui.fragments.StationMonitorFragment}.
 * expects an intent with PARAM_STATION and PARAM_SOURCE set, other parameters are optional.
 */
public class StationMonitorActivity extends NavigationDrawerActivity implements StationMonitorFragment.StationMonitorListener {

    // intent parameters
    public static final String PARAM_STATION = "station";
    public static final String PARAM_DATE = "date";
    public static final String PARAM_SOURCE = "source";
    public static final String PARAM_TRANSPORT_TYPE = "transportType";
    public static final String PARAM_ALARM_ID = "alarmId";
    public static final String PARAM_WIDGET = "widget";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // do not check on foreground when switching between activities from widget or alarm-plugin
        if (getIntent() != null && (getIntent().hasExtra(PARAM_WIDGET) || getIntent().hasExtra(PARAM_ALARM_ID))) {
            checkOnForeground = false;
        }

        switchContent(StationMonitorFragment.class);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // this is the case, if the same activity just gets invoked with new departure-parameters
        StationMonitorFragment fragment = (StationMonitorFragment)getFragment(StationMonitorFragment.class);
        if(fragment != null){
            setParameterFromIntent(fragment, intent);
        }
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
        super.onFragmentActivityCreated(fragment, savedInstanceState);

        // read the station monitor parameters from the intent
        if(fragment instanceof StationMonitorFragment){
            // This runs on every fragment creation, including re-creation, so the intent extras
            // are applied again each time.
            setParameterFromIntent((StationMonitorFragment)fragment, getIntent());
        }
    }

    @Override
    public void switchContent(Class<? extends Fragment> fragmentClass) {
        // Only the station monitor stays inside this activity's drawer. Every other fragment class
        // opens its own top activity.
        if(StationMonitorFragment.class.equals(fragmentClass)){
            // this is done with NavigationDrawerActivity
            super.switchContent(fragmentClass);
        }
        else {
            // this is a new fragment, this is usually done via intent (see MainNavigation)
            MainNavigationActivity.startTopActivity(this, fragmentClass);
        }
    }

    //-----------------------------
    // STATION MONITOR LISTENER
    //-----------------------------
    @Override
    public void getConnectionFromStation(StationMonitorFragment fragment, ConnectionPoint conPoint) {
        // start a connection search from this station and to a new destination
        if(isServerModuleAvailable(ServerModules.ModuleType.CONNECTION)){
            // Without the CONNECTION server module this request does nothing. The station is
            // passed under the key "origin".
            Intent intent = new Intent().setClass(this, getApp().getClassFor(ConnectionSearchActivity.class));
            intent.putExtra("origin", conPoint);

            startActivity(intent);
        }
    }

    private void setParameterFromIntent(StationMonitorFragment fragment, Intent intent){
        DateTime date = null;
        // A missing extra reads as 0, which means "no date", so a null date reaches the fragment.
        // The value goes to Joda's DateTime(long), which counts milliseconds since the epoch.
        long sec_since_epoche = intent.getLongExtra(PARAM_DATE, 0);
        if(sec_since_epoche != 0){
            date = new DateTime(sec_since_epoche);
        }
        ConnectionPoint conPoint = intent.getParcelableExtra(PARAM_STATION);
        // Without a station the fragment is left unchanged, including its transport filter.
        if(conPoint != null){
            // PARAM_SOURCE has to accompany PARAM_STATION, because its string goes straight into
            // SourceParam.valueOf.
            SourceParam source = SourceParam.valueOf(intent.getStringExtra(PARAM_SOURCE));
            fragment.setStation( conPoint, date, source, intent.getStringExtra(PARAM_ALARM_ID));
            fragment.setTransportFilter(intent.getStringExtra(PARAM_TRANSPORT_TYPE));
        }
    }

    /**
     * Back always ends this activity with RESULT_OK instead of navigating inside the drawer.
     */
    @Override
    public void onBackPressed() {
        //return result ok, in case it was started via startActivityForResult(), otherwise this flag will be ignored
        setResult(RESULT_OK);
        finish();

    }
}
