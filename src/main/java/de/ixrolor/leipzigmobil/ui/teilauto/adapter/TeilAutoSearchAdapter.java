package de.ixrolor.leipzigmobil.ui.teilauto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.ixrolor.logic.IxroLorBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Diese Klasse stellt einen Adapter dar, der von Listen (wie z.B. einem
 * {@link android.widget.ListView} benutzt werden kann. Er enthält Elemente
 * (siehe {@link TeilAutoAdapterItem}, welche entweder Stationselemente oder
 * Fahrzeugelemente darstellen. Die Liste muss immer im Format Station, Fahrzeug, Fahrzeug,
 * Station, Fahrzeug usw. abgelegt sein, bei Suchergebnissen ist dies einfach einzuhalten.
 *
 * Ausserdem enthält der Adapter Logiken zum dynamischen Generieren der anzuzeigenden Liste.
 * So sind in der Liste die einzelnen Elemente enthalten, aber es wird basierend auf
 * dem eingestellten Status der einzelnen Station und der Zugehörigkeit des Fahrzeugs
 * zu einer Station entschieden, ob die Fahrzeuge angezeigt werden oder nicht.
 *
 */
public class TeilAutoSearchAdapter extends ArrayAdapter<TeilAutoAdapterItem> {

    /**
     * Layout ids are kept in first-seen order, and an id's index is its view type. The list is
     * only filled in the constructor, so the number of types is fixed.
     */
    private List<Integer> uniqueLayoutIdList = new ArrayList<>();
    /**
     * Keyed by the station's long name, so two stations with the same name share one state.
     */
    private Map<String, Boolean> stationCollapsed = new HashMap<>();
    /**
     * itemList is the full station and car sequence. tmpList is the visible subset that getCount
     * and getItem use.
     */
    private ArrayList<TeilAutoAdapterItem> itemList;
    private ArrayList<TeilAutoAdapterItem> tmpList;

    /**
     * Erstellt einen Adapter für die gegebene Kombination von Fragment und
     * Liste von Adapterelementen.
     *
     * @param page Fragment, in welchem die Liste angezeigt wird, die mit Daten
     *             gefuellt wird.
     * @param items Elemente, welche in der Liste enthalten sind
     */
    public TeilAutoSearchAdapter(IxroLorBaseFragment page,
                                 ArrayList<TeilAutoAdapterItem> items) {

        super(page.getActivity().getApplicationContext(), 0, items);
        itemList = items;
        tmpList = itemList;
        // Only the first station in the list starts expanded.
        boolean unCollapsedAdded = false;
        for (TeilAutoAdapterItem item : items) {

            if (!uniqueLayoutIdList.contains(item.getLayoutResourceId())) {
                uniqueLayoutIdList.add(item.getLayoutResourceId());
            }

            if (item instanceof CarItem) {
                ((CarItem) item).setAdapter(this);
            } else if (item instanceof StationItem) {
                ((StationItem) item).setAdapter(this);
            }

            // Erste Station ausgeklappt, weitere eingeklappt.
            if (item instanceof StationItem) {
                if (unCollapsedAdded) {
                    stationCollapsed.put(((StationItem) item).getStation()
                            .getLongName(), true);
                } else {
                    stationCollapsed.put(((StationItem) item).getStation()
                            .getLongName(), false);
                    unCollapsedAdded = true;
                }
            }
        }

        tmpList = createTemporaryList();
    }

    /**
     * Stations are always kept. A car is kept only if its own station, found by name rather than
     * by its position, is expanded. Example: [S1, C1, C2, S2, C3] with S2 collapsed becomes [S1,
     * C1, C2, S2].
     */
    private ArrayList<TeilAutoAdapterItem> createTemporaryList() {
        ArrayList<TeilAutoAdapterItem> tmpList = new ArrayList<TeilAutoAdapterItem>();

        for (TeilAutoAdapterItem tmpItem : itemList) {
            if (tmpItem instanceof CarItem) {
                String stationName = ((CarItem) tmpItem).getCar().getCarTransfer().getStation().getLongName();
                if (!isStationCollapsed(stationName)) {
                    tmpList.add(tmpItem);
                }
            } else {
                tmpList.add(tmpItem);
            }
        }
        return tmpList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyDataSetChanged() {
        // The visible list must be rebuilt before the superclass notifies the ListView, so that
        // the new count and items are read.
        tmpList = createTemporaryList();
        super.notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, uniqueLayoutIdList.size());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemViewType(int position) {
        // indexOf always finds the id, since every item's layout id was added in the constructor.
        int resId = getItem(position).getLayoutResourceId();
        return uniqueLayoutIdList.indexOf(resId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return tmpList.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TeilAutoAdapterItem item = getItem(position);
        TeilAutoAdapterItem.ViewHolder holder;

        // A recycled view always comes from the same view type, which is the same layout, so its
        // tagged holder fits this item.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    item.getLayoutResourceId(), null);
            holder = item.onCreateViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TeilAutoAdapterItem.ViewHolder) convertView.getTag();
        }

        // The item binds its data on every call, including for reused views.
        item.onViewCreated(holder);
        return convertView;
    }

    /**
     * Speichert in einer HashMap, welche Station aktuell eingeklappt ist
     *
     * @param stationName Die Station, deren Status gespeichert werden muss
     * @param visible True, wenn die Station eingeklappt sein soll und ihre
     *                 Fahrzeuge somit versteckt sind, false, falls nicht
     */
    public void setStationCollapsed(String stationName, Boolean visible) {
        stationCollapsed.put(stationName, visible);
    }

    /**
     * Gibt zurueck, ob eine Station eingeklappt und somit versteckt ist
     *
     * @param stationName String mit dem Namen der Station, um welche es geht
     * @return Boolean, der anzeigt, ob die Station eingeklappt ist
     */
    public Boolean isStationCollapsed(String stationName) {
        // Returns null for a name that was never stored. Callers that unbox the result would then
        // throw.
        return stationCollapsed.get(stationName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TeilAutoAdapterItem getItem(int position) {
        // The position counts within the visible list, not the full item list.
        return tmpList.get(position);
    }
}
