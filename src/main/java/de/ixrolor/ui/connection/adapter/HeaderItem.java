/*
 * Renders the header row of a section in two modes chosen by whether the section has attributes.
 * With attributes it shows the first attribute's short label, colour, label and icon. Tapping that
 * header toggles its journey's collapse flag in the adapter and rebuilds the list when the pass
 * list is non-empty. Without attributes it shows a walk row naming the next stop and a foot path
 * button whose click goes through the adapter to the fragment.
 */
package de.ixrolor.ui.connection.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.Attribute;
import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Section;
import de.ixrolor.baselib.navigation.types.route.MapQuestParser;
import de.ixrolor.ui.connection.views.ShortLabelTextView;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;

import java.lang.reflect.Field;

public class HeaderItem extends ConnectionAdapterItem {

    private int journeyIndex;
    /**
     * Set through this class's setAdapter and read by both click handlers.
     */
    private ConnectionDetailAdapter adapter;
    /**
     * The whole connection, needed to find what follows this section.
     */
    private ConnectionObject c;

    public HeaderItem(Context context, Section s, int journeyIndex, ConnectionObject c) {
        super(context, R.layout.connection_detail_header, s);
        this.journeyIndex = journeyIndex;
        this.c = c;
    }

    @Override
    public void onViewCreated(ViewHolder holder) {
        final Section cs = (Section) getObject();
        HeaderViewHolder mHolder = (HeaderViewHolder) holder;
        int pos = cs.getPosition();
        mHolder.label.setEnabled(!cs.isDisabled() ? true : false);
        if (cs.getAttributes() != null) {
            mHolder.leftLabel.setVisibility(View.VISIBLE);
            mHolder.leftLabelWalk.setVisibility(View.GONE);
            mHolder.footpath.setVisibility(View.GONE);
            Attribute csa = cs.getAttributes().get(0);
            mHolder.leftLabel.setText(csa.getShortLabel());
            mHolder.leftLabel.resetTextSize();
            String labelText;
            try {
                // The colour string gets a '#' prefix for Color.parseColor; if parsing fails the
                // error is only logged and the background keeps whatever it had.
                mHolder.leftLabel.setBackgroundColor(Color.parseColor("#" + csa.getColor()));
            }
            catch (Exception e) {
                Log.i("ConnectionDetail", "FARBE: " + csa.getColor());
            }
            labelText = csa.getLabel();
            mHolder.label.setText(labelText);
            mHolder.image.setVisibility(View.VISIBLE);
            setImage(mHolder.image, csa.getIcon());
            LinearLayout ll_detailHeader = (LinearLayout) mHolder.view.findViewById(R.id.cd_header);
            ll_detailHeader.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A section with an empty pass list has nothing to expand, so the tap does
                    // nothing.
                    if (!cs.getPasslist().isEmpty()) {
                        adapter.setJourneyCollapsed(journeyIndex, !adapter.isJourneyCollapsed(journeyIndex));
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        else {
            mHolder.leftLabel.setVisibility(View.GONE);
            mHolder.leftLabelWalk.setVisibility(View.VISIBLE);
            mHolder.image.setVisibility(View.GONE);
            // The listener is cleared because a recycled header view may still carry the toggle
            // listener of an earlier header with attributes.
            mHolder.view.findViewById(R.id.cd_header).setOnClickListener(null);
            String destination;
            // For the last section the target is the connection's arrival station, otherwise the
            // next section's departure: with three sections, position 0 names section 1's
            // departure station and position 2 the arrival station.
            if (pos == c.getSections().size() - 1) {
                destination = c.getArrivalStation().getName();
            }
            else {
                destination = c.getSections().get(pos + 1).getDepartureStation().getName();
            }
            mHolder.label.setText(getContext().getString(R.string.id_2777, destination));
            mHolder.footpath.setVisibility(View.VISIBLE);
            mHolder.footpath.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Origin and destination come from this section's own departure and arrival
                    // stations, and the route type is always pedestrian.
                    ConnectionPoint origin = new ConnectionPoint(cs.getDepartureStation());
                    ConnectionPoint destination = new ConnectionPoint(cs.getArrivalStation());

                    adapter.onFootPathClicked(origin, destination,
                            MapQuestParser.MapQuestRouteType.MQ_ROUT_TYPE_PEDESTRIAN);

                }
            });
        }

    }

    /**
     * Resolves an icon file name to a drawable id by reflection on R.drawable after stripping
     * '.png', so 'bus.png' looks up the field bus; a missing field is logged and hides the image,
     * while a null or empty name changes nothing.
     */
    private void setImage(ImageView image, String icon) {
        if (icon != null && !"".equals(icon)) {
            int iconId = 0;
            icon = icon.replace(".png", "");
            try {
                Field f = R.drawable.class.getField(icon);
                iconId = f.getInt(null);
                image.setImageResource(iconId);
            }
            catch (Exception e) {
                Log.e("ICON", "Failure to get drawable id " + icon, e);
                image.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the adapter in this class's own field, which the click handlers read; the field
     * inherited from the base class is left unset.
     */
    public void setAdapter(ConnectionDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public ViewHolder onCreateViewHolder(View view) {
        HeaderViewHolder holder = new HeaderViewHolder();
        holder.label = (TextView) view.findViewById(R.id.cd_header_label);
        holder.leftLabel = (ShortLabelTextView) view.findViewById(R.id.cd_header_short_label);
        holder.leftLabelWalk = (ImageView) view.findViewById(R.id.cd_header_short_label_walk);
        holder.image = (ImageView) view.findViewById(R.id.connection_detail_list_transport_icon);
        holder.footpath = (ImageView) view.findViewById(R.id.connection_detail_list_footpath);
        // The root view is kept so onViewCreated can find the cd_header container to attach click
        // listeners.
        holder.view = view;
        return holder;
    }

    private class HeaderViewHolder extends ViewHolder {

        View view;
        TextView label;
        ShortLabelTextView leftLabel;
        ImageView leftLabelWalk;
        ImageView image;
        ImageView footpath;

    }

    public interface HeaderItemListener {

        void onFootPathClicked(ConnectionPoint origin, ConnectionPoint destination,
                MapQuestParser.MapQuestRouteType routeType);

    }

}
