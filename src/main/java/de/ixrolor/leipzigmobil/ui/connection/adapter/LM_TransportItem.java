/*
 * Renders one section of a connection's journey as a detail-list row. The constructor passes the
 * section to the base item as its object and stores the journey index. onViewCreated first resets
 * the icon, label colour and footpath listener, then branches: a section with attributes is drawn
 * as a transit line coloured from its first attribute, with an icon from setImage and a button
 * that toggles the journey's collapsed state in the adapter. Otherwise the section type string
 * selects WALK, CAR, BIKE, TAXI or DWELLING, each setting an icon, a SectionHelper colour and a
 * label. The first four also wire a footpath button that asks the adapter for a route of a
 * matching type between the section's stations.
 */
package de.ixrolor.leipzigmobil.ui.connection.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import de.ixrolor.baselib.logic.objects.Attribute;
import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Section;
import de.ixrolor.baselib.navigation.types.route.MapQuestParser;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.app.logic.SectionHelper;
import de.ixrolor.ui.connection.adapter.ConnectionAdapterItem;
import de.tormetra.tafdroid.Log;

public class LM_TransportItem extends ConnectionAdapterItem {

    /**
     * Key the collapse button passes to the adapter's isJourneyCollapsed and setJourneyCollapsed;
     * it comes from the caller, not from the section.
     */
    private int journeyIndex;

    public LM_TransportItem(Context context, Section section, int index, ConnectionObject connection) {
        super(context, R.layout.lm_connection_detail_transport, section);
        journeyIndex = index;
    }

    @Override
    public void onViewCreated(ViewHolder h) {
        // getObject returns what the constructor gave super, which is always a Section here.
        final Section cs = (Section) getObject();
        TransportViewHolder holder = (TransportViewHolder) h;

        final boolean isEnabled = !cs.isDisabled();
        holder.label.setEnabled(isEnabled);

        holder.footpath.setOnClickListener(null);
        holder.transport_icon.setVisibility(View.VISIBLE);
        int color = R.color.list_text_color;
        holder.label.setTextColor(getContext().getResources().getColor(color));

        // Attributes are checked before the type string, so a section with attributes is drawn as
        // transit whatever its type; a type outside the five below gets only the resets above.
        if (cs.getAttributes() != null) {
            holder.footpath.setVisibility(View.GONE);

            // The collapse button appears only when the passlist holds at least one stop.
            holder.collapseButton.setVisibility(cs.getPasslist().size() > 0 ? View.VISIBLE : View.GONE);

            // Only the first attribute is read.
            Attribute csa = cs.getAttributes().get(0);
            color = 0;
            try {
                // The attribute colour is hex without '#', so "FF0000" becomes "#FF0000", opaque
                // red; if parsing fails, the value is logged and color stays 0, which is fully
                // transparent in ARGB.
                color = Color.parseColor("#" + csa.getColor());

            } catch (Exception e) {
                Log.i("ConnectionDetail", "FARBE: " + csa.getColor());
            }
            holder.line.setBackgroundColor(color);
            // Short label, a space, then label: "11" and "Tram" give "11 Tram".
            String labelText = csa.getShortLabel()
                    + " " + csa.getLabel();

            holder.label.setText(labelText);

            // This overrides the default text colour set before branching with the line colour.
            holder.label.setTextColor(color);
            setImage(holder.transport_icon, csa.getIcon(), color);

            holder.collapseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the stored state for this journey, then notifyDataSetChanged makes the
                    // list rebind so rows appear or disappear.
                    getAdapter().setJourneyCollapsed(journeyIndex, !getAdapter().isJourneyCollapsed(journeyIndex));
                    getAdapter().notifyDataSetChanged();
                }
            });

        } else if (cs.getSectionType().equals("WALK")) {
            // Walking uses the pedestrian route type; its label formats distance and duration in
            // minutes into string id_710.
            holder.collapseButton.setVisibility(View.GONE);
            holder.footpath.setVisibility(View.VISIBLE);
            holder.transport_icon.setImageResource(R.drawable.list_icon_walk);

            holder.line.setBackgroundColor(SectionHelper.getColor(getContext(), cs));
            holder.label.setText(getContext().getString(R.string.id_710, cs.getWalkDistance(), cs.getWalkDurationMinutes()));

            holder.footpath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The route endpoints are built at click time from the section's departure and
                    // arrival stations.
                    ConnectionPoint from = new ConnectionPoint(cs.getDepartureStation());
                    ConnectionPoint to = new ConnectionPoint(cs.getArrivalStation());
                    getAdapter().onFootPathClicked(from, to, MapQuestParser.MapQuestRouteType.MQ_ROUT_TYPE_PEDESTRIAN);
                }
            });

        } else if (cs.getSectionType().equals("CAR")) {
            // Car uses the same label format as walking and requests the FASTEST route type.
            holder.collapseButton.setVisibility(View.GONE);
            holder.footpath.setVisibility(View.VISIBLE);
            holder.transport_icon.setImageResource(R.drawable.icon_car_sharing);

            holder.line.setBackgroundColor(SectionHelper.getColor(getContext(), cs));
            holder.label.setText(getContext().getString(R.string.id_710, cs.getWalkDistance(), cs.getWalkDurationMinutes()));

            holder.footpath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConnectionPoint from = new ConnectionPoint(cs.getDepartureStation());
                    ConnectionPoint to = new ConnectionPoint(cs.getArrivalStation());
                    getAdapter().onFootPathClicked(from, to, MapQuestParser.MapQuestRouteType.MQ_ROUT_TYPE_FASTEST);
                }
            });

        } else if (cs.getSectionType().equals("BIKE")) {
            // Bike requests the BIKE route type.
            holder.collapseButton.setVisibility(View.GONE);
            holder.footpath.setVisibility(View.VISIBLE);
            holder.transport_icon.setImageResource(R.drawable.icon_bike_sharing);

            holder.line.setBackgroundColor(SectionHelper.getColor(getContext(), cs));
            holder.label.setText(getContext().getString(R.string.id_710, cs.getWalkDistance(), cs.getWalkDurationMinutes()));

            holder.footpath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConnectionPoint from = new ConnectionPoint(cs.getDepartureStation());
                    ConnectionPoint to = new ConnectionPoint(cs.getArrivalStation());
                    getAdapter().onFootPathClicked(from, to, MapQuestParser.MapQuestRouteType.MQ_ROUT_TYPE_BIKE);
                }
            });

        } else if (cs.getSectionType().equals("TAXI")) {
            // Taxi requests the FASTEST route type, as car does.
            holder.collapseButton.setVisibility(View.GONE);
            holder.footpath.setVisibility(View.VISIBLE);
            holder.transport_icon.setImageResource(R.drawable.icon_taxi);

            holder.line.setBackgroundColor(SectionHelper.getColor(getContext(), cs));
            holder.label.setText(getContext().getString(R.string.id_710, cs.getWalkDistance(), cs.getWalkDurationMinutes()));

            holder.footpath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConnectionPoint from = new ConnectionPoint(cs.getDepartureStation());
                    ConnectionPoint to = new ConnectionPoint(cs.getArrivalStation());
                    getAdapter().onFootPathClicked(from, to, MapQuestParser.MapQuestRouteType.MQ_ROUT_TYPE_FASTEST);
                }
            });

        } else if (cs.getSectionType().equals("DWELLING")) {
            // A dwelling shows no route button and no icon, since resource 0 clears the image; its
            // label uses getWalkDuration rather than the minutes getter.
            holder.collapseButton.setVisibility(View.GONE);
            holder.footpath.setVisibility(View.GONE);
            holder.transport_icon.setImageResource(0);

            holder.line.setBackgroundColor(SectionHelper.getColor(getContext(), cs));
            holder.label.setText(getContext().getString(R.string.dwelling_time, cs.getWalkDuration()));
            holder.footpath.setOnClickListener(null);
        }
    }

    /**
     * A null or empty name leaves the image untouched; otherwise every ".png" is removed and the
     * rest is used as a field name in R.drawable, so "tram.png" looks up R.drawable.tram.
     */
    private void setImage(ImageView image, String name, int color) {
        if (name != null && !"".equals(name)) {
            String iconName = name;
            iconName = iconName.replace(".png", "");
            try {
                // resolve the drawable resource id by its field name
                Field field = R.drawable.class.getField(iconName);
                // R.drawable fields are static, so getInt takes null instead of an instance.
                int drawableId = field.getInt(null);

                Drawable d = getContext().getResources().getDrawable(drawableId);
                image.setImageDrawable(d);
            } catch (Exception e) {
                // Any lookup failure, such as a name with no matching field, is logged and the
                // icon is hidden with INVISIBLE, which keeps its space.
                Log.e("ICON", "Failure to get drawable id " + name, e);
                image.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(View view) {
        // The views are found once here and cached, so onViewCreated does no id lookups.
        TransportViewHolder holder = new TransportViewHolder();

        holder.transport_icon = ((ImageView) view.findViewById(R.id.connection_detail_list_transport_icon));
        holder.line = view.findViewById(R.id.connection_detail_transport_line);
        holder.label = (TextView) view.findViewById(R.id.cd_header_label);
        holder.footpath = (ImageView) view.findViewById(R.id.connection_detail_list_footpath);
        holder.collapseButton = (ImageView) view.findViewById(R.id.connection_detail_list_collapse);
        holder.view = view;
        return holder;
    }

    /**
     * Plain field container filled by onCreateViewHolder; as a non-static inner class, it also
     * keeps a reference to its item.
     */
    private class TransportViewHolder extends ConnectionAdapterItem.ViewHolder {
        ImageView transport_icon;
        View line;
        TextView label;
        View view;
        ImageView footpath, collapseButton;
    }
}
