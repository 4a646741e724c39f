/*
 * List adapter that shows search results as checkable rows, each labelled with the result's name.
 * setStations replaces both the rows and the list of selected POIs. getView then ticks a row's
 * check box when a selected POI has the same name as that row's result. Selection is matched by
 * name only, so two results that share a name are always checked or unchecked together.
 */
package de.ixrolor.leipzigmobil.teilauto.station;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.leipzigmobil.R;

import java.util.ArrayList;
import java.util.List;

public class TeilAutoStationAdapter extends ArrayAdapter<ISearchResult> {

    /**
     * Selected POIs that getView consults. setStations replaces the whole list, and it may become
     * null, which counts as nothing selected.
     */
    private List<SearchPoi> selectedResults = new ArrayList<SearchPoi>();

    public TeilAutoStationAdapter(Context context) {

        super(context, R.layout.list_item_multiple_choice_2);
    }

    /**
     * Takes the caller's selection list itself and keeps no copy, so later changes by the caller
     * show up in the next getView pass.
     */
    public void setStations(List<ISearchResult> objects, List<SearchPoi> selectedResults) {

        this.selectedResults = selectedResults;

        clear();
        addAll(objects);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_multiple_choice_2, parent, false);
        }

        CheckBox checkBox;

        checkBox = (CheckBox) convertView.findViewById(R.id.list_item_check_box);
        checkBox.setTag(getItem(position).getName());
        checkBox.setChecked(isStationSelected(getItem(position).getName()));
        checkBox.setVisibility(View.VISIBLE);



        TextView oneLineView;

        oneLineView = (TextView) convertView.findViewById(R.id.list_item_text);
        oneLineView.setText(getItem(position).getName());
        oneLineView.setTextColor(Color.BLACK);


        return convertView;
    }

    /**
     * Scans the list in order and compares names with equals. A null or empty selection returns
     * false.
     */
    private boolean isStationSelected(String name) {

        if (selectedResults != null && !selectedResults.isEmpty()) {

            for (SearchPoi searchResult : selectedResults) {

                if (searchResult.getName().equals(name)) {

                    return true;
                }
            }
        }
        return false;
    }

}
