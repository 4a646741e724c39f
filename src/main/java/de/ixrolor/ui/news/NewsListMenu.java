/*
 * Loads a list of news entries from a server and shows their titles in a list, opening
 * NewsDetailScreen for the tapped entry. onCreate sets the layout and starts a GetNewsListTask.
 * When the task finishes, its onPostExecute stores the task's resultList in mNews and calls
 * showNewsCat. showNewsCat then shows one of three things: an error dialog if the request status
 * is not HTTP OK, the filled list, or a "no news" message. mServerTask is the only handle on the
 * running fetch, and onDestroy cancels it.
 */
package de.ixrolor.ui.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.logic.objects.NewsEntry;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import server.GetNewsListTask;

/**
 * Screen that lists ixroLor NewsEntry-Items from ixroLor-Server
 *
 */
public class NewsListMenu extends IxroLorActionBarActivity {

	/**
	 * The URL for the Server from which the news list will be fetched.
	 */
	public static final String PARAM_URL = "URL";
	/**
	 * Contains the news list
	 */
	private ArrayList<NewsEntry> mNews;
	/**
	 * Reference to the last task, i.e. if user navigates to another screen from this screen.
	 */
	private GetNewsListTask mServerTask;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list);

		// A new fetch is started each time the activity is created, and the list is only built
		// once the task calls back into showNewsCat.
		initServerTask();
		getApp().getClientStatistics().countPrefs("newslistCounter");
	}

	/**
	 * Init mServerTask
	 */
	private void initServerTask() {

		// Any earlier task is cancelled before the reference is replaced, so mServerTask always
		// points at the newest fetch.
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}
		String url;
		// When this activity runs inside a parent activity, the URL is read from the parent's
		// intent rather than from this one's.
		if (getParent() != null){
			url = getParent().getIntent().getStringExtra(PARAM_URL);
		} else {
			url = getIntent().getStringExtra(PARAM_URL);
		}

		mServerTask = new GetNewsListTask(this, url) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// resultList is read from the finished task. showNewsCat runs only after mNews has
				// been set.
				mNews = resultList;
				showNewsCat();
			}
		};
		mServerTask.execute();
	}

	/**
	 * Show NewsList in View
	 */
	public void showNewsCat() {
		// The status check comes first, so a failed request shows the error dialog even if mNews
		// still holds entries. A null task skips straight to the list checks.
		if (mServerTask != null && mServerTask.getServerRequest().getRequestStatus()!= HttpURLConnection.HTTP_OK ){
			/* Create Error Dialog */
			String errorMessage = rest().getErrorMessage(this, mServerTask.getServerRequest());
			CustomDialogBuilder mDialogBuilder = new CustomDialogBuilder(this, errorMessage, 0);
			mDialogBuilder.showDialog();
		} else if (mNews!= null && mNews.size() != 0) {

			// Liste anzeigen
			ListView list_items = (ListView) this.findViewById(R.id.custom_listview);
			list_items.setVisibility(View.VISIBLE);
			// The adapter is given mNews itself, so adapter.items and mNews are the same list.
			final NewsAdapter adapter = new NewsAdapter(this, R.id.custom_listview, mNews);
			list_items.setAdapter(adapter);
			list_items.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// position indexes the list the adapter was built from, so it matches the row
					// that was drawn.
					NewsEntry item = adapter.items.get(position);
					Intent intent = new Intent(NewsListMenu.this, getClassFor(NewsDetailScreen.class));
					intent.putExtra("title", item.getTitle());
					intent.putExtra("validFrom", item.getValidFrom());
					intent.putExtra("text", item.getText());
					// NewsDetailScreen.PARAM_URL is also "URL", so the detail screen fetches the
					// full entry from this item's resource URI.
					intent.putExtra(PARAM_URL, item.getResourceURI());
					startActivity(intent);

				}

			});

		}
		else {
			/* Results are empty. Inform user. */
			showNoEntries(R.string.text_no_ixrolor_news);

		}
	}

	private class NewsAdapter extends ArrayAdapter<NewsEntry> {

		private ArrayList<NewsEntry> items;

		public NewsAdapter(Context context, int textViewResourceId, ArrayList<NewsEntry> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// A row view is inflated only when no recycled view is offered. The ViewHolder stored
			// as its tag saves the findViewById lookup when the view is reused.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.textView = (TextView)v.findViewById(R.id.list_item);
				v.setTag(holder);
			} else {
				holder = (ViewHolder)v.getTag();
			}

			NewsEntry tmpNewsEntry = items.get(position);
			holder.textView.setText(tmpNewsEntry.getTitle());

			return v;
		}

		class ViewHolder {
			TextView textView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps a fetch that finishes late from calling showNewsCat on an activity
		// that has been destroyed.
		if (mServerTask != null) {
			mServerTask.cancel(true);
		}
	}

}
