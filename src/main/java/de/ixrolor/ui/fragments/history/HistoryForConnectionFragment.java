/*
 * Shows the shared history limited to connection, station, GEO and POI entries, so tickets are
 * filtered out. onCreate switches creation dates off, and getPiwikTyp returns "Shortcut".
 */
package de.ixrolor.ui.fragments.history;

import android.os.Bundle;

import java.util.ArrayList;

public class HistoryForConnectionFragment extends HistoryBaseFragment {



    public HistoryForConnectionFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCreationDate = false;
    }

    @Override
    protected void initTypesToShow() {
        typesToShow = new ArrayList<>();
        typesToShow.add("CONNECTION");
        typesToShow.add("STATION");
        typesToShow.add("GEO");
        typesToShow.add("POI");
    }

    @Override
    public String getPiwikTyp() {
        return "Shortcut";
    }
}
