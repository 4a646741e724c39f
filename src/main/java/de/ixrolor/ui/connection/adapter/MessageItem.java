/*
 * Renders a section's info messages in an expandable view and keeps the expanded or collapsed
 * state in the item rather than in the view. The adapter inflates a new view for every message
 * row, so each bind reapplies the stored state, fills in the messages and listens for state
 * changes to record them.
 */
package de.ixrolor.ui.connection.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import de.ixrolor.baselib.logic.objects.Attribute;
import de.ixrolor.baselib.logic.objects.Section;
import de.ixrolor.ui.connection.views.InfoMessagesView;
import de.ixrolor.uilib.R;

public class MessageItem extends ConnectionAdapterItem {

    /**
     * Starts true, so messages first appear collapsed.
     */
    private Boolean messageCollapsed;

    public MessageItem(Context context, Section s) {
        super(context, R.layout.connection_detail_message, s);
        messageCollapsed = true;
    }

    @Override
    public void onViewCreated(ViewHolder holder) {
        Section cs = (Section) getObject();
        MessageViewHolder mHolder = (MessageViewHolder) holder;

        if (messageCollapsed) {
            mHolder.messageView.collapse();
        }
        else {
            mHolder.messageView.expand();
        }
        mHolder.messageView.setInfoMessages(cs.getInfoMessages());
        mHolder.messageView.setOnCollapseStateListener(new InfoMessagesView.OnCollapseStateListener() {

            @Override
            public void onCollapseStateChanged(boolean isCollapsed) {
                // Recorded here so the state survives the next rebuild of the list, when this row
                // is bound to a fresh view.
                messageCollapsed = isCollapsed;

            }
        });
        // Requires at least one attribute with a colour string that Color.parseColor accepts.
        Attribute csa = cs.getAttributes().get(0);
        int color = Color.parseColor("#" + csa.getColor());
        mHolder.line.setBackgroundColor(color);

    }

    @Override
    public ViewHolder onCreateViewHolder(View view) {
        MessageViewHolder holder = new MessageViewHolder();
        holder.line = view.findViewById(R.id.connection_detail_transport_line);
        holder.messageView = (InfoMessagesView) view.findViewById(R.id.connection_detail_info_messages);
        return holder;
    }

    private class MessageViewHolder extends ViewHolder {
        View line;
        InfoMessagesView messageView;
    }

}
