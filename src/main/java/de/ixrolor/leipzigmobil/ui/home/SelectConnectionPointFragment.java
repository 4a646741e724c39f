/*
 * Lets the user pick a connection point by typing into an autocomplete search field, through the
 * field's two default entries (map and shortcuts), or from history and favorites lists whose
 * listeners resolve to this fragment. Each accepted point goes through onConnectionPointSelected,
 * which writes a history entry and passes the point to the host together with a SourceParam naming
 * where it came from. The typed listener is taken from the base mListener in onAttach. The
 * controls are built in onActivityCreated, once the view exists, and a running search is cancelled
 * in onStop. The map and shortcut entries are only forwarded to the host, which opens those
 * screens itself.
 */
package de.ixrolor.leipzigmobil.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.HistoryDBHelper;
import de.ixrolor.logic.LocationSearchAutoCompleteTextView;
import de.ixrolor.logic.SearchLocation;
import de.ixrolor.logic.objects.SearchFromMap;
import de.ixrolor.logic.objects.SearchFromShortcuts;
import de.ixrolor.logic.objects.shortcut.ShortCut;
import de.ixrolor.ui.fragments.favorites.FavoriteBaseFragment;
import de.ixrolor.ui.fragments.history.HistoryBaseFragment;
import de.tormetra.tafdroid.server.ServerRequest;

public class SelectConnectionPointFragment extends IxroLorBaseFragment implements
        HistoryBaseFragment.HistoryListener, FavoriteBaseFragment.FavoriteListener {

    /**
     * Callbacks the hosting activity must implement; onAttach enforces this with a cast.
     */
    public interface SelectCPListener extends IxroLorBaseFragment.IxroLorBaseListener {
        void onShowMap();

        void onShowShortcuts();

        void onConnectionPointSelected(ConnectionPoint cp, SourceParam source);
    }

    /**
     * The base class mListener cast to SelectCPListener in onAttach; every selection and
     * navigation request goes out through it.
     */
    private SelectCPListener selectCPListener;

    /**
     * Assigned in prepareControls from the inflated view and used again in onStop to cancel a
     * pending search.
     */
    private LocationSearchAutoCompleteTextView stationEdit;

    /**
     * Public no-argument constructor, which Android needs to re-create the fragment.
     */
    public SelectConnectionPointFragment()

    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_shortcut_fragment, container,
                false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // mListener is read after super.onAttach returns. A host that does not implement
            // SelectCPListener fails at once with a ClassCastException that names the object.
            selectCPListener = (SelectCPListener) mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(mListener
                    + " must implement SelectCPListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // prepareControls calls getView(), which is only available after onCreateView, so it runs
        // here rather than in onAttach.
        prepareControls();
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the generic title first; a REQUEST_KEY extra of 16 replaces it with the origin
        // title and 17 with the destination title, while any other value or a missing extra (read
        // as 0) keeps the generic one.
        getActivity().setTitle(R.string.id_320);

        if (getActivity().getIntent().getIntExtra("REQUEST_KEY", 0) == 16) {
            getActivity()
                    .setTitle(R.string.screen_title_select_connection_point_origin);
        }
        if (getActivity().getIntent().getIntExtra("REQUEST_KEY", 0) == 17) {
            getActivity()
                    .setTitle(R.string.screen_title_select_connection_point_destination);
        }

    }

    @Override
    public String getPiwikTyp() {
        return "Conection";
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops an outstanding lookup so its callbacks do not keep working after the fragment is
        // stopped.
        stationEdit.cancelSearch();
    }

    /**
     * Builds the two default entries, configures the search field for the current region and all
     * location types, and wires its callbacks to this fragment and the host.
     */
    protected void prepareControls() {
        SearchFromShortcuts shortcutsItem = new SearchFromShortcuts();
        shortcutsItem.setName(getString(R.string.search_from_favorites));
        SearchFromMap nearStationsItem = new SearchFromMap();
        nearStationsItem.setName(getString(R.string.id_3410));

        stationEdit = (LocationSearchAutoCompleteTextView) getView()
                .findViewById(R.id.station_monitor_edit);
        stationEdit.setRegion(region.getShortName());
        // The map entry is added before the shortcuts entry, so the default items keep that order.
        stationEdit.addDefaulItem(nearStationsItem);
        stationEdit.addDefaulItem(shortcutsItem);
        stationEdit.setSearchLocationTypes(new SearchLocation.SearchLocationType[] {
                SearchLocation.SearchLocationType.ALL
        });

        stationEdit
                .setOnSearchListener(new LocationSearchAutoCompleteTextView.OnSearchListener() {

                    @Override
                    public void onStopSearch() {
                        // Search callbacks can arrive after the fragment has been detached; the
                        // progress indicator is only switched off while it is still added.
                        if (isAdded()) {
                            getActionBarActivity()
                                    .setSupportProgressBarIndeterminateVisibility(
                                            false);
                        }
                    }

                    @Override
                    public void onStartSearch() {
                        getActionBarActivity()
                                .setSupportProgressBarIndeterminateVisibility(
                                        true);
                    }

                    @Override
                    public void onItemSelected(ConnectionPoint connectionPoint) {
                        // A typed search result is tagged DIRECT and goes through the same
                        // history-and-callback path as list picks.
                        onConnectionPointSelected(connectionPoint,
                                SourceParam.DIRECT);
                    }

                    @Override
                    public void onTextChanged(CharSequence text) {
                    }

                    @Override
                    public void onRestError(ServerRequest request) {
                        if (isAdded()) {
                            getActionBarActivity()
                                    .setSupportProgressBarIndeterminateVisibility(
                                            false);
                        }
                    }

                    @Override
                    public void onSelectFromMap() {
                        // The host starts the map activity for a result and later feeds the chosen
                        // station back into onConnectionPointSelected.
                        selectCPListener.onShowMap();
                    }

                    @Override
                    public void onSelectFromShortcuts() {
                        selectCPListener.onShowShortcuts();
                    }

                    @Override
                    public void onCurrentLocationSelected() {
                    }

                });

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

    @Override
    public void onStationSelectedFromFavorites(ConnectionPoint station, View v) {
        // Each station, POI and address pick from favorites is tagged FAVORITE; connection and
        // ticket picks below are ignored.
        onConnectionPointSelected(station, SourceParam.FAVORITE);
    }

    @Override
    public void onPOISelectedFromFavorites(ConnectionPoint poi, View v) {
        onConnectionPointSelected(poi, SourceParam.FAVORITE);
    }

    @Override
    public void onAddressSelectedFromFavorites(ConnectionPoint address, View v) {
        onConnectionPointSelected(address, SourceParam.FAVORITE);
    }

    @Override
    public void onConnectionSelectedFromFavorites(ConnectionPoint origin,
            ConnectionPoint destination) {

    }

    @Override
    public void onTicketSelectedFromFavorites(String link) {

    }

    @Override
    public void onStationSelectedFromHistory(ConnectionPoint station, View v) {
        // History picks are tagged HISTORY and take the same path as the favorites picks.
        onConnectionPointSelected(station, SourceParam.HISTORY);
    }

    @Override
    public void onPOISelectedFromHistory(ConnectionPoint poi, View v) {
        onConnectionPointSelected(poi, SourceParam.HISTORY);
    }

    @Override
    public void onAddressSelectedFromHistory(ConnectionPoint address, View v) {
        onConnectionPointSelected(address, SourceParam.HISTORY);
    }

    @Override
    public void onConnectionSelectedFromHistory(ConnectionPoint origin,
            ConnectionPoint destination) {

    }

    @Override
    public void onTicketSelectedFromHistory(String rebuyLink) {

    }

    /**
     * Public so the host can pass in map results. History is written before the listener call
     * because the host's handler finishes the activity.
     */
    public void onConnectionPointSelected(ConnectionPoint cp, SourceParam source) {
        updateHistory(cp);
        selectCPListener.onConnectionPointSelected(cp, source);
    }

    /**
     * add the selected station to history
     */
    private void updateHistory(ConnectionPoint connectionPoint) {
        // Each entry is a ShortCut with a null first argument and the current time in
        // milliseconds.
        HistoryDBHelper dbHelper = new HistoryDBHelper(getApp()
                .getApplicationContext());
        dbHelper.addEntryToHistory(new ShortCut(null, connectionPoint,
                System.currentTimeMillis()));
    }

}
