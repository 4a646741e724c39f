/*
 * Renders a section's info messages as a collapsible row, with a line strip coloured from the
 * section's first attribute. onViewCreated applies the stored collapsed state to the
 * InfoMessagesView, hands it the messages, and registers a listener that writes every state change
 * back into the messageCollapsed field. Because that field lives on the item rather than on the
 * view, the collapse state is kept across rebinds of the same item.
 */
package de.ixrolor.leipzigmobil.ui.connection.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import de.ixrolor.baselib.logic.objects.Attribute;
import de.ixrolor.baselib.logic.objects.Section;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.ui.connection.adapter.ConnectionAdapterItem;
import de.ixrolor.ui.connection.views.InfoMessagesView;

public class LM_MessageItem extends ConnectionAdapterItem {

    /**
     * Starts as true, so the messages are shown collapsed on the first bind. The listener in
     * onViewCreated updates it afterwards.
     */
    private Boolean messageCollapsed = true;

    public LM_MessageItem(Context context, Section o) {
        super(context, R.layout.lm_connection_detail_message, o);

    }

    @Override
    public void onViewCreated(ViewHolder holder) {
        Section cs = (Section) getObject();
        MessageViewHolder mHolder = (MessageViewHolder) holder;

        // Restores the state stored on the item, because the view passed in may come from an
        // earlier bind.
        if (messageCollapsed) {
            mHolder.messageView.collapse();
        } else {
            mHolder.messageView.expand();
        }
        mHolder.messageView.setInfoMessages(cs.getInfoMessages());
        // The listener is replaced on every bind, so it always writes to the item currently bound
        // to this view.
        mHolder.messageView.setOnCollapseStateListener(new InfoMessagesView.OnCollapseStateListener() {
            @Override
            public void onCollapseStateChanged(boolean isCollapsed) {
                messageCollapsed = isCollapsed;
            }
        });

        // Requires at least one attribute, whose colour is hex without '#'. For example, "00FF00"
        // becomes "#00FF00", which is green.
        Attribute csa = cs.getAttributes().get(0);
        int color = Color.parseColor("#" + csa.getColor());
        mHolder.line.setBackgroundColor(color);
    }

    @Override
    public ViewHolder onCreateViewHolder(View view) {
        // Unlike the other rows, this holder keeps no root view, because onViewCreated needs only
        // the line and the message view.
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
