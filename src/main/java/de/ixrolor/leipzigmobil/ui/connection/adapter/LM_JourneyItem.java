/*
 * Renders an intermediate station within one section as a row that shows both its arrival and its
 * departure. The constructor stores the station in the base item and keeps the section, the
 * journey index and the display options. On each bind, onViewCreated asks the adapter whether the
 * journey at journeyIndex is collapsed and hides or shows the whole row accordingly. It then fills
 * the arrival and departure blocks independently, using the same three-way
 * projected/time-difference logic as the end-station rows. The enabled state comes from the
 * section rather than the connection, and the line colour comes from the section's first
 * attribute, parsed as a hex colour.
 */
package de.ixrolor.leipzigmobil.ui.connection.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.Section;
import de.ixrolor.baselib.logic.objects.Station;
import de.ixrolor.baselib.logic.objects.TimeStyles;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.ui.connection.adapter.ConnectionAdapterItem;
import de.ixrolor.ui.connection.views.ConnectionDelayTextView;
import de.tormetra.tafdroid.ui.ViewTools;

public class LM_JourneyItem extends ConnectionAdapterItem {

    /**
     * Supplies the disabled flag and the line colour through its first attribute.
     */
    private Section section;
    /**
     * The key passed to the adapter's isJourneyCollapsed, so all rows with the same index collapse
     * or expand together.
     */
    private int journeyIndex;
    /**
     * A boxed Boolean: a null value would throw when it is unboxed in the if in onViewCreated.
     */
    private Boolean allowStyleChange;
    private TimeStyles styles;


    public LM_JourneyItem(Context context, Station station, Section section, int journeyIndex, Boolean allowStyleChange, TimeStyles styles) {
        super(context, R.layout.lm_connection_detail_journey, station);
        this.section = section;
        this.journeyIndex = journeyIndex;
        this.allowStyleChange = allowStyleChange;
        this.styles = styles;
    }

    @Override
    public void onViewCreated(ViewHolder holder) {
        Station s = (Station) getObject();

        boolean isEnabled = !section.isDisabled();

        TransferViewHolder mHolder = (TransferViewHolder) holder;

        // Passes GONE when the adapter reports the journey collapsed, and VISIBLE otherwise. The
        // root view is cast to ViewGroup, so the layout's root must be a ViewGroup.
        ViewTools.setViewGroupVisibility(getAdapter().isJourneyCollapsed(journeyIndex) ? View.GONE : View.VISIBLE,
                (ViewGroup) mHolder.view);

        // Both time frames forward taps to the same adapter callback, so tapping either one
        // changes the presentation for the whole list.
        if (allowStyleChange) {
            mHolder.view.findViewById(R.id.connection_detail_list_time_frame_arrival).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAdapter().onTimeClicked();
                }
            });

            mHolder.view.findViewById(R.id.connection_detail_list_time_frame_departure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAdapter().onTimeClicked();
                }
            });
        } else {
            /**
             * the user cannot change the presentation of the time => not clickable
             */
            mHolder.view.findViewById(R.id.connection_detail_list_time_frame_arrival).setClickable(false);
            mHolder.view.findViewById(R.id.connection_detail_list_time_frame_departure).setClickable(false);
        }


        mHolder.name.setText(s.getName());
        mHolder.name.setEnabled(isEnabled);
        // Requires at least one attribute whose colour is given without '#'. For example, "FF0000"
        // becomes "#FF0000" and parses to opaque red, while a value that does not parse makes
        // Color.parseColor throw IllegalArgumentException.
        int color = Color.parseColor("#" + section.getAttributes().get(0).getColor());
        mHolder.line.setBackgroundColor(color);

        //
        // Set time and delay (not for projected) ARRIVAL
        //
        boolean hasProjectedTime;
        // Arrival block: same three cases as the departure block below, but reading the arrival
        // getters and writing the Arrival views.
        hasProjectedTime = s.isHasProjectedArrival();

        if (hasProjectedTime) {
            if (styles.isShowTimeDiff()) {
                mHolder.timeTextViewArrival.setText(s.getArrival());
                mHolder.timeTextViewArrival.setTextColor(getContext().getResources().getColor(android.R.color.black));
                // For a disabled section, null is passed instead of the arrival delay.
                mHolder.delayTextViewArrival.setDelay(isEnabled ? s.getArrivalDelay() : null);
                mHolder.delayTextViewArrival.setVisibility(View.VISIBLE);
                mHolder.projectedTimeIconArrival.setVisibility(View.GONE);
            } else {
                mHolder.timeTextViewArrival.setText(s.getProjectedArrival());
                mHolder.timeTextViewArrival.setTextColor(getContext().getResources().getColor(R.color.ixrolor_green));
                mHolder.delayTextViewArrival.setVisibility(View.GONE);
                mHolder.projectedTimeIconArrival.setVisibility(View.VISIBLE);
            }
        } else {
            mHolder.timeTextViewArrival.setText(s.getArrival());
            mHolder.timeTextViewArrival.setTextColor(getContext().getResources().getColor(android.R.color.black));
            // INVISIBLE keeps the arrival delay's space, so the arrival and departure columns keep
            // their layout.
            mHolder.delayTextViewArrival.setVisibility(View.INVISIBLE);
            mHolder.projectedTimeIconArrival.setVisibility(View.GONE);
        }
        mHolder.timeTextViewArrival.setEnabled(isEnabled);

        // The station has a single platform, so it is shown once for both arrival and departure.
        if (!TextUtils.isEmpty(s.getPlatform())) {
            mHolder.platform.setText(getContext().getString(R.string.id_3061, s.getPlatform()));
        } else {
            mHolder.platform.setText("");
        }

        //
        // Set time and delay (not for projected) DEPARTURE
        //
        hasProjectedTime = s.isHasProjectedDeparture();

        // hasProjectedTime is reused here and now refers to the departure, not the arrival.
        if (hasProjectedTime) {
            if (styles.isShowTimeDiff()) {
                mHolder.timeTextViewDeparture.setText(s.getDeparture());
                mHolder.timeTextViewDeparture.setTextColor(getContext().getResources().getColor(android.R.color.black));
                mHolder.delayTextViewDeparture.setDelay(isEnabled ? s.getDepartureDelay() : null);
                mHolder.delayTextViewDeparture.setVisibility(View.VISIBLE);
                mHolder.projectedTimeIconDeparture.setVisibility(View.GONE);
            } else {
                mHolder.timeTextViewDeparture.setText(s.getProjectedDeparture());
                mHolder.timeTextViewDeparture.setTextColor(getContext().getResources().getColor(R.color.ixrolor_green));
                mHolder.delayTextViewDeparture.setVisibility(View.GONE);
                mHolder.projectedTimeIconDeparture.setVisibility(View.VISIBLE);
            }
        } else {
            mHolder.timeTextViewDeparture.setText(s.getDeparture());
            mHolder.timeTextViewDeparture.setTextColor(getContext().getResources().getColor(android.R.color.black));
            // As on the arrival side, the delay slot stays in the layout but shows nothing.
            mHolder.delayTextViewDeparture.setVisibility(View.INVISIBLE);
            mHolder.projectedTimeIconDeparture.setVisibility(View.GONE);
        }
        mHolder.timeTextViewDeparture.setEnabled(isEnabled);

    }

    @Override
    public ViewHolder onCreateViewHolder(View view) {
        // Caches the views of both time blocks; their ids differ only by an arrival or departure
        // suffix.
        TransferViewHolder holder = new TransferViewHolder();
        holder.timeTextViewArrival = (TextView) view.findViewById(R.id.connection_detail_list_time_arrival);
        holder.timeTextViewDeparture = (TextView) view.findViewById(R.id.connection_detail_list_time_departure);
        holder.projectedTimeIconArrival = view.findViewById(R.id.connection_list_projected_departure_time_icon_arrival);
        holder.projectedTimeIconDeparture = view.findViewById(R.id.connection_list_projected_departure_time_icon_departure);
        holder.delayTextViewArrival = (ConnectionDelayTextView) view.findViewById(R.id.connection_detail_list_delay_arrival);
        holder.delayTextViewDeparture = (ConnectionDelayTextView) view.findViewById(R.id.connection_detail_list_delay_departure);
        holder.line = view.findViewById(R.id.connection_detail_transport_line);
        holder.name = (TextView) view.findViewById(R.id.connection_detail_list_station);
        holder.platform = (TextView) view.findViewById(R.id.connection_detail_list_platform);
        holder.view = view;
        return holder;
    }

    /**
     * view is the row root; it is used both for the collapse visibility and for finding the two
     * time frames.
     */
    private class TransferViewHolder extends ViewHolder {
        TextView timeTextViewArrival;
        TextView timeTextViewDeparture;
        View projectedTimeIconArrival;
        View projectedTimeIconDeparture;
        ConnectionDelayTextView delayTextViewArrival;
        ConnectionDelayTextView delayTextViewDeparture;
        View line;
        TextView name;
        TextView platform;
        View view;
    }

}
