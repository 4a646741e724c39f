/*
 * Renders one station row of a section's journey, in first, last, stopover and simple variants.
 * The station type picks the layout, which time (departure or arrival) is shown and whether the
 * row carries the collapse button. The adapter's per-journey collapse flag decides that button's
 * icon and whether stopovers are visible. Tapping the button flips the flag and rebuilds the
 * adapter's list; tapping the time frame calls the adapter's onTimeClicked when style changes are
 * allowed.
 */
package de.ixrolor.ui.connection.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.Attribute;
import de.ixrolor.baselib.logic.objects.Section;
import de.ixrolor.baselib.logic.objects.Station;
import de.ixrolor.baselib.logic.objects.TimeStyles;
import de.ixrolor.ui.connection.views.ConnectionDelayTextView;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.ui.ViewTools;

public class JourneyItem extends ConnectionAdapterItem {

    private int journeyIndex;
    private ConnectionDetailAdapter adapter;
    private STATION_TYPE stationType;
    private Boolean allowStyleChange;
    private Section section;
    private TimeStyles styles;

    public JourneyItem(Context context, Station s, Section section, int journeyIndex, Boolean allowStyleChange, STATION_TYPE stationType, TimeStyles styles) {
        // Stopovers use their own layout, so they form a separate view type from all other station
        // types.
        super(context,
              stationType == STATION_TYPE.STATION_NORMAL ? R.layout.connection_detail_journey_stopover
                                                         : R.layout.connection_detail_journey, s);
        this.section = section;
        this.journeyIndex = journeyIndex;
        this.allowStyleChange = allowStyleChange;
        this.stationType = stationType;
        this.styles = styles;
    }

    @Override
    public void onViewCreated(ViewHolder holder) {
        Station s = (Station) getObject();
        boolean isEnabled = !section.isDisabled() ? true : false;
        JourneyViewHolder mHolder = (JourneyViewHolder) holder;

        if (stationType == STATION_TYPE.STATION_NORMAL) {
            // Stopover rows are shown or hidden as a whole group to match the journey's collapse
            // flag.
            ViewGroup viewGroup = (ViewGroup) mHolder.view;
            int resourceId = adapter.isJourneyCollapsed(journeyIndex) ? View.GONE : View.VISIBLE;
            ViewTools.setViewGroupVisibility(resourceId, viewGroup);
        }

        if (allowStyleChange) {
            View timeFrame;
            timeFrame = mHolder.view.findViewById(R.id.connection_detail_list_time_frame);

            timeFrame.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    adapter.onTimeClicked();
                }
            });
        }
        else {
            // Made unclickable so a recycled view does not keep an earlier time frame listener
            // active.
            mHolder.view.findViewById(R.id.connection_detail_list_time_frame).setClickable(false);
        }

        // The section must have at least one attribute with a colour string that Color.parseColor
        // accepts; nothing catches a failure here.
        Attribute csa = section.getAttributes().get(0);
        int color = Color.parseColor("#" + csa.getColor());
        mHolder.line.setBackgroundColor(color);

        String time;
        // Every type but STATION_LAST shows the departure, including STATION_LAST_SIMPLE.
        if (stationType != STATION_TYPE.STATION_LAST) {
            time = s.getDeparture();
        }
        else {
            time = s.getArrival();
        }
        boolean hasProjectedTime;
        if (stationType != STATION_TYPE.STATION_LAST) {
            hasProjectedTime = s.isHasProjectedDeparture();
        }
        else {
            hasProjectedTime = s.isHasProjectedArrival();
        }

        if (hasProjectedTime) {
            String projectedTime;
            if (stationType != STATION_TYPE.STATION_LAST) {
                projectedTime = s.getProjectedDeparture();
            }
            else {
                projectedTime = s.getProjectedArrival();
            }

            // With time differences on, the scheduled time stays black and the delay view shows
            // the offset, or null for a disabled section; otherwise the projected time replaces it
            // in green with the projected time icon.
            if (styles.isShowTimeDiff()) {
                mHolder.timeTextView.setText(time);
                mHolder.timeTextView.setTextColor(getContext().getResources().getColor(android.R.color.black));
                int delay;
                if (stationType != STATION_TYPE.STATION_LAST) {
                    delay = s.getDepartureDelay();
                }
                else {
                    delay = s.getArrivalDelay();
                }
                mHolder.delayTextView.setDelay(isEnabled ? delay : null);
                mHolder.delayTextView.setVisibility(View.VISIBLE);
                mHolder.projectedTimeIcon.setVisibility(View.GONE);
            }
            else {
                mHolder.timeTextView.setText(projectedTime);
                mHolder.timeTextView.setTextColor(getContext().getResources().getColor(R.color.ixrolor_green));
                mHolder.delayTextView.setVisibility(View.GONE);
                mHolder.projectedTimeIcon.setVisibility(View.VISIBLE);
            }

        }
        else {
            mHolder.timeTextView.setText(time);
            mHolder.timeTextView.setTextColor(getContext().getResources().getColor(android.R.color.black));
            // INVISIBLE hides the delay view but keeps its space in the layout.
            mHolder.delayTextView.setVisibility(View.INVISIBLE);
            mHolder.projectedTimeIcon.setVisibility(View.GONE);
        }

        mHolder.timeTextView.setEnabled(isEnabled);
        mHolder.station.setText(s.getName());
        mHolder.station.setEnabled(isEnabled);

        if (stationType == STATION_TYPE.STATION_FIRST) {
            // The flag is captured at bind time, so a tap stores the opposite of what the icon
            // shows: if journey 1 is collapsed the button shows the next icon, a tap stores false
            // and the rebuilt list includes journey 1's stopovers.
            final boolean isCompact = adapter.isJourneyCollapsed(journeyIndex);

            mHolder.collapseButton.setImageResource(isCompact ? R.drawable.ic_find_next_holo_light
                                                             : R.drawable.ic_find_previous_holo_light);
            mHolder.collapseButton.setVisibility(View.VISIBLE);
            mHolder.collapseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    adapter.setJourneyCollapsed(journeyIndex, !isCompact);
                    adapter.notifyDataSetChanged();
                }
            });

        }
        else if (mHolder.collapseButton != null) {
            mHolder.collapseButton.setVisibility(View.GONE);
        }

        // An empty pass list leaves nothing to expand, so the button is hidden whatever the
        // station type.
        if (section.getPasslist().isEmpty()) {
            mHolder.collapseButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(s.getPlatform())) {
            mHolder.platform.setText(getContext().getString(R.string.id_3061, s.getPlatform()));
        }
        else {
            // Cleared explicitly because the view may be recycled from a row that had a platform.
            mHolder.platform.setText("");
        }

    }

    public enum STATION_TYPE {
            STATION_FIRST, STATION_LAST, STATION_NORMAL, STATION_FIRST_SIMPLE, STATION_LAST_SIMPLE
    }

    public interface JourneyItemListener {
        void onTimeClicked(Section section);
    }

    @Override
    public void setAdapter(ConnectionDetailAdapter adapter) {
        this.adapter = adapter;
    }

    public STATION_TYPE getStationType() {
        return stationType;
    }

    /**
     * The adapter uses this index together with the station type to decide whether the row is
     * filtered out.
     */
    public int getJourneyIndex() {
        return journeyIndex;
    }

    @Override
    public ViewHolder onCreateViewHolder(View view) {
        JourneyViewHolder holder = new JourneyViewHolder();
        holder.line = view.findViewById(R.id.connection_detail_transport_line);
        holder.timeTextView = (TextView) view.findViewById(R.id.connection_detail_list_time);
        holder.projectedTimeIcon = view.findViewById(R.id.connection_list_projected_departure_time_icon);
        holder.delayTextView = (ConnectionDelayTextView) view.findViewById(R.id.connection_detail_list_delay);
        holder.station = (TextView) view.findViewById(R.id.connection_detail_list_station);
        holder.platform = (TextView) view.findViewById(R.id.connection_detail_list_platform);
        holder.collapseButton = (ImageView) view.findViewById(R.id.connection_detail_list_collapse);
        holder.view = view;
        return holder;
    }

    private class JourneyViewHolder extends ViewHolder {
        View view;
        View line;
        TextView timeTextView;
        View projectedTimeIcon;
        ConnectionDelayTextView delayTextView;
        TextView station;
        TextView platform;
        ImageView collapseButton;
    }
}
