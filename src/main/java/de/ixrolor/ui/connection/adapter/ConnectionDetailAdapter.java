/*
 * Adapts a flat list of row items into a list view whose visible rows depend on per-journey
 * collapse flags. The constructor records each distinct layout id as a view type, hands itself to
 * every item and starts every journey collapsed. createTemporaryList then drops the stopover rows
 * of collapsed journeys. getCount, getItem and getView read only that filtered list, so any change
 * to a collapse flag must be followed by notifyDataSetChanged, which rebuilds the list.
 */
package de.ixrolor.ui.connection.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.TimeStyles;
import de.ixrolor.baselib.navigation.types.route.MapQuestParser;
import de.ixrolor.logic.IxroLorBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ConnectionDetailAdapter extends ArrayAdapter<ConnectionAdapterItem> implements
        HeaderItem.HeaderItemListener {

    private ArrayList<ConnectionAdapterItem> itemList;
    private ArrayList<ConnectionAdapterItem> tmpList;
    private List<Integer> uniqueLayoutIdList = new ArrayList<Integer>();
    private ConnectionDetailAdapterListener mListener;
    private List<Boolean> journeyCollapsed = new ArrayList<Boolean>();
    private TimeStyles styles;

    public ConnectionDetailAdapter(IxroLorBaseFragment fragment, ArrayList<ConnectionAdapterItem> itemlist,
            int numberOfJourneys, TimeStyles styles) {
        // The application context, not the activity, is passed to the base adapter and used for
        // inflating rows.
        super(fragment.getActivity().getApplicationContext(), 0, itemlist);

        this.itemList = itemlist;
        // The fragment must implement ConnectionDetailAdapterListener or this cast throws; foot
        // path clicks are forwarded to it.
        this.mListener = (ConnectionDetailAdapterListener) fragment;
        this.styles = styles;

        this.itemList = itemlist;
        // Ids are kept in order of first appearance: layouts A, B, A, C give the list [A, B, C],
        // so a C row has view type 2.
        for (ConnectionAdapterItem item : this.itemList) {
            if (!this.uniqueLayoutIdList.contains(item.getLayoutResourceId())) {
                this.uniqueLayoutIdList.add(item.getLayoutResourceId());
            }
            item.setAdapter(this);
        }

        // Flags are indexed by journey index, so numberOfJourneys must exceed every index the
        // items use, or isJourneyCollapsed throws.
        for (int i = 0; i < numberOfJourneys; i++) {
            this.journeyCollapsed.add(true);
        }

        this.tmpList = createTemporaryList();
    }

    @Override
    public int getViewTypeCount() {
        return uniqueLayoutIdList.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilt before the base call so the refresh already sees the new count and items.
        this.tmpList = createTemporaryList();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int resId = getItem(position).getLayoutResourceId();
        return uniqueLayoutIdList.indexOf(resId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ConnectionAdapterItem item = getItem(position);

        ConnectionAdapterItem.ViewHolder holder;
        // Message rows are always inflated fresh instead of reusing convertView; other rows reuse
        // it and the holder in its tag, which matches because getItemViewType groups rows by
        // layout id.
        if (convertView == null || item instanceof MessageItem) {
            convertView = LayoutInflater.from(getContext()).inflate(item.getLayoutResourceId(), null);
            holder = item.onCreateViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ConnectionAdapterItem.ViewHolder) convertView.getTag();
        }
        
        item.onViewCreated(holder);

        return convertView;
    }

    @Override
    public ConnectionAdapterItem getItem(int position) {
        return tmpList.get(position);
    }

    private ArrayList<ConnectionAdapterItem> createTemporaryList() {
        ArrayList<ConnectionAdapterItem> tmpList = new ArrayList<ConnectionAdapterItem>();
        for (int i = 0; i < itemList.size(); i++) {

            ConnectionAdapterItem tmpItem = itemList.get(i);
            if (tmpItem instanceof JourneyItem) {
                JourneyItem.STATION_TYPE stationType = ((JourneyItem) tmpItem).getStationType();
                int indexOfJourney = ((JourneyItem) tmpItem).getJourneyIndex();
                // Only stopovers of collapsed journeys are skipped; first and last station rows
                // and all other items stay, so a journey with three stopovers shows two station
                // rows while collapsed.
                if (stationType == JourneyItem.STATION_TYPE.STATION_NORMAL && isJourneyCollapsed(indexOfJourney)) {
                    continue;
                }
                else {
                    tmpList.add(tmpItem);
                }
            }
            else {
                tmpList.add(itemList.get(i));
            }
        }

        return tmpList;
    }

    @Override
    public int getCount() {
        return tmpList.size();
    }

    public Boolean isJourneyCollapsed(int indexOfJourney) {
        return journeyCollapsed.get(indexOfJourney);
    }

    /**
     * The stored value is the collapsed flag: true hides the journey's stopovers once the list is
     * rebuilt.
     */
    public void setJourneyCollapsed(int indexOfJourney, Boolean visible) {
        this.journeyCollapsed.set(indexOfJourney, visible);
    }

    @Override
    public void onFootPathClicked(ConnectionPoint origin, ConnectionPoint destination,
            MapQuestParser.MapQuestRouteType routeType) {
        mListener.onFootPathClicked(origin, destination, routeType);
    }

    public TimeStyles getStyles() {
        return styles;
    }

    public void onTimeClicked() {
    }

    public interface ConnectionDetailAdapterListener {
        void onFootPathClicked(ConnectionPoint origin, ConnectionPoint destination,
                MapQuestParser.MapQuestRouteType routeType);

    }

}
