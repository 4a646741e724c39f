/*
 * Shows the stored shortcut history in a list. A background task reads every entry through
 * HistoryDBHelper, and the result is filtered in place to the types a subclass puts in
 * typesToShow. An ArrayAdapter then binds each entry to a row according to its type string. Loads
 * start when the fragment starts, resumes or becomes visible, and they are cancelled when it
 * pauses, stops or is hidden, so dbTask never holds more than one live task. Tapping a row passes
 * the entry's equivalent object to the host's HistoryListener, and a star in each row toggles the
 * entry in the favorites database.
 */
package de.ixrolor.ui.fragments.history;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.shortcut.BaseShortCut;
import de.ixrolor.baselib.logic.objects.shortcut.PoiShortCutData;
import de.ixrolor.baselib.logic.objects.shortcut.TicketShortCutData;
import de.ixrolor.logic.IxroLorBaseApp;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.FavoriteDBHelper;
import de.ixrolor.logic.HistoryDBHelper;
import de.ixrolor.logic.objects.shortcut.IxroLorConnectionShortCutData;
import de.ixrolor.ui.views.FavoriteImageView;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.AsyncUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;

public abstract class HistoryBaseFragment extends IxroLorBaseFragment {


    /**
     * Callbacks the host must implement, one per entry type; the View argument is the tapped row.
     */
    public interface HistoryListener extends IxroLorBaseFragment.IxroLorBaseListener {
        void onStationSelectedFromHistory(ConnectionPoint selectedStation, View sharedElementView);

        void onConnectionSelectedFromHistory(ConnectionPoint start, ConnectionPoint end);

        void onAddressSelectedFromHistory(ConnectionPoint selectedAddress, View sharedElementView);

        void onTicketSelectedFromHistory(String ticketJSON);

        void onPOISelectedFromHistory(ConnectionPoint selectedPOI, View sharedElementView);
    }

    /**
     * Current load, or null when none is running. Every start path cancels the previous task
     * first, so a stale result cannot overwrite a newer one.
     */
    private DBRequestTask dbTask;

    protected HistoryListener mListener;

    /**
     * Entry types kept by showInUI; null keeps every type. A subclass fills it in initTypesToShow,
     * which runs from onActivityCreated.
     */
    protected  ArrayList<String> typesToShow = null;
    /**
     * When true, each row shows its creation date; subclasses switch it off in onCreate, before
     * any list is bound.
     */
    protected Boolean showCreationDate = true;
    /**
     * Last list handed to showInUI, after filtering.
     */
    private ArrayList<BaseShortCut> history = null;
    private IxroLorBaseApp appContext = null;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Narrows the listener kept by the superclass to the history callbacks, so a host that
            // lacks them fails at attach time rather than on the first tap.
            mListener = (HistoryListener) super.mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(super.mListener + " must implement HistoryListener");
        }
        // doInBackground reads this field; while it is null the task loads nothing and the list
        // shows its empty message.
        appContext = getApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onStart, so typesToShow is set before the first load triggered by onStart
        // reaches showInUI.
        initTypesToShow();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dbTask != null) {
            dbTask.cancel(true);
        }
        dbTask = new DBRequestTask();
        AsyncUtil.execute(dbTask);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dbTask != null) {
            dbTask.cancel(true);
            dbTask = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dbTask != null) {
            dbTask.cancel(true);
            dbTask = null;
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // This one loads when the menu becomes visible and cancels when it becomes hidden, like
        // the two methods below.
        if (menuVisible) startDBRequest();
        else {
            if (dbTask != null) {
                dbTask.cancel(true);
                dbTask = null;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) startDBRequest();
        else {
            if (dbTask != null) {
                dbTask.cancel(true);
                dbTask = null;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) startDBRequest();
        else {
            if (dbTask != null) {
                dbTask.cancel(true);
                dbTask = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart has already set dbTask, so on a fresh start this skips. After onPause has nulled
        // the task and the fragment resumes without being stopped, this call is what reloads the
        // list.
        if (dbTask == null) startDBRequest();
    }

    /**
     * Lets subclasses reload the list after they change the history database.
     */
    protected void refreshGUI() {
        startDBRequest();
    }

    /**
     * Cancels any running load before starting a new one. With cancel(true), AsyncTask skips
     * onPostExecute for the old task, so only the newest result is shown.
     */
    private void startDBRequest() {
        if (dbTask != null) {
            dbTask.cancel(true);
            dbTask = null;
        }
        dbTask = new DBRequestTask();
        AsyncUtil.execute(dbTask);
    }

    private class DBRequestTask extends AsyncTask<Void, Void, Void> {

        /**
         * Task-local result, written on the worker thread and read in onPostExecute on the UI
         * thread. It shadows the fragment's list, which only showInUI replaces.
         */
        private ArrayList<BaseShortCut> history = null;

        @Override
        protected Void doInBackground(Void... params) {
            //hole die Historie aus der DB
            if (appContext != null) {
                HistoryDBHelper dbHelper = new HistoryDBHelper(appContext);
                history = dbHelper.getHistoryFromDB();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The fragment's view can be gone when the load finishes, and binding would then fail
            // on getView().findViewById.
            if (getView() != null) showInUI(history);
        }
    }


    private void showInUI(final ArrayList<BaseShortCut> newHistory) {
        // The filter below removes entries from this same list in place, so the stored list and
        // the adapter both hold only the kept types.
        this.history = newHistory;

        // Blende die Progressbar aus
        ProgressBar progBar = (ProgressBar) getView().findViewById(R.id.ProgressBar01);
        progBar.setVisibility(View.GONE);

        //filter nur für die gewünschten typen
        if (this.history != null && this.history.size() > 0 && typesToShow != null) {
            // ListIterator.remove avoids the ConcurrentModificationException that removing through
            // the list would cause mid-iteration. Example: entries STATION, TICKET, GEO with
            // typesToShow holding STATION and GEO leave STATION and GEO.
            ListIterator<BaseShortCut> historyIterator = this.history.listIterator();
            while (historyIterator.hasNext()) {
                BaseShortCut tmpItem = historyIterator.next();
                if (!typesToShow.contains(tmpItem.getType())) historyIterator.remove();
            }
        }

        // Ist die User-Liste leer?
        if (this.history == null || this.history.size() == 0) {
            showNoEntries(R.string.id_2846);
            hideView(R.id.nl_listview);
        } else {
            // Wenn nicht leer, dann ...
            hideNoEntries();

            final ListView lv = (ListView) getView().findViewById(R.id.nl_listview);
            lv.setVisibility(View.VISIBLE);

            // The adapter wraps this.history directly, so row positions match the filtered list
            // that the click handler reads from.
            final HistoryAdapter adapter = new HistoryAdapter(getActionBarActivity(), this.history);
            //Adapter zu ListView hinzufuegen
            lv.setAdapter(adapter);

            lv.setFastScrollEnabled(true);

            // Bei Auswahl eines Eintrags wird der Listener je nach Typ benachrichtigt
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    //Aus der Liste das selektierte Element besorgen
                    BaseShortCut shortCut = (BaseShortCut) lv.getItemAtPosition(position);

                    // Types are compared ignoring case; an entry whose type matches none of these
                    // branches does nothing on tap.
                    if (shortCut.getType().equalsIgnoreCase("STATION")) {

                        mListener.onStationSelectedFromHistory((ConnectionPoint) shortCut.getEquivalentObject(), view);
                    } else if (shortCut.getType().equalsIgnoreCase("GEO")) {
                        mListener.onAddressSelectedFromHistory((ConnectionPoint) shortCut.getEquivalentObject(), view);
                    } else if (shortCut.getType().equalsIgnoreCase("POI")) {
                        mListener.onPOISelectedFromHistory((ConnectionPoint) shortCut.getEquivalentObject(), view);
                    } else if (shortCut.getType().equalsIgnoreCase("CONNECTION")) {
                        // For CONNECTION the equivalent object is a list with the start at index 0
                        // and the destination at index 1.
                        ArrayList<ConnectionPoint> points = (ArrayList<ConnectionPoint>) shortCut.getEquivalentObject();
                        mListener.onConnectionSelectedFromHistory(points.get(0), points.get(1));
                    } else if (shortCut.getType().equalsIgnoreCase("TICKET")) {
                        // For TICKET the equivalent object is a String, passed on as the ticket's
                        // JSON.
                        mListener.onTicketSelectedFromHistory((String) shortCut.getEquivalentObject());
                    }
                }
            });
        }
    }


    /**
     * Must assign typesToShow; it is called from onActivityCreated before the first load is shown.
     */
    protected abstract void initTypesToShow();

    /**
     * Binds one shortcut per row and reuses recycled row views through a ViewHolder stored as each
     * view's tag.
     */
    private class HistoryAdapter extends ArrayAdapter<BaseShortCut> {

        public HistoryAdapter(Context context, ArrayList<BaseShortCut> history) {
            super(context, R.layout.shortcut_row, history);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // Only a freshly inflated row looks up its child views; a recycled row takes them from
            // its tag.
            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.shortcut_row, null);

                holder = new ViewHolder();
                holder.text1 = (TextView) convertView.findViewById(R.id.text_top1);
                holder.text2 = (TextView) convertView.findViewById(R.id.text_top2);
                holder.textTime = (TextView) convertView.findViewById(R.id.text_time);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.favoriteImage = (FavoriteImageView) convertView.findViewById(R.id.fav_selector_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BaseShortCut tmpShortCut = getItem(position);

            // Each branch sets icon, max lines, visibility and, where it shows text2, its
            // typeface, because a recycled row still carries whatever the previous entry set.
            // Connection rows parse the start and end names out of the entry's JSON data with
            // Gson.
            if (tmpShortCut.getType().equalsIgnoreCase("CONNECTION")) {
                holder.icon.setImageResource(R.drawable.verbindung);
                Gson gson = new Gson();
                IxroLorConnectionShortCutData data = gson.fromJson(tmpShortCut.getData(), IxroLorConnectionShortCutData.class);
                holder.text1.setMaxLines(1);
                holder.text2.setMaxLines(1);
                holder.text2.setTypeface(Typeface.DEFAULT_BOLD);
                holder.text1.setText(data.createStartName());
                holder.text2.setText(data.createEndName());

                holder.text1.setVisibility(View.VISIBLE);
                holder.text2.setVisibility(View.VISIBLE);

            } else if (tmpShortCut.getType().equalsIgnoreCase("STATION")) {
                holder.icon.setImageResource(R.drawable.haltestelle);
                holder.text1.setMaxLines(2);
                holder.text1.setText(tmpShortCut.getName());

                holder.text1.setVisibility(View.VISIBLE);
                holder.text2.setVisibility(View.GONE);
            } else if (tmpShortCut.getType().equalsIgnoreCase("POI")) {
                holder.icon.setImageResource(R.drawable.poihistoryfavorite_default);

                // An entry saved with the literal name "null" gets its name built from its JSON
                // data. setName writes that name back to the entry, so later binds of it skip the
                // parse.
                if (tmpShortCut.getName().equalsIgnoreCase("null")) {
                    Gson gson = new Gson();
                    PoiShortCutData data = gson.fromJson(tmpShortCut.getData(), PoiShortCutData.class);
                    tmpShortCut.setName(data.createName());
                }

                holder.text1.setMaxLines(2);
                holder.text1.setText(tmpShortCut.getName());

                holder.text1.setVisibility(View.VISIBLE);
                holder.text2.setVisibility(View.GONE);

            } else if (tmpShortCut.getType().equalsIgnoreCase("GEO")) {
                holder.icon.setImageResource(R.drawable.adresse);
                holder.text1.setMaxLines(2);
                holder.text1.setText(tmpShortCut.getName());

                holder.text1.setVisibility(View.VISIBLE);
                holder.text2.setVisibility(View.GONE);

            } else if (tmpShortCut.getType().equalsIgnoreCase("TICKET")) {
                holder.icon.setImageResource(R.drawable.buy);
                Gson gson = new Gson();

                TicketShortCutData data = gson.fromJson(tmpShortCut.getData(), TicketShortCutData.class);
                // Resets the bold face that a recycled connection row may have left on text2.
                holder.text2.setTypeface(Typeface.DEFAULT);
                holder.text1.setMaxLines(1);
                holder.text2.setMaxLines(1);
                holder.text1.setText(data.getName());
                holder.text2.setText(data.getDescription());

                holder.text1.setVisibility(View.VISIBLE);
                holder.text2.setVisibility(View.VISIBLE);
            }

            if (showCreationDate) {

                // Dates are milliseconds since the epoch, and zero or less hides the time line. A
                // positive value is formatted with the default locale's date-time format and
                // inserted into the string resource's format.
                if (tmpShortCut.getDate() > 0) {
                    Date date = new Date(tmpShortCut.getDate());

                    java.text.DateFormat dataFormat = DateFormat.getDateTimeInstance();
                    String dateString = dataFormat.format(date);

                    holder.textTime.setText(String.format(getString(R.string.id_3110), dateString));
                    holder.textTime.setVisibility(View.VISIBLE);
                } else {
                    holder.textTime.setVisibility(View.GONE);
                }
            } else {
                holder.textTime.setVisibility(View.GONE);
            }


            initFavoriteIcon(holder.favoriteImage, tmpShortCut);
            return convertView;
        }

        class ViewHolder {
            TextView text1;
            TextView text2;
            TextView textTime;
            ImageView icon;
            FavoriteImageView favoriteImage;
        }
    }

    /**
     * Sets the star from the favorites database and installs a toggle. The click checks the
     * database again instead of the star's state, so it acts on whatever is stored at that moment.
     */
    protected void initFavoriteIcon(final FavoriteImageView view, final BaseShortCut tmpHistObject) {
        final FavoriteDBHelper dbHelper = new FavoriteDBHelper(getApp().getApplicationContext());

        view.setActive(dbHelper.isFavorite(getApp(), tmpHistObject));

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //Kontrolliere, wenn der state active ist => lösche den Eintrag aus der Liste
                //wenn nicht aktiv, dann füge in den Favoritencontainer hinzu

                if (dbHelper.isFavorite(getApp(), tmpHistObject)) {
                    //ist bereits Favorit -> lösche es
                    dbHelper.deleteFavorite(getApp(), tmpHistObject);
                    // Only the star changes; the row stays in the history list.
                    view.setActive(false);
                } else {
                    //ist nicht als Favorit gespeichert
                    tmpHistObject.setDate(System.currentTimeMillis());
                    // The entry's date was set to the current time just above, so the stored
                    // favorite carries the moment it was added; this is the same object the row
                    // displays.
                    dbHelper.addFavorite(getApp(), tmpHistObject);
                    view.setActive(true);
                }
            }
        });
    }

}
