/*
 * Base class for the rows of the connection detail list: each item holds a context, a layout
 * resource id, the data object it shows and its hosting adapter. The adapter inflates the layout,
 * gets a holder from onCreateViewHolder, stores it as the view's tag and calls onViewCreated on
 * every bind.
 */
package de.ixrolor.ui.connection.adapter;

import android.content.Context;
import android.view.View;

public abstract class ConnectionAdapterItem {

    private Context context;
    /**
     * Items with equal ids share one view type, so a recycled view of this layout may come from
     * another item.
     */
    private int layoutResourceId;
    private Object object;
    private ConnectionDetailAdapter adapter;

    public ConnectionAdapterItem(Context context, int layoutResourceId, Object object) {
        this.setContext(context);
        this.setLayoutResourceId(layoutResourceId);
        this.setObject(object);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getLayoutResourceId() {
        return layoutResourceId;
    }

    public void setLayoutResourceId(int layoutResourceId) {
        this.layoutResourceId = layoutResourceId;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public ConnectionDetailAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ConnectionDetailAdapter adapter) {
        this.adapter = adapter;
    }

    public class ViewHolder {
        // a view holder to give the onCreateViewHolder a type
    }

    public abstract void onViewCreated(ViewHolder viewHolder);

    public abstract ViewHolder onCreateViewHolder(View view);

}
