/*
 * Renders a walking section as a grey line with the walk distance and duration, shown disabled
 * when the section is disabled.
 */
package de.ixrolor.ui.connection.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.Section;
import de.ixrolor.uilib.R;

public class WalkItem extends ConnectionAdapterItem {

    public WalkItem(Context context, Section s) {
        super(context, R.layout.connection_detail_walk, s);
    }

    @Override
    public void onViewCreated(ViewHolder holder) {
        Section s = (Section) getObject();
        WalkViewHolder mHolder = (WalkViewHolder) holder;

        mHolder.line.setBackgroundColor(getContext().getResources().getColor(R.color.middle_grey));
        // id_2712 is formatted with the distance first, then the duration, both taken from the
        // section as they are.
        mHolder.walkInfo.setText(getContext().getString(R.string.id_2712, s.getWalkDistance(), s.getWalkDuration()));
        mHolder.walkInfo.setEnabled(!s.isDisabled());

    }

    @Override
    public ViewHolder onCreateViewHolder(View view) {
        WalkViewHolder holder = new WalkViewHolder();
        holder.line = view.findViewById(R.id.connection_detail_transport_line);
        // The holder keeps only the line and text found once per inflated view; onViewCreated sets
        // both on every bind.
        holder.walkInfo = (TextView) view.findViewById(R.id.connection_detail_list_walk_info);
        return holder;
    }

    private class WalkViewHolder extends ViewHolder {
        View line;
        TextView walkInfo;
    }

}
