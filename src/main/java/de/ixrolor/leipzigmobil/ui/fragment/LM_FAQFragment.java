/*
 * Shows the FAQ list fetched by the base fragment, or a message when the request failed or
 * returned nothing. In FAQ start mode, entries with an element ID under 1000 are dropped before
 * the list is bound, and a tap passes the entry's title and text to the listener.
 */
package de.ixrolor.leipzigmobil.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.base.StartMode;
import de.ixrolor.logic.objects.NewsEntry;
import de.ixrolor.ui.fragments.FAQFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class LM_FAQFragment extends FAQFragment {

    /**
     * Null unless setStartMode was called; a null mode skips the filtering below.
     */
    private StartMode startMode;

    public void setStartMode(StartMode startMode) {
        this.startMode = startMode;
    }

    @Override
    public void showInUI() {
        if (mServerTask != null && !mServerTask.getServerRequest().isSuccesfullRequest()) {

            showNoEntries(mServerTask.getErrorMessage());
            mShowRefresh = true;
        } else if (mFAQs == null || mFAQs.size() == 0) {
            showNoEntries(R.string.id_3057);
        } else {
            ArrayList<NewsEntry> filteredList = mFAQs;
            // filteredList is the same list object as mFAQs, so removing through its iterator
            // shrinks mFAQs itself, and the adapter and click handler below see only the filtered
            // entries.
            if (startMode == StartMode.FAQ) {
                Iterator<NewsEntry> iterator = filteredList.iterator();
                while (iterator.hasNext()) {
                    NewsEntry tmpEntry = iterator.next();
                    if (tmpEntry.getElementID() < 1000) {
                        iterator.remove();
                    }
                }
            }
            ListView list_items = (ListView) getView().findViewById(R.id.listview); // dort kommen spaeter die items rein
            list_items.setVisibility(View.VISIBLE);

            FAQAdapter adapter = new FAQAdapter(getApp().getApplicationContext(), R.id.custom_listview, mFAQs);
            list_items.setAdapter(adapter);
            list_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, final View v, final int position, final long id) {
                    // Positions match the adapter because both read the same list.
                    final NewsEntry item = mFAQs.get(position);
                    mListener.onFAQItemSelected(item.getTitle(), item.getText());
                }
            });
        }

        getActionBarActivity().supportInvalidateOptionsMenu();
    }
}
