package de.ixrolor.leipzigmobil.ui.teilauto.adapter;

import android.content.Context;

import de.ixrolor.ui.connection.adapter.ConnectionAdapterItem;

/**
 * One row of the {@link TeilAutoSearchAdapter} list, either a station or a car. It has the
 * contract of {@link ConnectionAdapterItem} (context, layout id, data object, ViewHolder,
 * onCreateViewHolder and onViewCreated), which it takes over; TeilAutoSearchAdapter uses items
 * of this type only.
 */
public abstract class TeilAutoAdapterItem extends ConnectionAdapterItem {

    public TeilAutoAdapterItem(Context context, int layoutResourceId, Object object) {
        super(context, layoutResourceId, object);
    }
}
