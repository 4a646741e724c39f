/*
 * Shows a list of FAQ titles loaded from the server and passes the chosen entry's title and text
 * to the host activity. onStart calls getFaqList. That method cancels any running GetFAQTask and
 * hides the refresh action. If the region has the FAQ module, it starts a new task whose
 * onPostExecute stores resultList in mFAQs and calls showInUI; otherwise it calls showInUI at
 * once. showInUI shows an error with refresh enabled, an empty-list message, or the list, then
 * rebuilds the options menu. onStop cancels a load that is still running.
 */
package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.objects.NewsEntry;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.AsyncUtil;

import java.util.ArrayList;

import server.GetFAQTask;

public class FAQFragment extends IxroLorBaseFragment {

    /**
     * The load in progress or last finished; null before the first load, after onStop, and
     * whenever the region lacks the FAQ module. showInUI reads it after completion to tell whether
     * the request failed.
     */
    protected GetFAQTask mServerTask = null;
    protected FAQListener mListener;
    /**
     * True only after a failed request, reset each time getFaqList starts a load;
     * onPrepareOptionsMenu reads it when the menu is rebuilt.
     */
    protected boolean mShowRefresh = false;
    /**
     * Last list delivered by the server; null until a load completes, and kept unchanged on the
     * path without the FAQ module.
     */
    protected ArrayList<NewsEntry> mFAQs = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // super.onAttach must run first because it fills the base class's listener that is
            // cast here.
            mListener = (FAQListener) super.mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(super.mListener + " must implement FAQListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.faq_fragment, container, false);
    }

    /**
     * Loads the list on every start, since onStop cancels a load that has not finished.
     */
    @Override
    public void onStart() {
        super.onStart();

        getFaqList();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mServerTask != null) {
            // Dropping the reference also means the next getFaqList starts a fresh task and
            // showInUI never reads a stopped one.
            mServerTask.cancel(true);
            mServerTask = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_faq, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem actionRefresh = menu.findItem(R.id.menu_refresh);
        if (actionRefresh != null) {
            // Visible only after a failed request, so the user can retry; hidden while loading and
            // after success.
            actionRefresh.setVisible(mShowRefresh);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;

        if (item.getItemId() == R.id.menu_refresh) {
            // Hidden immediately so it can't be tapped twice; getFaqList clears mShowRefresh, so a
            // later menu rebuild keeps it hidden until another failure.
            item.setVisible(false);
            getFaqList();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    @Override
    public String getTitle() {
        return getString(R.string.id_2688);
    }

    @Override
    public String getPiwikTyp() {
        return "Service";
    }

    private void getFaqList() {

        // stop the querying task in case of begin of user action
        if (mServerTask != null) {
            mServerTask.cancel(true);
            mServerTask = null;
        }

        mShowRefresh = false;

        // Without the FAQ module no request is made at all.
        if (region.getModules().getModule(ServerModules.ModuleType.FAQ) != null) {

            mServerTask = new GetFAQTask(getActivity()) {

                protected void onPreExecute() {
                    super.onPreExecute();

                    ListView lv = (ListView) getView().findViewById(R.id.listview);
                    // Removing the adapter empties the list while the new load runs.
                    lv.setAdapter(null);
                }

                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    // resultList is filled by GetFAQTask during the load and handed over here.
                    mFAQs = resultList;
                    showInUI();
                }
            };
            AsyncUtil.execute(mServerTask);
        } else {
            // mServerTask is null here, so showInUI skips the error branch and shows whatever
            // mFAQs already holds, or the empty message if it is null.
            showInUI();
        }
    }

    public void showInUI() {

        // The failure check comes first: a finished task with an unsuccessful request shows its
        // error and enables refresh even if mFAQs still holds an earlier list.
        if (mServerTask != null && mServerTask.getServerRequest().isSuccesfullRequest() == false) {
            showNoEntries(mServerTask.getErrorMessage());

            mShowRefresh = true;

        } else if (mFAQs == null || mFAQs.size() == 0) {

            // Covers both a list never loaded (null) and a result with zero entries.
            showNoEntries(R.string.id_3057);
        } else {

            final ListView list_items = (ListView) getView().findViewById(R.id.listview);
            list_items.setVisibility(View.VISIBLE);

            // The resource id is passed only to satisfy ArrayAdapter; FAQAdapter's getView
            // inflates R.layout.list_item itself.
            FAQAdapter adapter = new FAQAdapter(getApp().getApplicationContext(),
                    R.id.custom_listview, mFAQs);
            list_items.setAdapter(adapter);

            list_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                    // position indexes mFAQs, the same list the adapter was built from, so
                    // positions match.
                    NewsEntry item = mFAQs.get(position);

                    mListener.onFAQItemSelected(item.getTitle(), item.getText());
                }
            });
        }

        // Rebuilds the options menu so onPrepareOptionsMenu applies the current mShowRefresh.
        getActionBarActivity().supportInvalidateOptionsMenu();
    }

    public class FAQAdapter extends ArrayAdapter<NewsEntry> {

        private ArrayList<NewsEntry> items;

        public FAQAdapter(Context context, int textViewResourceId, ArrayList<NewsEntry> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and its ViewHolder so findViewById runs only when a row is
            // first inflated.
            View view = convertView;
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater vi = getActivity().getLayoutInflater();
                view = vi.inflate(R.layout.list_item, parent, false);

                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.list_item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            NewsEntry tmpNewsEntry = items.get(position);
            holder.textView.setText(tmpNewsEntry.getTitle());

            return view;
        }

        private class ViewHolder {
            TextView textView;
        }
    }

    public interface FAQListener extends IxroLorBaseFragment.IxroLorBaseListener {
        /**
         * FAQFragment passes the entry's title as the first argument and its text as the second.
         */
        public void onFAQItemSelected(String headlineID, String itemID);
    }
}
