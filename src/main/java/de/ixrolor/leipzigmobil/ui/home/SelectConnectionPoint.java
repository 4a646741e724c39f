/*
 * Hosts the connection-point selection fragment and hands one result back to the calling activity
 * through setResult and finish. A point picked in the fragment arrives in
 * onConnectionPointSelected, is added to history and is returned under PARAM_CP. The map and
 * shortcut entries start other activities for a result, and onActivityResult tells them apart by
 * request code. A map result is fed back through the fragment so that it takes the same path as a
 * typed pick. A favorite chosen from the shortcut list is returned under PARAM_SHORTCUT instead.
 */
package de.ixrolor.leipzigmobil.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;
import de.ixrolor.leipzigmobil.ui.SelectExistingShortCutActivity;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.logic.HistoryDBHelper;
import de.ixrolor.logic.objects.shortcut.ShortCut;
import de.ixrolor.ui.departure.SearchMapActivity;
import de.ixrolor.ui.views.BaseInfoWindow;

import java.util.ArrayList;

/**
 * allow the user to select a connection point
 * */
public class SelectConnectionPoint extends IxroLorActionBarActivity implements BaseFragment.FragmentListenerProxy,
        SelectConnectionPointFragment.SelectCPListener {

    /**
     * Result extra holding the chosen ConnectionPoint; each finish path sets exactly one of
     * PARAM_CP or PARAM_SHORTCUT, so callers can check which key is present.
     */
    public static final String PARAM_CP = "connectionPoint";
    public static final String PARAM_SHORTCUT = "shortcut";

    /**
     * These request codes are compared in onActivityResult and must stay distinct from each other.
     */
    private static final int REQUEST_NEAR_STATIONS = 1;
    private static final int REQUEST_SELECT_SHORTCUT = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_connectionpoint);
    }

    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode,
            int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment,
            Bundle savedInstanceState) {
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

    /**
     * A SelectConnectionPointFragment gets this activity as its listener; any other BaseFragment,
     * such as a history or favorites list, gets the SelectConnectionPointFragment from the layout,
     * which implements those list listeners. That fragment must exist under
     * R.id.select_connectionpoint_fragment.
     */
    @Override
    public BaseFragment.BaseListener getListener(BaseFragment fragment,
            ArrayList<String> fragmentIdentifier) {
        if (fragment instanceof SelectConnectionPointFragment)
            return this;
        else {
            return (SelectConnectionPointFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.select_connectionpoint_fragment);
        }

    }

    /**
     * Writes the history entry before building the result, then finish closes the screen so the
     * caller's onActivityResult receives RESULT_OK with PARAM_CP.
     */
    @Override
    public void onConnectionPointSelected(ConnectionPoint cp,
            SourceParam source) {
        updateHistory(cp);

        Intent i = new Intent();
        i.putExtra(PARAM_CP, cp);
        setResult(RESULT_OK, i);
        finish();
    }

    private void onShortcutSelected(HomeScreenFavorite shortcut) {
        Intent i = new Intent();
        i.putExtra(PARAM_SHORTCUT, shortcut);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * add the selected station to history
     * 
     * @param station
     */
    private void updateHistory(ConnectionPoint station) {
        // A new helper is built on each call, using the application context rather than the
        // activity.
        HistoryDBHelper dbHelper = new HistoryDBHelper(getApp()
                .getApplicationContext());
        dbHelper.addEntryToHistory(new ShortCut(null, station, System
                .currentTimeMillis()));
    }

    @Override
    public void onShowMap() {

        // The map activity class is resolved through getApp().getClassFor, and callOrigin CP is
        // passed along with it.
        Intent intent = new Intent().setClass(this,
                getApp().getClassFor(SearchMapActivity.class));
        intent.putExtra("callOrigin",
                BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.CP);
        startActivityForResult(intent, REQUEST_NEAR_STATIONS);
    }

    @Override
    public void onShowShortcuts() {
        Intent intent = new Intent(this, SelectExistingShortCutActivity.class);
        startActivityForResult(intent, REQUEST_SELECT_SHORTCUT);
    }

    /**
     * Results other than RESULT_OK are ignored and leave this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_NEAR_STATIONS: {
                    // source stays null when the map result carries no "source" extra.
                    SourceParam source = null;
                    if (data.hasExtra("source"))
                        source = SourceParam.valueOf(data
                                .getStringExtra("source"));
                    ConnectionPoint station = (ConnectionPoint) data
                            .getParcelableExtra("station");
                    // Routing through the fragment reuses its history-plus-callback path, which
                    // ends back in onConnectionPointSelected here and finishes.
                    SelectConnectionPointFragment scpf = (SelectConnectionPointFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.select_connectionpoint_fragment);
                    scpf.onConnectionPointSelected(station, source);
                }
                    break;
                case REQUEST_SELECT_SHORTCUT: {
                    // Without a "favorite" extra nothing is returned and the activity keeps
                    // running.
                    if (data.hasExtra("favorite")) {
                        HomeScreenFavorite favorite = (HomeScreenFavorite) data.getParcelableExtra("favorite");
                        onShortcutSelected(favorite);
                    }
                }
                    break;
            }
        }
    }

}
