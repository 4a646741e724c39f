/*
 * Shows search results as one flat list, in which each station row is followed by rows for its
 * available cars. The host must have called setAvailableCars by the time onActivityCreated runs,
 * because initListView iterates that field there; a null list would fail in the loop. Taps on car
 * rows go to the host through the listener narrowed in onAttach, and taps on station rows are
 * ignored.
 */
package de.ixrolor.leipzigmobil.ui.teilauto;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.teilauto.AvailableCarTransfer;
import de.ixrolor.leipzigmobil.objects.teilauto.TeilAutoSearchResult;
import de.ixrolor.leipzigmobil.ui.teilauto.adapter.CarItem;
import de.ixrolor.leipzigmobil.ui.teilauto.adapter.StationItem;
import de.ixrolor.leipzigmobil.ui.teilauto.adapter.TeilAutoAdapterItem;
import de.ixrolor.leipzigmobil.ui.teilauto.adapter.TeilAutoSearchAdapter;
import de.ixrolor.logic.IxroLorBaseFragment;

import java.util.ArrayList;

public class TeilAutoAvailableCarsFragment //
        extends IxroLorBaseFragment {

    //this list of cars is passed to this fragment
    private ArrayList<TeilAutoSearchResult> availableCars;
    //Listener to an activity who is embedding this fragment
    TeilAutoAvailableCarsListener mListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.teilauto_available_car_fragment, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Narrowing fails fast with a readable message when the host activity does not
            // implement TeilAutoAvailableCarsListener, instead of failing on the first tap.
            mListener = (TeilAutoAvailableCarsListener) super.mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(super.mListener.toString() + " must implement TeilAutoAvailableCarsListener");
        }
    }

    /**
     * Keeps the list reference as given; it is read only when the list view is built, so a later
     * call does not refresh rows already shown.
     */
    public void setAvailableCars(ArrayList<TeilAutoSearchResult> availableCars) {
        this.availableCars = availableCars;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initListView();
    }


    @Override
    public String getPiwikTyp() {
        return "Carsharing";
    }

    /**
     * Flattens the grouped results; for example, two stations with two cars and one car give five
     * rows: station, car, car, station, car.
     */
    private void initListView() {
        ListView list = (ListView) getView().findViewById(R.id.listView);

        //create own adapter for stations and cars
        ArrayList<TeilAutoAdapterItem> items = new ArrayList<TeilAutoAdapterItem>();
        for (TeilAutoSearchResult tmpTransfer : availableCars) {
            items.add(new StationItem(getActivity(), R.layout.list_item_teilauto_station, tmpTransfer.getStation()));
            for (AvailableCarTransfer tmpCar : tmpTransfer.getAvailableCars()) {
                items.add(new CarItem(getActivity(), R.layout.list_item_teilauto_car, tmpCar));
            }
        }
        final TeilAutoSearchAdapter adapter = new TeilAutoSearchAdapter(this, items);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TeilAutoAdapterItem item = adapter.getItem(position);
                // Positions map one to one onto the flattened items, so this check separates car
                // rows from station headers, and station taps do nothing.
                if (item instanceof CarItem) {
                    CarItem carItem = (CarItem) item;
                    onCarSelected(carItem.getCar());
                }
            }
        });
    }

    private void onCarSelected(AvailableCarTransfer car) {
        mListener.onCarSelected(car);

    }

    /**
     * Contract that the hosting activity must implement; the cast in onAttach enforces it.
     */
    public interface TeilAutoAvailableCarsListener
            extends IxroLorBaseListener {
        public void onCarSelected(AvailableCarTransfer availableCar);
    }

}
