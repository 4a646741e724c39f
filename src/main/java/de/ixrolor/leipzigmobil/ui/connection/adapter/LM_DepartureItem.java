/*
 * Renders the first station of a connection as one row of the connection detail list, using the
 * station passed to the base item. onCreateViewHolder caches the row's child views in a holder,
 * and onViewCreated fills them. stationType selects which time fields are used: for STATION_LAST
 * the arrival time, projected arrival and arrival delay are read, and for any other value the
 * departure ones are. The line strip takes the colour of the first section only if the connection
 * has sections. Disabled connections mark the time, name and delay as disabled, and time taps
 * reach the adapter only when style changes are allowed.
 */
package de.ixrolor.leipzigmobil.ui.connection.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.Section;
import de.ixrolor.baselib.logic.objects.Station;
import de.ixrolor.baselib.logic.objects.TimeStyles;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.app.logic.SectionHelper;
import de.ixrolor.ui.connection.adapter.ConnectionAdapterItem;
import de.ixrolor.ui.connection.adapter.JourneyItem;
import de.ixrolor.ui.connection.views.ConnectionDelayTextView;

import org.apache.commons.collections4.CollectionUtils;

public class LM_DepartureItem extends ConnectionAdapterItem {


    private boolean allowStyleChange;
    /**
     * Only STATION_LAST is tested, so every other value behaves the same and reads departure data.
     */
    private JourneyItem.STATION_TYPE stationType;
    private TimeStyles styles;
    private ConnectionObject connection;

    public LM_DepartureItem(Context context, ConnectionObject connection, boolean allowStyleChange, JourneyItem.STATION_TYPE stationType, TimeStyles styles) {
        super(context, R.layout.lm_connection_detail_departure, connection.getDepartureStation());
        this.allowStyleChange = allowStyleChange;
        this.stationType = stationType;
        this.styles = styles;
        this.connection = connection;
    }

    @Override
    public void onViewCreated(ViewHolder holder) {
        // The departure station given to super in the constructor.
        Station s = (Station) getObject();

        boolean isEnabled = !connection.isDisabled();

        DepartureViewHolder mHolder = (DepartureViewHolder) holder;

        // When allowed, the listener is attached again on every bind; otherwise the frame is made
        // unclickable.
        if (allowStyleChange) {
            mHolder.view.findViewById(R.id.connection_detail_list_time_frame).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAdapter().onTimeClicked();
                }
            });
        } else {
            /**
             * the user cannot change the presentation of the time => not clickable
             */
            mHolder.view.findViewById(R.id.connection_detail_list_time_frame).setClickable(false);
        }

        // isNotEmpty is false for a null or an empty list, so in either case the line keeps the
        // background it already had.
        if (CollectionUtils.isNotEmpty(connection.getSections())) {
            int color = SectionHelper.getColor(getContext(), connection.getSections().get(0));
            mHolder.line.setBackgroundColor(color);
        }

        String time;
        // Example: with STATION_LAST the row shows s.getArrival(); with any other type it shows
        // s.getDeparture().
        if (stationType != JourneyItem.STATION_TYPE.STATION_LAST) {
            time = s.getDeparture();
        } else {
            time = s.getArrival();
        }

        //
        // Set time and delay (not for projected)
        //
        boolean hasProjectedTime;
        // Uses the same station-type choice as the time above, so the projected check and the time
        // always refer to the same event.
        if (stationType != JourneyItem.STATION_TYPE.STATION_LAST) {
            hasProjectedTime = s.isHasProjectedDeparture();
        } else {
            hasProjectedTime = s.isHasProjectedArrival();
        }

        if (hasProjectedTime) {
            String projectedTime;
            if (stationType != JourneyItem.STATION_TYPE.STATION_LAST) {
                projectedTime = s.getProjectedDeparture();
            } else {
                projectedTime = s.getProjectedArrival();
            }
            // In this case the scheduled time stays in black with a delay badge. Otherwise the
            // projected time replaces it in green and the projected icon is shown.
            if (styles.isShowTimeDiff()) {
                mHolder.timeTextView.setText(time);
                mHolder.timeTextView.setTextColor(getContext().getResources().getColor(android.R.color.black));
                // The delay follows the same choice; for a disabled connection null is passed
                // instead.
                int delay = stationType != JourneyItem.STATION_TYPE.STATION_LAST ? s.getDepartureDelay() : s.getArrivalDelay();
                mHolder.delayTextView.setDelay(isEnabled ? delay : null);
                mHolder.delayTextView.setVisibility(View.VISIBLE);
                mHolder.projectedTimeIcon.setVisibility(View.GONE);
            } else {
                mHolder.timeTextView.setText(projectedTime);
                mHolder.timeTextView.setTextColor(getContext().getResources().getColor(R.color.ixrolor_green));
                mHolder.delayTextView.setVisibility(View.GONE);
                mHolder.projectedTimeIcon.setVisibility(View.VISIBLE);
            }
        } else {
            mHolder.timeTextView.setText(time);
            mHolder.timeTextView.setTextColor(getContext().getResources().getColor(android.R.color.black));
            // INVISIBLE keeps the delay view's space in the layout, unlike the GONE used in the
            // projected-only case.
            mHolder.delayTextView.setVisibility(View.INVISIBLE);
            mHolder.projectedTimeIcon.setVisibility(View.GONE);
        }
        mHolder.timeTextView.setEnabled(isEnabled);


        mHolder.name.setText(s.getName());
        mHolder.name.setEnabled(isEnabled);

        // A null or empty platform clears the text instead of leaving text from an earlier bind.
        if (!TextUtils.isEmpty(s.getPlatform())) {
            mHolder.platform.setText(getContext().getString(R.string.id_3061, s.getPlatform()));
        } else {
            mHolder.platform.setText("");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(View view) {
        // Caches the child views once; onViewCreated relies on every field set here.
        DepartureViewHolder holder = new DepartureViewHolder();
        holder.timeTextView = (TextView) view.findViewById(R.id.connection_detail_list_time);
        holder.projectedTimeIcon = view.findViewById(R.id.connection_list_projected_departure_time_icon);
        holder.delayTextView = (ConnectionDelayTextView) view.findViewById(R.id.connection_detail_list_delay);
        holder.line = view.findViewById(R.id.connection_detail_transport_line);
        holder.name = (TextView) view.findViewById(R.id.connection_detail_list_origin);
        holder.platform = (TextView) view.findViewById(R.id.connection_detail_list_platform);
        holder.view = view;
        return holder;
    }

    /**
     * The cast in onViewCreated depends on this type being the one that onCreateViewHolder
     * returns.
     */
    private class DepartureViewHolder extends ViewHolder {
        TextView timeTextView;
        View projectedTimeIcon;
        ConnectionDelayTextView delayTextView;
        View line;
        TextView name;
        TextView platform;
        View view;
    }

}
