/*
 * Shows one journey in detail. onCreate parses the connection JSON string from the launching
 * intent into the connection field. Once ConnectionDetailFragment's activity is created,
 * onFragmentActivityCreated hands the fragment that connection, time styles decoded by Gson, and
 * any origin, destination and transport filter extras. The fragment calls back here for user
 * actions, and each callback becomes an intent for the station monitor, the footpath map or the
 * ticket product list. The layout is set only after parsing succeeds, and finishing always reports
 * RESULT_OK to the caller.
 */
package de.ixrolor.ui.connection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.gson.Gson;

import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Station;
import de.ixrolor.baselib.logic.objects.TimeStyles;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.navigation.types.route.MapQuestParser;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.transfer.modules.connection.LMConnectionJSONParser;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.payment.ui.ProductListActivity;
import de.ixrolor.ui.departure.StationMonitorActivity;
import de.ixrolor.ui.fragments.ConnectionDetailFragment;
import de.ixrolor.ui.routing.FootPathMapActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity side of ConnectionDetailFragment; the PARAM_* and TIME_STYLES keys are the extras a
 * caller such as ConnectionList fills before starting it.
 */
public class ConnectionDetail extends IxroLorActionBarActivity implements ConnectionDetailFragment.ConnectionDetailListener {
    private final static String LOG_TAG = "ConnectionDetail";

    public static final String PARAM_CONNECTION = "connection";
    public static final String PARAM_ORIGIN = "origin";
    public static final String PARAM_DESTINATION = "destination";
    public static final String PARAM_TRANSPORT_TYPE = "transportType";
    public static final String TIME_STYLES = "timeStyles";


    /**
     * Replaced in onCreate and read by onFragmentActivityCreated, so the fragment receives
     * whatever onCreate left here.
     */
    protected ConnectionObject connection = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If parsing below throws, the field keeps this empty object instead of staying null.
        connection = new ConnectionObject();

        try {
            // The extra is a JSON string, which ConnectionList writes with
            // conn.getJsonObject().toString(); setContentView runs only after parsing succeeds, so
            // a bad payload never inflates the detail layout.
            connection = LMConnectionJSONParser.getConnection(new JSONObject(getIntent().getStringExtra(PARAM_CONNECTION)));
            setContentView(R.layout.connection_detail);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "No valid connection passed: " + getIntent().getStringExtra(PARAM_CONNECTION));
            // Invalid JSON ends the activity at once, and through the finish override the caller
            // still receives RESULT_OK.
            finish();
        }

    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
        if (fragment instanceof ConnectionDetailFragment) {
            ConnectionDetailFragment connectionDetailFragment = (ConnectionDetailFragment) fragment;

            Gson gson = new Gson();

            // TIME_STYLES holds JSON written by new Gson().toJson in ConnectionList, so both sides
            // must agree on the TimeStyles shape.
            TimeStyles timeStyles = gson.fromJson(getIntent().getStringExtra(TIME_STYLES), TimeStyles.class);
            connectionDetailFragment.setConnection(connection, timeStyles);

            // Origin, destination and transport filter are optional, and each fragment setter is
            // called only when the caller put that extra.
            if (getIntent().hasExtra(PARAM_ORIGIN))
                connectionDetailFragment.setOrigin((ConnectionPoint) getIntent().getParcelableExtra(PARAM_ORIGIN));

            if (getIntent().hasExtra(PARAM_DESTINATION))
                connectionDetailFragment.setDestination((ConnectionPoint) getIntent().getParcelableExtra(PARAM_DESTINATION));

            if (getIntent().hasExtra(PARAM_TRANSPORT_TYPE))
                connectionDetailFragment.setTransportFilter(getIntent().getStringExtra(PARAM_TRANSPORT_TYPE));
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
    public void onStationClicked(ConnectionDetailFragment fragment, Station station, String tranportFilter) {
        // Without the station monitor server module, the click is only logged and nothing opens.
        if (!isServerModuleAvailable(ServerModules.ModuleType.STATIONMONITOR)) {
            Log.i(LOG_TAG, "Station was clicked, but there is no station monitor module");
            return;
        }
        // Only stations with a non-empty HAFAS id open the monitor; other clicks fall through
        // without feedback.
        if (!TextUtils.isEmpty(station.getHafasID())) {
            ConnectionPoint cp = new ConnectionPoint(station);
            Intent intent = new Intent().setClass(this, getApp().getClassFor(StationMonitorActivity.class));
            intent.putExtra("station", cp);
            intent.putExtra("transportType", tranportFilter);
            // The date travels as epoch millis from the station's DateTime and is left out when
            // the station has no date.
            DateTime dt = station.getDate();
            if (dt != null) {
                intent.putExtra("date", dt.getMillis());
            }
            intent.putExtra("source", SourceParam.CONNECTION.name());
            startActivity(intent);
        }
    }

    @Override
    public void onShowFootpath(ConnectionDetailFragment fragment, ConnectionPoint start, ConnectionPoint dest, MapQuestParser.MapQuestRouteType routeType) {
        // Opens FootPathMapActivity with the leg's start, destination and route type under fixed
        // keys.
        Intent intent = new Intent(this, getClassFor(FootPathMapActivity.class));

        intent.putExtra("origin", start);
        intent.putExtra("destination", dest);
        intent.putExtra("routeType", routeType);


        startActivity(intent);
    }

    @Override
    public void onBuyTicket(ConnectionDetailFragment fragment, String ticketUrl, ArrayList<String> zones) {

        // The sub region comes from the fragment here, whereas ConnectionList.onTicketClicked
        // sends a freshly constructed SubRegion.
        Intent intent = new Intent(this, getClassFor(ProductListActivity.class));
        intent.putExtra("url", ticketUrl);
        intent.putExtra("retailChannel", "CONNECTION");
        intent.putExtra("subRegion", fragment.getSubRegion());

        // existingZones is added only when zones are known, so the product list sees no extra
        // rather than a null list.
        if (zones != null) {
            intent.putExtra("existingZones", zones);
        }

        startActivity(intent);
    }

    @Override
    public void onBuyTicket(SearchPoi info) {

    }

    @Override
    public void finish() {
        // Runs on every finish path, so the caller gets the same result code whether the user left
        // normally or parsing failed in onCreate.
        setResult(RESULT_OK);

        super.finish();
    }

}
