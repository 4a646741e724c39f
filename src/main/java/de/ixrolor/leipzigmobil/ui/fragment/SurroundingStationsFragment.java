/*
 * Shows departures of the stations around the device's location. Once the fine-location permission
 * is granted a search is started, and each found location launches a GetSurroundingDeparturesTask
 * whose result is stored in departuresList and rendered. The lines in the first four departures of
 * every station become tappable colored chips. The selection kept in currentFilterList feeds
 * createFilteredDeparturesList, and the list adapter is rebuilt from the filtered result on every
 * change, where an empty or null filter means every line is shown. Tapping a station name opens
 * the station monitor, and onPause cancels the permission request and any running task.
 */
package de.ixrolor.leipzigmobil.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.PermissionHelper;
import de.ixrolor.baselib.logic.ServerModulesUtils;
import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Departure;
import de.ixrolor.baselib.logic.objects.Departures;
import de.ixrolor.baselib.logic.objects.TimeStyles;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.base.LMLocationFragment;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.ui.connection.views.ConnectionDelayTextView;
import de.ixrolor.ui.departure.StationMonitorActivity;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import server.GetSurroundingDeparturesTask;

/**
 * Surrounding station fragment.
 * <p>
 * Shows a list of surrounding stations at your current location.<br/>
 * current attributes: {@link #DEFAULT_PERIOD} and {@link #DEFAULT_RADIUS}
 */
public class SurroundingStationsFragment extends LMLocationFragment {

    /**
     * Caps both the departures shown per station and the departures per station that contribute
     * filter chips; the four row ids in the adapter's itemList must stay in step with this value.
     */
    private static final int MAX_DEPARTURES = 4;
    // list containing all the lines found at the surrounding stations
    private List<MyLine> allLines;
    // departures of all surrounding stations
    private List<Departures> departuresList;
    /**
     * Same listener as the inherited super.mListener, narrowed in onAttach so openStationSelection
     * can be called without a cast.
     */
    private SurroundingStationsListener mListener;
    /**
     * Holds the last error dialog; it is replaced on every failed response.
     */
    private CustomDialogBuilder requestFailedAlert;

    // currently running server task
    private GetSurroundingDeparturesTask mServerTask;

    // currently selected line filters
    private List<MyLine> currentFilterList = new ArrayList<>();

    // the permission helper for this fragment
    private PermissionHelper permissionHelper;

    // interface for the holding activities to listen to
    public interface SurroundingStationsListener extends IxroLorBaseFragment.IxroLorBaseListener {

        /**
         * Is called, when a user wants to select a station manually instead of
         * by a gps-search
         */
        void openStationSelection();

    }

    // default period of time, for which data is asked for
    public static final int DEFAULT_PERIOD = 600;

    // default radius of nearby area for which data is asked for
    public static final int DEFAULT_RADIUS = 10000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the refresh item is never added, since onCreateOptionsMenu is only called
        // for fragments that opt in.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.surrounding_fragment, container, false);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // check if parent activity implements the listener interface...
        try {
            // The cast is done once here so a host without SurroundingStationsListener fails at
            // attach time with a clear message, not on the first call to openStationSelection.
            mListener = (SurroundingStationsListener) super.mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(super.mListener
                    + " must implement SurroundingStationsListener");
        }

    }

    @Override
    public String getTitle() {
        return getString(R.string.id_300);
    }

    @Override
    public String getPiwikTyp() {
        return "Station";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inherited setting for the location provider dialog's negative button; it uses the same
        // string resource as the negative button in onLocationTimeout.
        locationDialogNegativeButtonTextRessource = R.string.id_326;
    }

    @Override
    public void onStart() {
        super.onStart();

        // ask for the location permission and start the search once it is granted
        permissionHelper = new PermissionHelper(this,
                new PermissionHelper.OnPermissionsListener() {
                    @Override
                    public void onRequestPermissionsResult(int request_code,
                                                           boolean permission_granted) {

                        if (permission_granted) {
                            startSearch();
                        }
                    }
                });
        // Request code 0 must match the cancel call in onPause. The helper is rebuilt on every
        // onStart, so the request is made again each time the fragment starts, and startSearch
        // runs only when the listener reports permission_granted. getView() is passed, so this
        // relies on onCreateView having produced the layout.
        permissionHelper.requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION,
                getString(R.string.id_3746), getView(),
                0);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Uses the same request code 0 as onStart.
        permissionHelper.cancel(0);

        // cancel task, since it's no longer needed
        if (mServerTask != null) {
            // The running task is cancelled and the reference cleared so a search does not keep
            // running while the fragment is paused; the next onStart requests the permission and
            // can search again.
            mServerTask.cancel(true);
            mServerTask = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        // permissionHelper only exists after the first onStart, hence the null check before
        // forwarding the result.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode,
                    permissions, grantResults);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_surrounding_stations_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh starts a new location search; the line filter is reset only when onLocationFound
        // later receives a location.
        if (item.getItemId() == R.id.menu_surrounding_stations_fragment_item_refresh) {
            startSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onLocationFound(Location currentLocation) {

        // A null location is handled like a timeout, showing the retry-or-select-manually dialog.
        if (currentLocation == null) {
            onLocationTimeout();
        } else {
            // cancel a still running request before starting a new one
            if (mServerTask != null) {
                // The previous task is cancelled first so mServerTask never refers to more than
                // one request.
                mServerTask.cancel(true);
                mServerTask = null;
            }
            // Null, not an empty list: displayLineFilter treats both as no filter, and
            // setLineFilter recreates the list on the first chip tap, so the new result starts
            // with every line shown.
            currentFilterList = null;
            // start new GetSurroundingDepartures task
            mServerTask = new GetSurroundingDeparturesTask(
                    getActionBarActivity(), currentLocation, DEFAULT_PERIOD, DEFAULT_RADIUS) {
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // serverRequest and newDeparturesList are fields of the task; they go to the
                    // two-argument showDepartureList, which handles both failure and success.
                    showDepartureList(serverRequest, newDeparturesList);
                }
            };
            // execute task
            mServerTask.execute(new Void[0]);
        }
    }

    /**
     * Does not search for location again, but lets the container activity
     * open the manual station selection.
     */
    @Override
    protected void onNegativeClickLocationProviderDialog() {
        mListener.openStationSelection();
    }

    @Override
    protected void onCancelLocationProviderDialog() {
        // Cancelling the location provider dialog leaves the screen, as the back button would.
        this.getActionBarActivity().onBackPressed();
    }

    /**
     * Handles a new and final server response
     *
     * @param request
     */
    private void showDepartureList(ServerRequest request,
                                   List<Departures> departureList) {

        // On failure the previous list and filter stay as they were; only an error dialog with the
        // message from rest() is shown.
        if (!request.isSuccesfullRequest()) {
            String message = rest().getErrorMessage(getActivity(), request);
            requestFailedAlert = new CustomDialogBuilder(getActivity(), message);
            requestFailedAlert.showDialog();
        } else {
            // The unfiltered result is kept so every later filter change can be computed from it.
            departuresList = departureList;
            allLines = getLineList(departureList);
            // Order matters: chips are drawn first because showDepartureList hides the filter
            // frame again when the result is empty, which would be undone if displayLineFilter ran
            // after it.
            displayLineFilter(allLines, currentFilterList);
            showDepartureList(departuresList);
        }
    }

    private void showDepartureList(List<Departures> departureList) {

        // Null or empty hides both the list and the chip row and shows the placeholder text; the
        // early return skips building an adapter.
        if (departureList == null || departureList.isEmpty()) {
            // no departureList
            getView().findViewById(R.id.listview).setVisibility(View.GONE);
            getView().findViewById(R.id.linefilter_frame).setVisibility(View.GONE);
            showNoEntries(R.string.id_306);
            return;
        } else {
            hideNoEntries();
        }
        ListView list_items = (ListView) getView().findViewById(R.id.listview);

        // remove the old adapter before setting a new one
        list_items.setAdapter(null);

        list_items.setVisibility(View.VISIBLE);

        // Time styles exist only when the region has server modules. With null styles, a departure
        // that has a projected time shows that projected time, because the adapter's
        // time-difference branch needs a non-null style.
        ServerModules modules = getApp().getRegion().getModules();

        TimeStyles styles = null;
        if (modules != null) {
            ServerModulesUtils modulesUtils = new ServerModulesUtils(modules);
            styles = new TimeStyles(modulesUtils.getStationMonitorStyles());
            // The user's stored choice selects the station monitor style, whose isShowTimeDiff
            // flag decides between delay and projected time in the adapter.
            styles.selectStyle(getApp().getUserProfile().getTimeStyleForStationMonitor());
        }
        // set listview from item-list
        SurroundingStationsAdapter adapter = new SurroundingStationsAdapter(
                getActivity(), R.id.listview, departureList, styles);
        list_items.setAdapter(adapter);
    }

    private void displayLineFilter(List<MyLine> lineList, List<MyLine> lineFilter) {

        // The frame is made visible on every call, and removeAllViews lets the chip row be rebuilt
        // from scratch for each filter change.
        getView().findViewById(R.id.linefilter_frame).setVisibility(View.VISIBLE);
        LinearLayout ll = (LinearLayout) getView().findViewById(R.id.linefilter_layout);
        ll.removeAllViews();

        for (int i = 0; i < lineList.size(); i++) {
            final MyLine tmpLine = lineList.get(i);
            TextView tv = new TextView(getActivity());
            tv.setTextColor(getResources().getColor(android.R.color.white));
            tv.setBackgroundResource(R.drawable.text_circle);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setText(tmpLine.getName());
            tv.setTag(tmpLine);
            tv.setGravity(Gravity.CENTER);

            boolean inLineFilter = lineFilter == null || lineFilter.isEmpty() || lineFilter.contains(tmpLine) ? true : false;

            tv.setAlpha(inLineFilter ? 1f : 0.3f);

            // The cast relies on R.drawable.text_circle being a shape drawable; SRC_ATOP tints it
            // with the color from getLineColor.
            GradientDrawable bg = (GradientDrawable) tv.getBackground();

            bg.setColorFilter(
                    getLineColor(tmpLine.getColor()), PorterDuff.Mode.SRC_ATOP);

            tv.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Each chip captures its own MyLine, so a tap toggles exactly that line.
                    setLineFilter(tmpLine);
                }
            });

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = 40;
            params.topMargin = 10;
            params.bottomMargin = 10;

            ll.addView(tv, params);
        }

        // The reset chip is added unless there is exactly one line; with zero lines it is added
        // alone.
        if (lineList.size() != 1) {
            TextView allLines = new TextView(getActivity());
            allLines.setTextColor(getResources().getColor(android.R.color.white));
            allLines.setBackgroundResource(R.drawable.text_circle);
            allLines.setTypeface(null, Typeface.BOLD);
            allLines.setText(getString(R.string.id_319));
            allLines.setGravity(Gravity.CENTER);
            allLines.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    clearLineFilter();
                }
            });

            // With no filter active, the reset chip is dimmed and its click listener removed,
            // because there is nothing to clear.
            if (lineFilter == null || lineFilter.isEmpty()) {
                allLines.setAlpha(0.3f);
                allLines.setOnClickListener(null);
            }

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = 20;
            params.topMargin = 10;
            params.bottomMargin = 10;

            // Index 0 places the reset chip ahead of the line chips added in the loop.
            ll.addView(allLines, 0, params);
        }
    }

    private void clearLineFilter() {
        // A new empty list means no filter; the chip row and the list are rebuilt from the stored
        // allLines and departuresList.
        currentFilterList = new ArrayList<MyLine>();

        displayLineFilter(allLines, currentFilterList);

        List<Departures> filteredDeparturesList = createFilteredDeparturesList(departuresList, currentFilterList);
        showDepartureList(filteredDeparturesList);
    }

    private void setLineFilter(MyLine line) {
        // currentFilterList is null after each new search, so it is created here on the first tap.
        if (currentFilterList == null)
            currentFilterList = new ArrayList<MyLine>();

        if (currentFilterList.size() == 1 && currentFilterList.contains(line)) {
            currentFilterList = new ArrayList<MyLine>();
        } else if (currentFilterList.contains(line)) {
            currentFilterList.remove(line);
        } else {
            currentFilterList.add(line);
        }

        if (currentFilterList.size() == allLines.size()) {
            currentFilterList = new ArrayList<MyLine>();
        }

        displayLineFilter(allLines, currentFilterList);

        // Filtering always starts from the full departuresList, not from what is on screen, so
        // removing a line from the selection brings its departures back.
        List<Departures> filteredDeparturesList = createFilteredDeparturesList(departuresList, currentFilterList);
        showDepartureList(filteredDeparturesList);
    }

    private List<Departures> createFilteredDeparturesList(List<Departures> departuresList, List<MyLine> lines) {

        // Each filter change starts again from departuresList, and the loop below removes
        // departures through iterators, so it works on the objects returned by copy() rather than
        // on the stored stations.
        List<Departures> copyOfDeparturesList = new ArrayList<Departures>();

        for (Departures tmpDep : departuresList) {
            copyOfDeparturesList.add(tmpDep.copy());
        }

        // An empty selection means no filtering: every station is returned, as the copies.
        if (lines.size() == 0) {
            return copyOfDeparturesList;
        }

        // the new filtered list
        ArrayList<Departures> filteredList = new ArrayList<Departures>();

        // iterate over the copies, their departure lists get modified
        Iterator<Departures> iterator = copyOfDeparturesList.iterator();

        while (iterator.hasNext()) {

            Departures tmpDepartures = iterator.next();

            ArrayList<MyLine> intersection = new ArrayList<MyLine>(lines);

            if (intersection.isEmpty())
                continue;

            Iterator<Departure> depIterator = tmpDepartures.getDepartureList().iterator();
            while (depIterator.hasNext()) {
                Departure tmpDep = depIterator.next();

                // A departure stays only if its short name and color pair is selected, since
                // MyLine equality uses both fields. Example: filter [2/red]; a station with 2/red
                // and 5/blue keeps only 2/red, a station with only 5/blue loses all. Every
                // departure is tested here, while chips come only from the first MAX_DEPARTURES.
                if (!lines.contains(new MyLine(tmpDep.getShortName(), tmpDep.getColor()))) {
                    depIterator.remove();
                }
            }

            // Stations left with no departures are dropped, so only stations served by a selected
            // line are listed.
            if (tmpDepartures.getDepartureList() != null && tmpDepartures.getDepartureList().size() > 0)
                filteredList.add(tmpDepartures);
        }

        return filteredList;
    }

    // sorted list of the lines of the first departures of each station
    private List<MyLine> getLineList(List<Departures> departureList) {
        // The HashSet removes lines repeated across stations; the same short name with two colors
        // gives two chips, because MyLine compares both fields.
        Set<MyLine> list = new HashSet<MyLine>();

        for (Departures tmpDepartures : departureList) {
            // Only the first MAX_DEPARTURES per station count, the same departures the adapter
            // shows without a filter.
            for (int i = 0; i < Math.min(MAX_DEPARTURES, tmpDepartures.getDepartureList().size()); i++) {
                Departure dep = tmpDepartures.getDepartureList().get(i);
                list.add(new MyLine(dep.getShortName(), dep.getColor()));
            }
        }

        ArrayList<MyLine> lineList = new ArrayList<MyLine>(list);
        // Sorted by MyLine.compareTo: numeric names ascending first, then the others by String
        // order.
        Collections.sort(lineList);
        return lineList;
    }

    private int getLineColor(String color) {
        int color2;

        // The color string is given without a leading '#'; null or empty falls back to
        // default_vehicle_color. Example: "FF0000" becomes "#FF0000" and parses to red, while
        // "xyz" throws and also falls back.
        if (TextUtils.isEmpty(color)) {
            color2 = getActivity().getResources()
                    .getColor(R.color.default_vehicle_color);
        } else {

            try {
                color2 = Color.parseColor("#" + color);
            } catch (Exception e) {
                color2 = getActivity().getResources().getColor(
                        R.color.default_vehicle_color);
            }

        }
        return color2;
    }

    /**
     * A line identified by short name and color; equals and hashCode use both fields so it works
     * in the HashSet of getLineList and in the contains checks of the filter, and compareTo orders
     * the chips.
     */
    private class MyLine implements Comparable<MyLine> {
        private String name;
        private String color;

        public MyLine(String name, String color) {
            this.name = name;
            this.color = color;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getColor() {
            return this.color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Null-tolerant and consistent with equals: a null field contributes 0.
            result = prime * result + ((color == null) ? 0 : color.hashCode());
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            MyLine other = (MyLine) obj;
            if (color == null) {
                if (other.color != null)
                    return false;
            } else if (!color.equals(other.color))
                return false;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            return true;
        }

        @Override
        public int compareTo(MyLine another) {
            // Integer.MAX_VALUE marks a name that does not parse as an integer. Example: "3" vs
            // "10" compares 3 with 10, so 3 comes first; "3" vs "S1" returns -1, putting numbers
            // before text; "S1" vs "N5" falls back to String.compareTo, so N5 comes first.
            int number1 = Integer.MAX_VALUE;
            int number2 = Integer.MAX_VALUE;
            try {
                number1 = Integer.parseInt(this.getName());
            } catch (Exception e) {
                // no integer
            }

            try {
                number2 = Integer.parseInt(another.getName());
            } catch (Exception e) {
                // no integer
            }

            if (number1 != Integer.MAX_VALUE && number2 != Integer.MAX_VALUE) {
                //both number
                return Integer.compare(number1, number2);
            } else if (number1 != Integer.MAX_VALUE && number2 == Integer.MAX_VALUE) {
                //number1 is a number and number2 is a String
                return -1;
            } else if (number1 == Integer.MAX_VALUE && number2 != Integer.MAX_VALUE) {
                //number1 is a String and number2 is a number
                return 1;
            } else {
                //both Strings
                return this.getName().compareTo(another.getName());
            }
        }
    }

    /**
     * Adapter showing the next departures of each surrounding station.
     */
    private class SurroundingStationsAdapter extends ArrayAdapter<Departures> {
        /**
         * Row ids for the four departure slots, indexed by departure position; its size matches
         * MAX_DEPARTURES, which getView relies on when indexing with i and k.
         */
        ArrayList<Integer> itemList = new ArrayList<Integer>() {{
            add(R.id.item1);
            add(R.id.item2);
            add(R.id.item3);
            add(R.id.item4);
        }};

        /**
         * Three divider ids, one fewer than the rows, which is why getView indexes this list only
         * below 3.
         */
        ArrayList<Integer> dividerList = new ArrayList<Integer>() {{
            add(R.id.divider1);
            add(R.id.divider2);
            add(R.id.divider3);
        }};

        private TimeStyles styles;

        // see super
        public SurroundingStationsAdapter(Context context, int textViewResourceId,
                                          List<Departures> items, TimeStyles styles) {
            super(context, textViewResourceId, items);
            this.styles = styles;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Views are recycled, so everything set below, including which rows and dividers are
            // visible, has to be set again for each position.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.surrounding_stations_item, parent, false);
            }

            final Departures tmpDepartures = getItem(position);

            // set station name
            TextView stationName = (TextView) v.findViewById(R.id.station);
            stationName.setText(tmpDepartures.getStationName());

            // The listener captures this position's Departures, so a recycled view opens the
            // station it currently shows.
            stationName.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    onStationClicked(tmpDepartures.getStationName(), tmpDepartures.getStationId());
                }
            });

            int i;
            for (i = 0; i < Math.min(MAX_DEPARTURES, tmpDepartures.getDepartureList().size()); i++) {
                Departure dep = tmpDepartures.getDepartureList().get(i);

                TableRow rowView = (TableRow) v.findViewById(itemList.get(i));
                rowView.setVisibility(View.VISIBLE);
                // The divider for slot i is shown together with the row; the fourth row has none.
                if (i < 3) {
                    View divider = v.findViewById(dividerList.get(i));
                    divider.setVisibility(View.VISIBLE);
                }

                // set departure line shortName
                TextView line = (TextView) rowView.findViewById(R.id.line);
                GradientDrawable bg = (GradientDrawable) line.getBackground();
                bg.setColorFilter(
                        getLineColor(dep.getColor()), PorterDuff.Mode.SRC_ATOP);
                line.setText(dep.getShortName());

                // set departure direction
                TextView direction = (TextView) rowView.findViewById(R.id.direction);
                direction.setText(dep.getLabel());

                // departure time, delay and projected time icon
                TextView departure = (TextView) rowView
                        .findViewById(R.id.station_monitor_list_departure_time);
                // Three cases follow: a projected time with a time-difference style shows the
                // scheduled time in black plus the delay; a projected time otherwise, including
                // null styles, shows it in green with its icon; no projected time shows the
                // scheduled time in black. Each branch sets text, color, icon and delay because
                // the row may be recycled.
                ConnectionDelayTextView delay = (ConnectionDelayTextView) rowView
                        .findViewById(R.id.station_monitor_list_departure_delay);
                View projectedTimeIcon = rowView
                        .findViewById(R.id.station_monitor_list_projected_time_icon);

                // projected time is available!
                if (dep.isHasProjectedTime()) {
                    // time difference wanted...
                    if (styles != null && styles.getSelectedStyle().isShowTimeDiff()) {
                        // default time as text
                        departure.setText(dep.getTime());
                        // default style for the text
                        departure
                                .setTextColor(getContext()
                                        .getResources()
                                        .getColor(android.R.color.black));
                        // no projected time icon
                        projectedTimeIcon.setVisibility(View.INVISIBLE);
                        // delay
                        delay.setDelay(dep.getTimeDiffValue());
                        delay.setVisibility(View.VISIBLE);
                    }
                    // projected time wanted...
                    else {
                        // projected time as text
                        departure.setText(dep.getProjectedTime());
                        // default style for non-default time
                        departure
                                .setTextColor(getContext()
                                        .getResources()
                                        .getColor(R.color.ixrolor_green));
                        // show projected time icon
                        projectedTimeIcon.setVisibility(View.VISIBLE);
                        // no delay
                        delay.setVisibility(View.GONE);
                    }
                }
                // no projected time available
                else {
                    // default style
                    departure
                            .setTextColor(getContext().getResources().getColor(android.R.color.black));
                    // default time as text
                    departure.setText(dep.getTime());
                    // no projected time icon
                    projectedTimeIcon.setVisibility(View.INVISIBLE);
                    // no delay
                    delay.setVisibility(View.GONE);
                }

            }
            try {
                // Rows from i onward are hidden. Example: with two departures i is 2, so slots 2
                // and 3 become GONE; with four, nothing is hidden.
                for (int k = i; k < MAX_DEPARTURES; k++) {
                    TableRow rowView = (TableRow) v.findViewById(itemList.get(k));
                    rowView.setVisibility(View.GONE);
                }
            }catch(Exception err){

            }

            try {
                // Starts at i - 1 so the divider after the last shown row is hidden too. Example:
                // two departures show dividers 0 and 1 in the loop, then this hides 1 and 2,
                // leaving one divider; with none, -1 is skipped by the range check and all three
                // are hidden.
                for (int k = i - 1; k < MAX_DEPARTURES; k++) {
                    if(k >= 0 && k < dividerList.size()){
                        View divider = v.findViewById(dividerList.get(k));
                        divider.setVisibility(View.GONE);
                    }
                }
            }catch (Exception err){}
            return v;
        }
    }

    /**
     * Called when a station was clicked, opens the Station Monitor for the given station
     *
     * @param stationName
     * @param stationId
     */
    private void onStationClicked(String stationName, String stationId) {
        // Without the station monitor module in the current region, a click only logs and does
        // nothing.
        ServerModulesUtils utils = new ServerModulesUtils(BaseApp.getInstance().getRegion().getModules());
        if (!utils.hasModule(ServerModules.ModuleType.STATIONMONITOR)) {
            Log.i("SurroundingStationsFragment",
                    "Station was clicked, but there is no station monitor module");
            return;
        }

        ConnectionPoint station = new ConnectionPoint(stationName, stationId);

        // Only a station with a non-empty id is opened; otherwise the click is ignored without a
        // message.
        if (!TextUtils.isEmpty(station.getStationId())) {

            Intent intent = new Intent();

            intent.setClass(getActionBarActivity(), getApp().getClassFor(StationMonitorActivity.class));

            // The keys "station" and "source" carry the ConnectionPoint and the SourceParam name;
            // they must match where the intent is read.
            intent.putExtra("station", station);
            intent.putExtra("source", SourceParam.SURROUND.name());

            startActivity(intent);

        }
    }

    @Override
    protected void onLocationTimeout() {

        // Shown on timeout and for a null location: the positive button restarts the search, the
        // negative one hands over to the host's manual station selection.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), R.style.LMPickerStyle);
        builder.setTitle(R.string.id_141);
        builder.setMessage(R.string.id_2664);
        builder.setPositiveButton(R.string.id_325,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSearch();
                    }
                });
        builder.setNegativeButton(R.string.id_326,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.openStationSelection();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
