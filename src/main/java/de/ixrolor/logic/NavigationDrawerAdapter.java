/*
 * Fills the navigation drawer list from NavigationDrawerItem objects, each drawn with its own
 * layout resource. The constructor collects the distinct layout IDs once, and their order becomes
 * the view type numbers, so the ListView only recycles a row into a row with the same layout.
 * getView binds the item and colors the row by the checked state of the hosting activity's drawer
 * ListView. The two position lookups map a fragment class name back to a row index.
 */
package de.ixrolor.logic;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerAdapter extends ArrayAdapter<NavigationDrawerItem> {
	private static final String LOG_TAG = "NavigationDrawerAdapter";

	private List<Integer> uniqueLayoutIdList = new ArrayList<Integer>();

	/*
	 * The list view of the navigation drawer
	 */
	private ListView mDrawer;

	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#<init>(android.content.Context,
	 * java.util.List)
	 */
	public NavigationDrawerAdapter(Context context, ArrayList<NavigationDrawerItem> items) {
		// Passes 0 as the row resource because getView inflates each item's own layout and never
		// uses the ArrayAdapter default.
		super(context, 0, items);
		// Add all layoutResourceIds (to be able to return the correct number of
		// layouts for getViewTypeCount
		// together with getItemViewType
		for (NavigationDrawerItem item : items) {
			// The first appearance of each ID sets its view type. For example, layouts A, B, A
			// give the list [A, B], view types 0, 1, 0 and a type count of 2.
			if (!uniqueLayoutIdList.contains(item.getLayoutResourceId())) {
				uniqueLayoutIdList.add(item.getLayoutResourceId());
			}
		}
		// The context must be an Activity whose layout already contains R.id.left_drawer, because
		// getView reads that list's checked state.
		Activity activity = (Activity) getContext();
		mDrawer = (ListView) activity.findViewById(R.id.left_drawer);
	}

	@Override
	public int getViewTypeCount() {
		int cnt = uniqueLayoutIdList.size();
		// An empty item list reports 0 types here, and a single layout reports 1; both are only
		// logged.
		if (cnt < 2) {
			Log.w(LOG_TAG, "typeCount = " + cnt);
		}
		return cnt;
	}

	@Override
	public int getItemViewType(int position) {
		NavigationDrawerItem item = getItem(position);
		int layoutResourceId = item.getLayoutResourceId();
		// Layout IDs are read once in the constructor, so an item whose ID is changed later is not
		// in the list and gets -1.
		return uniqueLayoutIdList.indexOf(layoutResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavigationDrawerItem item = getItem(position);
		View view = convertView;
		// Create view or reuse convertView
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(item.getLayoutResourceId(), null);
		}
		// Runs on fresh and recycled views alike, so a reused row takes this item's icon, title
		// and alpha.
		item.onViewCreated(view);
		 // The background is set on every bind, because a recycled view may still carry another
		 // row's highlight.
		 if (mDrawer.isItemChecked(position)) {
		     view.setBackgroundColor(getContext().getResources().getColor(R.color.grey_slide_hl));
		 }
		 else {
		     view.setBackgroundResource(R.drawable.selector_navigation_drawer);
		 }
		return view;
	}

	/*
	 * *************************************************************************************************
	 * Methods for handling the selection of an entry
	 * *************************************************************
	 * ************************************
	 */
	public int getPosition(String fragmentName) {
		// Returns the first row whose fragment class name equals the given name exactly, or -1.
		// Rows without a fragment class are skipped.
		int position = -1;
		for (int index = 0; index < getCount(); index++) {
			NavigationDrawerItem item = getItem(index);
			Class<? extends Fragment> fragment = item.getFragmentClass();
			if (fragment != null && fragmentName.equals(fragment.getName())) {
				position = index;
				break;
			}
		}
		return position;
	}

	public int getPositionForSimpleName(String simpleFragmentName) {
		int position = -1;
		for (int index = 0; index < getCount(); index++) {
			NavigationDrawerItem item = getItem(index);
			Class<? extends Fragment> fragment = item.getFragmentClass();
			// Matches any substring of the full class name, so "Plan" matches both
			// "x.PlanFragment" and "x.NetPlanList"; the earlier row wins.
			if (fragment != null && fragment.getName().contains(simpleFragmentName)) {
				position = index;
				break;
			}
		}
		return position;
	}
}
