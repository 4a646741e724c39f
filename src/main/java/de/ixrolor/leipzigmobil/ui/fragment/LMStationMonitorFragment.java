package de.ixrolor.leipzigmobil.ui.fragment;

import de.ixrolor.leipzigmobil.ui.base.StartMode;
import de.ixrolor.ui.fragments.StationMonitorFragment;

public class LMStationMonitorFragment extends StationMonitorFragment {

    /**
     * setStartMode must be called before onStart to take effect.
     */
    private StartMode startMode = StartMode.NORMAL;

    public void setStartMode(StartMode startMode) {this.startMode = startMode;}

    @Override
    public void onStart() {
        super.onStart();

        // Only SEARCH triggers anything; every other mode does nothing here.
        switch (startMode) {
            // go immediately to search activity
            case SEARCH:
                // reset start mode, otherwise search activity will be always opened in case of autoselection
                startMode = StartMode.NORMAL;
                // A null station opens the search instead of a chosen station.
                onSelectStation(null);
                break;
        }
    }
}
