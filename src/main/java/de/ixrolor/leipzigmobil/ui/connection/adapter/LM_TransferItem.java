/*
 * Renders one transfer row of a connection detail list, showing the stop where one section arrives
 * and the next one departs. The constructor keeps both sections, the owning connection, a click
 * flag and the time styles, and hands the layout and the arrival station to the base item.
 * onCreateViewHolder caches the child views in a TransferViewHolder, and onViewCreated fills them.
 * The arrival half is filled from arrivalSection's arrival station and the departure half from
 * departureSection's departure station, each choosing one of three time displays. Taps on either
 * time frame go to the adapter's onTimeClicked only when allowStyleChange is set.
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
import de.ixrolor.ui.connection.views.ConnectionDelayTextView;

public class LM_TransferItem extends ConnectionAdapterItem {

    /**
     * Section ending at this transfer; its arrival station supplies the upper time, delay and
     * platform, and SectionHelper derives the upper strip colour from it.
     */
    private Section arrivalSection;
    /**
     * Section starting at this transfer; its departure station supplies the shown stop name and
     * the lower time, delay and platform.
     */
    private Section departureSection;
    /**
     * Only its disabled flag is read, to grey out the name and times and to withhold delay values.
     */
    private ConnectionObject connection;
    /**
     * True wires both time frames to the adapter callback; false makes them non-clickable.
     */
    private boolean allowStyleChange;
    /**
     * isShowTimeDiff picks between scheduled time with a delay badge and projected time in green.
     */
    private TimeStyles styles;

    public LM_TransferItem(Context context, Section arrivalSection, Section departureSection, ConnectionObject connection, boolean allowStyleChange, TimeStyles styles) {
        // The super argument dereferences arrivalSection before any field is set, so a null
        // arrivalSection throws here.
        super(context, R.layout.lm_connection_detail_transfer, arrivalSection.getArrivalStation());
        this.arrivalSection = arrivalSection;
        this.departureSection = departureSection;
        this.connection = connection;
        this.allowStyleChange = allowStyleChange;
        this.styles = styles;
    }

    @Override
    public void onViewCreated(ViewHolder h) {
        // Computed once per bind; a disabled connection disables the name and both times and
        // passes null instead of a delay.
        final boolean isEnabled = !connection.isDisabled();

        // The cast relies on the holder being the one onCreateViewHolder builds for this item.
        TransferViewHolder holder = (TransferViewHolder) h;

        // Both frames call the same adapter method, and this item keeps no state about the click.
        if (allowStyleChange) {
            holder.view.findViewById(R.id.connection_detail_list_time_frame_arrival).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getAdapter().onTimeClicked();
                }
            });
            holder.view.findViewById(R.id.connection_detail_list_time_frame_departure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getAdapter().onTimeClicked();
                }
            });
        } else {
            //deactivate all click events
            holder.view.findViewById(R.id.connection_detail_list_time_frame_arrival).setClickable(false);
            holder.view.findViewById(R.id.connection_detail_list_time_frame_departure).setClickable(false);
        }

        // The stop name comes from the departing section, so if the two stations differ the
        // departure stop is the one shown.
        holder.name.setText(departureSection.getDepartureStation().getName());
        holder.name.setEnabled(isEnabled);

        int color = SectionHelper.getColor(getContext(), arrivalSection);
        Station station = arrivalSection.getArrivalStation();
        holder.lineArrival.setBackgroundColor(color);

        // Example: projected arrival present with showTimeDiff true gives the scheduled time in
        // black plus a visible delay; with showTimeDiff false it gives the projected time in green
        // plus the icon; no projected arrival gives the scheduled time, a hidden delay and no
        // icon.
        if (station.isHasProjectedArrival()) {
            if (styles.isShowTimeDiff()) {
                holder.timeTextViewArrival.setText(station.getArrival());
                holder.timeTextViewArrival.setTextColor(getContext().getResources().getColor(android.R.color.black));

                int delay = station.getArrivalDelay().intValue();
                // Null is passed for a disabled connection, so the delay view gets no value to
                // display.
                holder.delayTextViewArrival.setDelay(isEnabled ? station.getArrivalDelay() : null);
                holder.delayTextViewArrival.setVisibility(View.VISIBLE);

                holder.projectedTimeIconArrival.setVisibility(View.GONE);
            } else {
                holder.timeTextViewArrival.setText(station.getProjectedArrival());
                holder.timeTextViewArrival.setTextColor(getContext().getResources().getColor(R.color.ixrolor_green));

                holder.delayTextViewArrival.setVisibility(View.GONE);
                holder.projectedTimeIconArrival.setVisibility(View.VISIBLE);
            }
        } else {
            holder.timeTextViewArrival.setText(station.getArrival());
            holder.timeTextViewArrival.setTextColor(getContext().getResources().getColor(android.R.color.black));

            // INVISIBLE keeps the delay view's layout space, while the projected branch uses GONE,
            // which removes it.
            holder.delayTextViewArrival.setVisibility(View.INVISIBLE);

            holder.projectedTimeIconArrival.setVisibility(View.GONE);
        }

        holder.timeTextViewArrival.setEnabled(isEnabled);

        holder.name.setText(departureSection.getDepartureStation().getName());
        holder.name.setEnabled(isEnabled);

        // An empty or null platform sets the text to "" explicitly, so no earlier platform text
        // stays on this view.
        if (!TextUtils.isEmpty(station.getPlatform())) {
            holder.platformArrival.setText(getContext().getString(R.string.id_3061, station.getPlatform()));
        } else {
            holder.platformArrival.setText("");
        }

        // The locals are reused: from here station is the departure station, so the platform check
        // further down reads the departure platform.
        color = SectionHelper.getColor(getContext(), departureSection);
        station = departureSection.getDepartureStation();
        holder.lineDeparture.setBackgroundColor(color);

        // Same three-way choice as the arrival half, driven by the departure projection flag and
        // getDepartureDelay.
        if (station.isHasProjectedDeparture()) {
            if (styles.isShowTimeDiff()) {
                holder.timeTextViewDeparture.setText(station.getDeparture());
                holder.timeTextViewDeparture.setTextColor(getContext().getResources().getColor(android.R.color.black));

                int delay = station.getDepartureDelay().intValue();
                holder.delayTextViewDeparture.setDelay(isEnabled ? station.getDepartureDelay() : null);
                holder.delayTextViewDeparture.setVisibility(View.VISIBLE);

                holder.projectedTimeIconDeparture.setVisibility(View.GONE);
            } else {
                holder.timeTextViewDeparture.setText(station.getProjectedDeparture());
                holder.timeTextViewDeparture.setTextColor(getContext().getResources().getColor(R.color.ixrolor_green));

                holder.delayTextViewDeparture.setVisibility(View.GONE);
                holder.projectedTimeIconDeparture.setVisibility(View.VISIBLE);
            }
        } else {
            holder.timeTextViewDeparture.setText(station.getDeparture());
            holder.timeTextViewDeparture.setTextColor(getContext().getResources().getColor(android.R.color.black));

            holder.delayTextViewDeparture.setVisibility(View.INVISIBLE);

            holder.projectedTimeIconDeparture.setVisibility(View.GONE);
        }


        holder.timeTextViewDeparture.setEnabled(isEnabled);

        if (!TextUtils.isEmpty(station.getPlatform())) {
            holder.platformDeparture.setText(getContext().getString(R.string.id_3061, station.getPlatform()));
        } else {
            holder.platformDeparture.setText("");
        }
    }


    /**
     * Each view is looked up once by id and cast to the type onViewCreated uses, so the layout
     * must provide these ids with these types.
     */
    @Override
    public ViewHolder onCreateViewHolder(View view) {
        TransferViewHolder holder = new TransferViewHolder();

        holder.timeTextViewArrival = (TextView) view.findViewById(R.id.connection_detail_list_time_arrival);
        holder.timeTextViewDeparture = (TextView) view.findViewById(R.id.connection_detail_list_time_departure);
        holder.projectedTimeIconArrival = view.findViewById(R.id.connection_list_projected_departure_time_icon_arrival);
        holder.projectedTimeIconDeparture = view.findViewById(R.id.connection_list_projected_departure_time_icon_departure);
        holder.delayTextViewArrival = (ConnectionDelayTextView) view.findViewById(R.id.connection_detail_list_delay_arrival);
        holder.delayTextViewDeparture = (ConnectionDelayTextView) view.findViewById(R.id.connection_detail_list_delay_departure);
        holder.lineArrival = view.findViewById(R.id.connection_detail_transport_line_arrival);
        holder.lineDeparture = view.findViewById(R.id.connection_detail_transport_line_departure);
        holder.name = (TextView) view.findViewById(R.id.connection_detail_list_station);
        holder.platformArrival = (TextView) view.findViewById(R.id.connection_detail_list_platform_arrival);
        holder.platformDeparture = (TextView) view.findViewById(R.id.connection_detail_list_platform_departure);
        // The root view is kept so onViewCreated can find the two time frames, which are not
        // cached as fields.
        holder.view = view;

        return holder;
    }

    /**
     * Being a non-static inner class, each holder keeps a reference to the enclosing item.
     */
    private class TransferViewHolder extends ConnectionAdapterItem.ViewHolder {
        TextView timeTextViewArrival, timeTextViewDeparture;
        View lineArrival, lineDeparture;
        TextView name;
        TextView platformArrival, platformDeparture;
        View view;
        ConnectionDelayTextView delayTextViewArrival, delayTextViewDeparture;
        View projectedTimeIconArrival;
        View projectedTimeIconDeparture;
    }
}
