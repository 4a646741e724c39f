/*
 * Hosts the results of a connection search. onFragmentActivityCreated copies origin, destination,
 * date, mode, transport type and source from the launching intent into ConnectionListFragment, and
 * the fragment reports user actions back through the listener methods. A tapped connection is
 * serialized and started as ConnectionDetail for a result, while tapping the search parameters
 * reopens ConnectionSearchActivity with the fragment's current values. A ticket tap opens the
 * product list, and server errors, an exhausted list and internal errors each end in a dialog.
 */
package de.ixrolor.ui.connection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;

import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.baselib.logic.objects.TimeStyles;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.payment.ui.ProductListActivity;
import de.ixrolor.ui.fragments.ConnectionListFragment;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

public class ConnectionList extends IxroLorActionBarActivity implements ConnectionListFragment.ConnectionListListener {

    public static final String PARAM_ORIGIN = "origin";
    public static final String PARAM_DESTINATION = "destination";
    public static final String PARAM_DATE = "date";
    public static final String PARAM_IV_TRANSPORT_TYPE = "ivTransportType";
    public static final String PARAM_TRANSPORT_TYPE = "transportType";
    public static final String PARAM_CONNECTION_MODE = "mode";
    public static final String PARAM_SOURCE = "source";

    public static final String PARAM_FAVORITE_CAR_CLASS = "favoriteCarClass";
    public static final String PARAM_RETURN_JOURNEY = "returnJourney";
    public static final String PARAM_DWELLING_TIME = "dwellingTime";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.connection_list);
    }


    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
        if (fragment instanceof ConnectionListFragment) {
            ConnectionListFragment connectionListFragment = (ConnectionListFragment) fragment;

            connectionListFragment.setOrigin((ConnectionPoint) getIntent().getParcelableExtra(PARAM_ORIGIN));
            connectionListFragment.setDestination((ConnectionPoint) getIntent().getParcelableExtra(PARAM_DESTINATION));
            // A missing date extra reaches the fragment as 0 millis.
            connectionListFragment.setDateTime(getIntent().getLongExtra(PARAM_DATE, 0));
            connectionListFragment.setConnectionMode(getIntent().getStringExtra(PARAM_CONNECTION_MODE));
            connectionListFragment.setTransportType(getIntent().getStringExtra(PARAM_TRANSPORT_TYPE));
            // valueOf needs the exact enum constant name, which is the form produced by name() in
            // onParameterClicked.
            connectionListFragment.setSource(SourceParam.valueOf(getIntent().getStringExtra(ConnectionList.PARAM_SOURCE)));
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
    public void onParameterClicked(ConnectionListFragment fragment) {
        // CLEAR_TOP with SINGLE_TOP returns to an existing ConnectionSearchActivity in the task
        // and drops the activities above it, instead of stacking a new search form.
        Intent intent = new Intent().setClass(this, getApp().getClassFor(ConnectionSearchActivity.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(ConnectionSearchActivity.PARAM_ORIGIN, fragment.getOrigin());
        intent.putExtra(ConnectionSearchActivity.PARAM_DESTINATION, fragment.getDestination());
        // A null date is sent as 0 millis, so ConnectionSearchActivity still finds the extra and
        // passes 0 on to its fragment.
        intent.putExtra(ConnectionSearchActivity.PARAM_DATE, fragment.getDateTime() == null ? 0 : fragment.getDateTime().getMillis());
        intent.putExtra(ConnectionSearchActivity.PARAM_TRANSPORT_TYPE, fragment.getTransportType());
        intent.putExtra(ConnectionSearchActivity.PARAM_CONNECTION_MODE, fragment.getConnectionMode());
        // Written as name() so that SourceParam.valueOf in ConnectionSearchActivity can read it
        // back.
        intent.putExtra(ConnectionSearchActivity.PARAM_SOURCE, fragment.getSource().name());

        startActivity(intent);
    }

    @Override
    public void onConnectionClicked(ConnectionListFragment fragment, ConnectionObject conn, TimeStyles time) {
        // Builds the extras ConnectionDetail reads: the connection as a JSON string for
        // LMConnectionJSONParser and the time styles as Gson JSON.
        Intent intent = new Intent(this, getClassFor(ConnectionDetail.class));

        intent.putExtra(ConnectionDetail.PARAM_CONNECTION, conn.getJsonObject().toString());
        intent.putExtra(ConnectionDetail.TIME_STYLES, new Gson().toJson(time));
        intent.putExtra(ConnectionDetail.PARAM_ORIGIN, fragment.getOrigin());
        intent.putExtra(ConnectionDetail.PARAM_DESTINATION, fragment.getDestination());
        // The transport type is forwarded from this activity's own launch intent, not taken from
        // the fragment.
        intent.putExtra(ConnectionDetail.PARAM_TRANSPORT_TYPE, getIntent().getStringExtra(ConnectionList.PARAM_TRANSPORT_TYPE));


        // Started through the fragment, so the result comes back to the fragment with
        // REQUEST_CODE_DETAIL_FRAGMENT. ConnectionDetail always answers RESULT_OK.
        fragment.startActivityForResult(intent, ConnectionListFragment.REQUEST_CODE_DETAIL_FRAGMENT);
    }

    @Override
    public void onTicketClicked(ConnectionListFragment fragment, String ticketUrl) {
        Intent intent = new Intent(this, getClassFor(ProductListActivity.class));
        intent.putExtra("url", ticketUrl);
        intent.putExtra("retailChannel", "CONNECTION");
        // A freshly constructed SubRegion fills the subRegion extra, because the list fragment
        // supplies none here.
        intent.putExtra("subRegion", new SubRegion());

        startActivity(intent);

    }

    @Override
    public void onRestError(ConnectionListFragment fragment, ServerRequest req, boolean connectionFound) {
        // The helper returned by rest() derives the dialog text from the failed request.
        String message = rest().getErrorMessage(this, req);

        // connectionFound selects between the two CustomDialogBuilder forms; the extra argument 0
        // is passed only when no connection was found.
        if (connectionFound) {
            new CustomDialogBuilder(this, message).showDialog();
        } else {
            new CustomDialogBuilder(this, message, 0).showDialog();
        }
    }

    @Override
    public void onNoMoreConnections(ConnectionListFragment fragment) {
        // Shown when the fragment reports that no further connections can be loaded.
        new CustomDialogBuilder(this, getString(R.string.id_2976)).showDialog();
    }

    @Override
    public void onInternalError(ConnectionListFragment fragment) {
        // Generic text, since the fragment passes no detail about the internal error.
        String message = getString(R.string.message_unknown_error);
        new CustomDialogBuilder(this, message).showDialog();
    }

}
