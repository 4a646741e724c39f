/*
 * Lets the user pick a point for a new home-screen shortcut, either from an autocomplete search
 * field with a single default map entry or from history and favorites lists whose listeners
 * resolve to this fragment. List picks and map results go through onConnectionPointSelected, which
 * writes a history entry before calling the host. A typed search result goes to the host directly,
 * without a history entry. No SourceParam is passed on. The typed listener is taken from the base
 * mListener in onAttach, the controls are built in onActivityCreated, and a running search is
 * cancelled in onStop.
 */
package de.ixrolor.leipzigmobil.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.HistoryDBHelper;
import de.ixrolor.logic.LocationSearchAutoCompleteTextView;
import de.ixrolor.logic.SearchLocation;
import de.ixrolor.logic.objects.SearchFromMap;
import de.ixrolor.logic.objects.shortcut.ShortCut;
import de.ixrolor.ui.fragments.favorites.FavoriteBaseFragment;
import de.ixrolor.ui.fragments.history.HistoryBaseFragment;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.ArrayList;

public class SelectShortCutFragment extends IxroLorBaseFragment implements
        HistoryBaseFragment.HistoryListener, FavoriteBaseFragment.FavoriteListener {
    /**
     * Callbacks the host activity must implement; the cast in onAttach enforces this.
     */
    public interface SelectShortCutListener extends IxroLorBaseFragment.IxroLorBaseListener {
        void onShowMap();

        void onShowSortcuts();

        void onConnectionPointSelected(final ConnectionPoint connectionPointSelected);
    }

    private static final String[] PAGER_FRAGMENTS = new String[] {
            HistoryForHomeFragment.class.getName()
    };

    /**
     * Hides the base class field of the same name; it holds the same object typed as
     * SelectShortCutListener, and the base one is reached through super.mListener.
     */
    private SelectShortCutListener mListener;

    private LocationSearchAutoCompleteTextView stationEdit;

    private PagerAdapter pagerAdapter;

    /**
     * Public no-argument constructor, which Android needs to re-create the fragment.
     */
    public SelectShortCutFragment()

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
            // Read after super.onAttach returns; a host of the wrong type fails immediately with a
            // ClassCastException.
            mListener = (SelectShortCutListener) super.mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(super.mListener
                    + " must implement SlectShortCutListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because prepareControls needs the view created in onCreateView.
        prepareControls();
        setHasOptionsMenu(true);
    }

    @Override
    public String getPiwikTyp() {
        return "Shortcut";
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any outstanding lookup once the fragment is stopped.
        stationEdit.cancelSearch();
    }

    /**
     * Adds only the map entry as a default item, then sets the region, all location types and the
     * search callbacks.
     */
    protected void prepareControls() {
        SearchFromMap nearStationsItem = new SearchFromMap();
        nearStationsItem.setName(getString(R.string.id_3410));

        stationEdit = (LocationSearchAutoCompleteTextView) getView()
                .findViewById(R.id.station_monitor_edit);
        // region comes from the base class and restricts the search to its short name.
        stationEdit.setRegion(region.getShortName());
        stationEdit.addDefaulItem(nearStationsItem);
        stationEdit
                .setSearchLocationTypes(new SearchLocation.SearchLocationType[] { SearchLocation.SearchLocationType.ALL });

        stationEdit
                .setOnSearchListener(new LocationSearchAutoCompleteTextView.OnSearchListener() {

                    @Override
                    public void onStopSearch() {
                        // The progress indicator is only touched while the fragment is still
                        // added, since search callbacks may arrive after it is detached.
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
                        // A typed result goes straight to the host without updateHistory, unlike
                        // list and map picks, which go through onConnectionPointSelected.
                        mListener
                                .onConnectionPointSelected(connectionPoint);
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
                        // The host opens the map for a result and then calls
                        // onConnectionPointSelected on this fragment with the station it returns.
                        mListener.onShowMap();

                    }

                    @Override
                    public void onSelectFromShortcuts() {
                        // Forwarded to the host as onShowSortcuts.
                        mListener.onShowSortcuts();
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

    /**
     * Public so the host can pass in map results. The history entry is written before the host is
     * told, because the host then moves on to configuration.
     */
    public void onConnectionPointSelected(ConnectionPoint cp) {
        updateHistory(cp);

        mListener.onConnectionPointSelected(cp);
    }

    @Override
    public void onStationSelectedFromFavorites(ConnectionPoint station, View v) {
        // Station, POI and address picks from favorites and history all reduce to
        // onConnectionPointSelected; connection and ticket picks are ignored.
        onConnectionPointSelected(station);
    }

    @Override
    public void onPOISelectedFromFavorites(ConnectionPoint poi, View v) {
        onConnectionPointSelected(poi);
    }

    @Override
    public void onAddressSelectedFromFavorites(ConnectionPoint address, View v) {
        onConnectionPointSelected(address);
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
        onConnectionPointSelected(station);
    }

    @Override
    public void onPOISelectedFromHistory(ConnectionPoint poi, View v) {
        onConnectionPointSelected(poi);
    }

    @Override
    public void onAddressSelectedFromHistory(ConnectionPoint address, View v) {
        onConnectionPointSelected(address);
    }

    @Override
    public void onConnectionSelectedFromHistory(ConnectionPoint origin,
            ConnectionPoint destination) {

    }

    @Override
    public void onTicketSelectedFromHistory(String rebuyLink) {

    }

    /**
     * add the selected station to history
     *
     * @param connectionPoint
     */
    private void updateHistory(ConnectionPoint connectionPoint) {
        // Stores a ShortCut with a null first argument, the point and the current time in
        // milliseconds, using a helper built on the application context.
        HistoryDBHelper dbHelper = new HistoryDBHelper(getApp()
                .getApplicationContext());
        dbHelper.addEntryToHistory(new ShortCut(null, connectionPoint,
                System.currentTimeMillis()));
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = Fragment.instantiate(getActivity(),
                    PAGER_FRAGMENTS[position]);
            Bundle b = new Bundle();
            ArrayList<String> fragmentIdentifier = new ArrayList<String>();
            fragmentIdentifier.add(f.getClass().getName());
            b.putStringArrayList("FragmentIdentifier", fragmentIdentifier);
            f.setArguments(b);

            return f;
        }

        @Override
        public int getCount() {
            return PAGER_FRAGMENTS.length;
        }
    }

}
