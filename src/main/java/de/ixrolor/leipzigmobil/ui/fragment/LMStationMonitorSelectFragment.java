/*
 * Narrows the station monitor selection pager to a single history page and hides its page
 * indicator. The pager list is replaced before the superclass call, and the indicator is looked up
 * in the view afterward.
 */
package de.ixrolor.leipzigmobil.ui.fragment;

import android.os.Bundle;
import android.view.View;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.ui.fragments.StationMonitorSelectFragment;
import de.ixrolor.ui.fragments.history.HistoryForStationMonitorFragment;

public class LMStationMonitorSelectFragment extends StationMonitorSelectFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // reduce fragments for pager
        PAGER_FRAGMENTS = new String[] {
                HistoryForStationMonitorFragment.class.getName() };
        super.onActivityCreated(savedInstanceState);

        // hide page indicator
        getView().findViewById(R.id.station_monitor_page_indicator).setVisibility(View.GONE);

    }

}
