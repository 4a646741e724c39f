/*
 * Lets the user pick a station, either directly in the StationMonitorSelectFragment or on a map
 * started for a result. Both paths end in handleFinish, which returns the station and its source
 * name as a RESULT_OK result unless configureWidget is set. The map opens at once when the current
 * region has a search module and POI categories. Otherwise a ServerTask first reloads the region
 * configuration and opens the map only if the reloaded region has a search module. mServerTask
 * keeps at most one such task and is cancelled in onStop.
 */
package de.ixrolor.ui.departure;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.server.json.RegionJSONParser;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.logic.WidgetConnectionPoint;
import de.ixrolor.ui.fragments.StationMonitorSelectFragment;
import de.ixrolor.ui.views.BaseInfoWindow;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import server.ServerTask;

/**
 * This activity asks the user for departure parameters, and return them as a result.
 */
public class StationMonitorSelect extends IxroLorActionBarActivity implements StationMonitorSelectFragment.StationMonitorSelectListener, BaseFragment.FragmentListenerProxy {

    // activity parameters
    public static final String PARAM_SOURCE = "source";
    /**
     * The same key is used for the station passed in, the station returned by the map and the
     * station in this activity's own result.
     */
    public static final String PARAM_STATION = "station";

    // request codes
    private static final int REQUEST_NEAR_STATIONS = 2;

    /**
     * While true, handleFinish neither sets a result nor finishes, so the screen stays open after
     * a station is chosen.
     */
    protected boolean configureWidget = false;
    /**
     * The field holds the latest region reload; it is only cleared in onStop, not when the task
     * completes.
     */
    private ServerTask mServerTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_monitor_select);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // cancel server task if running in stopped activity
        if(mServerTask != null){
            mServerTask.cancel(true);
            // Clearing the field means a later onShowNearStations does not cancel this task a
            // second time.
            mServerTask = null;
        }
    }

    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // Fragment results are not handled here; the map result arrives in the activity-level
        // onActivityResult below.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a station picked on the map is processed; leaving the map with Back keeps this
        // screen open.
        if(resultCode == RESULT_OK && requestCode == REQUEST_NEAR_STATIONS){
            // If the map returns no Intent, both values stay null: the fragment's station is
            // cleared and an empty RESULT_OK result is returned.
            ConnectionPoint cp = null;
            SourceParam p = null;
            if(data != null){
                // The source travels as the constant's name, the same form that finish writes with
                // name().
                p = SourceParam.valueOf(data.getStringExtra(PARAM_SOURCE));
                cp = data.getParcelableExtra(PARAM_STATION);
            }

            // update station in fragment
            StationMonitorSelectFragment f = (StationMonitorSelectFragment)getSupportFragmentManager().findFragmentById(R.id.station_monitor_select_fragment);
            f.setStation(cp);

            // finish/return result
            handleFinish(cp, p);
        }
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {

        // intent is invoked to get the station of the station select/set by widget
        ConnectionPoint conPoint = getIntent().getParcelableExtra(PARAM_STATION);

        // The intent's station may be null when none was passed, and the fragment is then given
        // null.
        if(fragment instanceof StationMonitorSelectFragment){
            StationMonitorSelectFragment f = (StationMonitorSelectFragment)fragment;
            f.setStation(conPoint);
        }
    }

    @Override
    public void onDestroyView(BaseFragment fragment) {
        // N/A
    }

    @Override
    public void userInput(BaseFragment fragment) {
        // N/A
    }

    @Override
    public void onResume(BaseFragment fragment) {
        // N/A
    }

    // *************************************************************
    // STATION SEARCH LISTENER
    // *************************************************************

    @Override
    public void onShowDeparture(StationMonitorSelectFragment f, ConnectionPoint cp, SourceParam origin) {
        handleFinish(cp, origin);
    }

    @Override
    public void onShowNearStations(StationMonitorSelectFragment f) {

        Region region = getApp().getRegion();
        boolean start_map = false;

        // check if region has a search module
        ServerModules.ServerModule search_module = region.getModules().getModule(ServerModules.ModuleType.SEARCH);
        // The map opens at once only when there is a search module, a POI container and a non-null
        // category list; any missing piece triggers the region reload instead.
        if(search_module != null){
            // if region has search module, it also MIGHT have POI categories
            if(region.getPoiContainer() != null && region.getPoiContainer().getPoiCategories() != null){
                // display categories and start activity to show them on search map by one click
                start_map = true;
            }
        }
        if(start_map){
            startMapActivity();
        } else {
            // A reload still running from an earlier tap is cancelled before it is replaced.
            if(mServerTask != null){
                // do not use two asynctasks for the same purpose
                mServerTask.cancel(true);
            }

            // serverRequest and appContext come from ServerTask and are shared between the
            // background step and onPostExecute.
            mServerTask = new ServerTask(this) {
                private Region newRegion = null;

                @Override
                protected Void doInBackground(Void... params) {
                    // check if there is an update for the given region
                    serverRequest = BaseApp.getInstance().rest().base().getRegionConfig(region.getId(), null, null);

                    // parse the response and save the instance
                    if(serverRequest.isSuccesfullRequest()){
                        try {
                            // If parsing fails, newRegion stays null and onPostExecute shows the
                            // unknown-error dialog.
                            newRegion = RegionJSONParser.getRegion(new JSONObject(serverRequest.getResponse()));
                        } catch (JSONException e) {
                            Log.e("ServerTask", "Failed to update the region");
                        }
                    }


                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // Outcomes: a failed request shows the server's error text; a successful one
                    // with an unparsable region or no search module shows the generic error; only
                    // a parsed region with a search module replaces the app region and opens the
                    // map.
                    if(!serverRequest.isSuccesfullRequest()){
                        String message = StationMonitorSelect.this.rest().getErrorMessage(appContext, serverRequest);
                        new CustomDialogBuilder(StationMonitorSelect.this, message).showDialog();
                    }
                    else if(newRegion!=null && newRegion.getModules().getModule(ServerModules.ModuleType.SEARCH)!=null){
                        // region has been updated with the given changes
                        StationMonitorSelect.this.getApp().setRegion(newRegion);
                        // The reloaded region needs no POI categories here, unlike the direct
                        // check in onShowNearStations.
                        StationMonitorSelect.this.startMapActivity();

                    }
                    else {
                        String message = StationMonitorSelect.this.getString(R.string.message_unknown_error);
                        new CustomDialogBuilder(StationMonitorSelect.this, message).showDialog();
                    }
                }
            };
            mServerTask.execute();
        }
    }

    @Override
    public void onShowShortcuts(StationMonitorSelectFragment f) {

    }

    @Override
    public void onRestError(StationMonitorSelectFragment f, ServerRequest req) {
        String message = rest().getErrorMessage(this, req);
        new CustomDialogBuilder(this, message).showDialog();
    }

    private void startMapActivity(){
        Intent intent = new Intent().setClass(this, getApp().getClassFor(SearchMapActivity.class));
        // The call origin tells the map that it was opened for station selection.
        intent.putExtra("callOrigin", BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.STATION);
        // The chosen station comes back through onActivityResult under REQUEST_NEAR_STATIONS.
        startActivityForResult(intent, REQUEST_NEAR_STATIONS);
    }

    // *************************************************************
    // CLOSING FUNCTION
    // *************************************************************

    private void finish(ConnectionPoint station, SourceParam origin){
        Intent intent = new Intent();
        // Station and source are written together, so the receiver sees both extras or neither;
        // RESULT_OK is set in both cases.
        if(station != null){
            intent.putExtra(PARAM_STATION, station);
            intent.putExtra(PARAM_SOURCE, origin.name());
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    protected void handleFinish(ConnectionPoint station, SourceParam origin){
        // Both selection paths go through here, so configureWidget controls finishing in one
        // place.
        if (!configureWidget) {
            // finish activity and return result
            finish(station, origin);
        }
    }

    @Override
    public BaseFragment.BaseListener getListener(BaseFragment fragment, ArrayList<String> ids) {
        // Any fragment other than the selection fragment gets the selection fragment, looked up by
        // layout id, as its listener; the selection fragment itself reports to this activity.
        if(!(fragment instanceof StationMonitorSelectFragment)){
            return (StationMonitorSelectFragment)getSupportFragmentManager().findFragmentById(R.id.station_monitor_select_fragment);
        }
        return this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The home button is set up again on every focus change, gained or lost.
        setupHomeButton();
    }

    @Override
    public void widgetConfigured(WidgetConnectionPoint configuredWidget) {
        // N/A
    }
}
