/*
 * Full history screen. It keeps all five entry types that the base adapter can draw and shows
 * creation dates, since showCreationDate keeps its default. It also adds an options menu whose
 * delete item clears the history database.
 */
package de.ixrolor.ui.fragments.history;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.ixrolor.logic.HistoryDBHelper;
import de.ixrolor.uilib.R;

import java.util.ArrayList;

public class HistoryFragment extends HistoryBaseFragment {

    public HistoryFragment() {
    }

    @Override
    public String getTitle() {
        return getString(R.string.id_3133);
    }

    @Override
    public String getPiwikTyp() {
        return "Shortcut";
    }

    @Override
    protected void initTypesToShow() {
        typesToShow = new ArrayList<>();
        typesToShow.add("CONNECTION");
        typesToShow.add("STATION");
        typesToShow.add("GEO");
        typesToShow.add("TICKET");
        typesToShow.add("POI");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_history, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The delete item clears the history through HistoryDBHelper, then refreshGUI starts a new
        // background load so the list shows what the deletion left. Any other item falls through
        // to the superclass.
        if (item.getItemId() == R.id.menu_deleteHistory) {
            HistoryDBHelper dbHelper = new HistoryDBHelper(getApp().getApplicationContext());
            dbHelper.deleteHistory();
            refreshGUI();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }


}
