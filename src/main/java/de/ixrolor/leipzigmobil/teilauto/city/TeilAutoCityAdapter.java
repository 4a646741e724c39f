package de.ixrolor.leipzigmobil.teilauto.city;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoCity;

import java.util.List;

/**
 * Rows show the name of each car-sharing city of the city dialog. setCities replaces the shown
 * list, for example with the result of a name filter.
 */
public class TeilAutoCityAdapter extends ArrayAdapter<TeilAutoCity> {

    public TeilAutoCityAdapter(Context context) {

        super(context, android.R.layout.simple_list_item_1);
    }

    /**
     * A null list empties the dialog list.
     */
    public void setCities(List<TeilAutoCity> cities) {

        clear();
        if (cities != null) {
            addAll(cities);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        TextView nameView = (TextView) convertView.findViewById(android.R.id.text1);
        TeilAutoCity city = getItem(position);
        nameView.setText(city != null ? city.getName() : "");
        // The dialog uses a light picker style, so the text is drawn dark like the station rows.
        nameView.setTextColor(Color.BLACK);

        return convertView;
    }
}
