/*
 * Shows only STATION entries from the shared history list. onCreate turns creation dates off, so
 * rows carry just an icon, a name and the favorite star.
 */
package de.ixrolor.ui.fragments.history;

import android.os.Bundle;

import java.util.ArrayList;

public class HistoryForStationMonitorFragment extends HistoryBaseFragment{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCreationDate = false;
    }

    @Override
    protected void initTypesToShow() {
        typesToShow = new ArrayList<>();
        typesToShow.add("STATION");
    }

    @Override
    public String getPiwikTyp() {
        return "Shortcut";
    }
}
