package de.ixrolor.leipzigmobil.ui.teilauto.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.teilauto.TeilAutoStationTransfer;
import de.tormetra.tafdroid.GeoUtils;

/**
 * Diese Klasse stellt ein Element einer {@link TeilAutoSearchAdapter}
 * Liste dar, welches eine Autostation repräsentiert.
 *
 */
public class StationItem extends TeilAutoAdapterItem {

    /**
     * This must be set before onViewCreated is called, because it is used there without a null
     * check.
     */
    private TeilAutoSearchAdapter adapter;

    private class StationViewHolder extends ViewHolder {

        TextView station;
        TextView distance;
        RelativeLayout layout;
        ImageView collapseButton;
    }

    /**
     * Erzeugt ein Stationselement, welches in eine Liste
     * von Stationselementen, passend zu den gegebenen Bedingungen,
     * aufgenommen wird.
     *
     * @param context Anwendungskontext
     * @param layoutResourceId ID des Layouts des Elements
     * @param stationName Die Station, die das Element darstellt
     */
    public StationItem(Context context, int layoutResourceId, TeilAutoStationTransfer stationName) {
        super(context, layoutResourceId, stationName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(ViewHolder holder) {

        final StationViewHolder mHolder = (StationViewHolder) holder;
        final TeilAutoStationTransfer station = (TeilAutoStationTransfer) getObject();
        // The result is unboxed, so the station's long name must be a key in the adapter's map.
        // The adapter's constructor adds one for every station in its list.
        final boolean isCompact = adapter.isStationCollapsed(station.getLongName());

        mHolder.collapseButton.setImageResource(isCompact ? R.drawable.ic_find_next_holo_light : R.drawable.ic_find_previous_holo_light);

        // A new listener is set on each bind because row views are recycled. It captures this
        // bind's state, so a tap sets the opposite of what is currently shown.
        mHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setStationCollapsed(station.getLongName(), !isCompact);
                adapter.notifyDataSetChanged();
            }
        });

        mHolder.station.setText(station.getLongName());
        // The distance is a string parsed as a double. An empty or null value shows a blank, and
        // non-numeric text throws NumberFormatException.
        mHolder.distance.setText(!TextUtils.isEmpty(station.getDistance()) ? GeoUtils
                .getFormattedDistance(Double.valueOf(station.getDistance())) : "");
    }

    public void setAdapter(TeilAutoSearchAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Funktion zum Holen des Elements, welches die Station representiert
     *
     * @return Station, welche ein Stationselement representiert
     */
    public TeilAutoStationTransfer getStation() {
        return (TeilAutoStationTransfer)getObject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ViewHolder onCreateViewHolder(View view) {
        StationViewHolder holder = new StationViewHolder();
        // The root of the station layout must be a RelativeLayout, because the whole row is the
        // click target.
        holder.layout = (RelativeLayout) view;
        holder.station = (TextView) view.findViewById(R.id.teilauto_station);
        holder.distance = (TextView) view.findViewById(R.id.teilauto_distance);
        holder.collapseButton = (ImageView) view.findViewById(R.id.teilauto_collapse);


        return holder;
    }
}
