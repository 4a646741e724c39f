/*
 * A drop-down adapter that shows a list of strings with an icon chosen from the type of the search
 * result at the same position in a parallel list. Its filter never narrows anything: it reports
 * the full result list and just triggers a redraw, so the entries stay as supplied. The row's
 * minimum line count depends on the number of results fixed at construction. A caller can set a
 * touch listener that receives every row touch without consuming it.
 */
package de.ixrolor.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.SearchAddress;
import de.ixrolor.baselib.logic.objects.search.SearchContact;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.search.SearchRefinement;
import de.ixrolor.baselib.logic.objects.search.SearchStation;
import de.ixrolor.logic.objects.SearchFromGeo;
import de.ixrolor.logic.objects.SearchFromMap;
import de.ixrolor.logic.objects.SearchFromShortcuts;
import de.ixrolor.uilib.R;

import java.util.ArrayList;

public class SearchListAdapter extends ArrayAdapter<String> {

	private int viewResourceId;
	private Filter noFilter = new NoFilter();
	/**
	 * Must line up by position with the string list passed to super, because getView reads both
	 * with the same index.
	 */
	private ArrayList<ISearchResult> resultList;
	/**
	 * Fixed at construction, so later changes to resultList do not affect the line-count rule in
	 * getView.
	 */
	private int numberOfObjects;
	private View.OnTouchListener onTouchListener;

	public SearchListAdapter(Context context, int resource,
			ArrayList<String> list, ArrayList<ISearchResult> resultList) {
		super(context, resource, list);

		this.viewResourceId = resource;
		this.resultList = resultList;
		this.numberOfObjects = resultList.size();
	}
	
	public void setOnTouchListener(View.OnTouchListener onTouchListener) {
		this.onTouchListener = onTouchListener;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Filter getFilter() {
		return noFilter;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = v;

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(viewResourceId, parent, false);
		}
		
		// A new wrapper is set on each bind and reads the current onTouchListener at touch time;
		// returning false leaves the event unconsumed, so normal click handling still runs.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (onTouchListener != null) {
					onTouchListener.onTouch(v, event);
				}
				return false;
			}
		});
		
		ISearchResult item = resultList.get(position);

		TextView textView = (TextView) view.findViewById(R.id.list_item_text);
		
		// With six or fewer results each row has at least two lines; with seven or more, one line.
		textView.setMinLines(numberOfObjects <= 6 ? 2 : 1);

		int iconId = 0;

		// Address, contact and refinement results share one icon; a type matched by no branch
		// keeps 0, which means no drawable.
		if (item instanceof SearchAddress) {
			iconId = R.drawable.ddl_adresse;
		} else if (item instanceof SearchContact) {
			iconId = R.drawable.ddl_adresse;
		} else if (item instanceof SearchRefinement) {
			iconId = R.drawable.ddl_adresse;
		} else if (item instanceof SearchStation) {
			iconId = R.drawable.ddl_haltestelle;
		} else if (item instanceof SearchFromMap) {
			iconId = R.drawable.ddl_map;
		} else if (item instanceof SearchFromShortcuts) {
			iconId = R.drawable.ddl_shortcut;
		} else if (item instanceof SearchFromGeo) {
			iconId = R.drawable.position;
		} else if (item instanceof SearchPoi) {
			iconId = R.drawable.ddl_poi;
		}
		
		textView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		
		// The visible text comes from the string list, and the result list only selects the icon.
		textView.setText(getItem(position));

		return view;
	}

	private class NoFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence arg0) {
			// Reports the unchanged result list; the adapter's string list is never replaced, so
			// publishResults only asks the view to redraw.
			FilterResults result = new FilterResults();
			result.values = resultList;
			result.count = resultList.size();
			return result;
		}

		@Override
		protected void publishResults(CharSequence arg0, FilterResults arg1) {
			notifyDataSetChanged();
		}
	}
}
