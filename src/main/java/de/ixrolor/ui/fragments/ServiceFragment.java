/*
 * Shows a list of news categories for the current sub-region, loaded in the background by
 * GetNewsCatTask, with two locally built categories appended to each loaded list. onStart fills
 * the header from the sub-region name, then either shows the cached mNewsCats or starts a fetch.
 * setRegion and setSubRegion clear that cache, so the next onStart fetches again. When the task
 * finishes, it stores the result, records in mShowRefresh whether the request failed, and calls
 * showNewsCat, which invalidates the options menu so onPrepareOptionsMenu can show or hide the
 * refresh item. List taps and the sub-region action are passed to the activity through
 * ServiceListener.
 */
package de.ixrolor.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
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

import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.IIxroLorBaseWithSubRegionListener;
import de.ixrolor.logic.objects.NewsCategory;
import de.ixrolor.uilib.R;

import java.util.ArrayList;

import server.GetNewsCatTask;

public class ServiceFragment extends IxroLorBaseFragment {

	/**
	 * Cached categories; null means nothing is loaded for the current region or sub-region yet,
	 * which makes onStart fetch.
	 */
	protected ArrayList<NewsCategory> mNewsCats = null;
	/**
	 * The most recent fetch, kept after it finishes so showNewsCat can read its server request
	 * result.
	 */
	private GetNewsCatTask mServerTask;
	/**
	 * Set only after a fetch whose request was unsuccessful; cleared whenever a new fetch starts.
	 */
	private boolean mShowRefresh = false;
	protected ServiceListener mListener;
	
	public interface ServiceListener extends IIxroLorBaseWithSubRegionListener
	{ 
		void onItemSelected(ServiceFragment fragment, NewsCategory item);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
		try {
			// The base class stores the attached listener; the cast fails with a message naming
			// that listener if it lacks the ServiceListener methods.
			mListener = (ServiceListener) super.mListener;
		} catch (ClassCastException e) {
			throw new ClassCastException(super.mListener + " must implement ServiceListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.service_fragment, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		//Set listheader = SubRegionname
		TextView textView = (TextView) getView().findViewById(R.id.listview_header);
		// The header is hidden when the sub-region name is null or empty.
		if(!TextUtils.isEmpty(subRegion.getName()))
		{
			textView.setText(subRegion.getName());
			textView.setVisibility(View.VISIBLE);
		}
		else
			textView.setVisibility(View.GONE);
		
		// Returning to the fragment with a cached list only redraws it and does not start another
		// request.
		if(mNewsCats != null)
			showNewsCat();
		else
			getNewsCatFromServer();
	}


	@Override
	public void onStop() {
		super.onStop();
		if(mServerTask != null)
		{
			// The reference stays set after cancelling, so a later showNewsCat still checks this
			// task's request.
			mServerTask.cancel(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		//Setup the menu
		inflater.inflate(R.menu.menu_service, menu);
		MenuItem item = menu.findItem(R.id.menu_subregion);
		// The item gets a custom action view, so its click is wired by hand and leads to the same
		// callback as selecting the menu item.
		item.setActionView(R.layout.subregion_button);
		View v = MenuItemCompat.getActionView(item);
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mListener.onSelectSubRegion(ServiceFragment.this);
				}
			});
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.menu_refresh);
		// Guarded because the inflated menu might not contain a refresh item.
		if(item != null)
			item.setVisible(mShowRefresh);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (item.getItemId() == R.id.menu_subregion)
			mListener.onSelectSubRegion(this);
		else if(item.getItemId() == R.id.menu_refresh)
		{
			// Hides the button at once; after the new fetch ends, showNewsCat invalidates the menu
			// and mShowRefresh decides its visibility again.
			item.setVisible(false);
			getNewsCatFromServer();
		}
		else
			ret = super.onOptionsItemSelected(item);
		return ret;
	}
	
	@Override
	public void setRegion(Region region) {
		super.setRegion(region);
		// Only drops the cache; the new list is fetched on the next onStart.
		mNewsCats = null;
	}
	
	@Override
	public void setSubRegion(SubRegion subregion) {
		super.setSubRegion(subregion);
		mNewsCats = null;
	}
		
	/* (non-Javadoc)
	 * @see de.ixrolor.logic.IxroLorBaseFragment#getTitle()
	 */
	@Override
	public String getTitle() {
		return getString(R.string.text_infoservice);
	}
	


	@Override
	public String getPiwikTyp() {		
		return "App";
	}

	/**
	 * Cancels any earlier task so that only one fetch delivers a result, then starts a new task
	 * for the current subRegion.
	 */
	protected void getNewsCatFromServer()
	{
		if(mServerTask != null)
			mServerTask.cancel(true);
		mShowRefresh = false;
		//get All NewsCategorys for the selected Region
		mServerTask = new GetNewsCatTask(getActivity(), subRegion)
		{
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				// The task's own result list becomes the cache, so the static entries below are
				// appended to that same list.
				mNewsCats = resultList;
				addStaticNewsCategories();	
				// Offers the refresh item only when the request failed.
				mShowRefresh = !serverRequest.isSuccesfullRequest();
				showNewsCat();
			};
		};
		mServerTask.execute();
	}
	
	/**
	 * Appends two fixed categories built from string resources, with an empty second init argument
	 * and the values 2 and 3. Because it runs after each fetch, they always come after the server
	 * entries. mNewsCats must be non-null here.
	 */
	protected void addStaticNewsCategories() {
		NewsCategory tmpNewsCategory = new NewsCategory();
		tmpNewsCategory.init(getString(R.string.id_3195), "", 2);
		mNewsCats.add(tmpNewsCategory);
		tmpNewsCategory = new NewsCategory();
		tmpNewsCategory.init(getString(R.string.id_3196), "", 3);
		mNewsCats.add(tmpNewsCategory);
	}

	/**
	 * Picks one of three states: the server error message, the "no entries" text, or the filled
	 * list.
	 */
	public void showNewsCat() {
		ListView list_items;
		// A failed request takes priority over any cached list: the error text from rest() is
		// shown, and the header and list are hidden.
		if(mServerTask != null && !mServerTask.getServerRequest().isSuccesfullRequest())
		{
			String noEntriesReason = rest().getErrorMessage(getActivity(), mServerTask.getServerRequest());
			showNoEntries(noEntriesReason);			
			hideView(R.id.listview_header);
			hideView(R.id.listview);
		}else if(mNewsCats == null || mNewsCats.size() == 0){
			showNoEntries(R.string.id_3391);
		}
		else
		{
			hideNoEntries();
			// Shows the header again after an earlier error state hid it, but only when there is a
			// name to show.
			if(!TextUtils.isEmpty(subRegion.getName()))
				getView().findViewById(R.id.listview_header).setVisibility(View.VISIBLE);
			list_items = (ListView) getView().findViewById(R.id.listview);
			list_items.setVisibility(View.VISIBLE);
			// The resource id is only passed on to ArrayAdapter; rows are built by the overridden
			// getView.
			NewsCatAdapter adapter = new NewsCatAdapter(getActivity(),R.id.listview, mNewsCats);
			list_items.setAdapter(adapter);
			final NewsCatAdapter ad = adapter;
			list_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Reads from the adapter's list, which is the same object as mNewsCats.
					NewsCategory item = ad.items.get(position);
					if (item != null)
						mListener.onItemSelected(ServiceFragment.this, item);
				}
			});
		}
		// Makes onPrepareOptionsMenu run again, so the refresh item follows the latest
		// mShowRefresh.
		getActionBarActivity().supportInvalidateOptionsMenu();
	}

	/**
	 * Shows each category's name in a list_item row, and reuses recycled row views when the list
	 * provides them.
	 */
	private class NewsCatAdapter extends ArrayAdapter<NewsCategory> {

		private ArrayList<NewsCategory> items;

		public NewsCatAdapter(Context context, int textViewResourceId,
			ArrayList<NewsCategory> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent; the list view attaches the row itself.
				v = vi.inflate(R.layout.list_item, null);
			}
			NewsCategory tmpNewsCat = items.get(position);
			TextView tv_listItem = (TextView) v.findViewById(R.id.list_item);
			tv_listItem.setText(tmpNewsCat.getName());
			return v;
		}
	}

}
