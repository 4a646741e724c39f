/*
 * Binds cursor rows to entries of a list of search results. Each row's first column is read as an
 * index into that list, and the row's text view gets the result's name plus a left icon chosen
 * from the result's concrete type. The cursor and the list are supplied together at construction
 * and must stay in step.
 */
package de.ixrolor.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.SearchAddress;
import de.ixrolor.baselib.logic.objects.search.SearchContact;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.search.SearchRefinement;
import de.ixrolor.baselib.logic.objects.search.SearchStation;
import de.ixrolor.logic.objects.SearchFromGeo;
import de.ixrolor.logic.objects.SearchFromMap;
import de.ixrolor.uilib.R;

import java.util.ArrayList;

public class PlacesAdapter extends SimpleCursorAdapter {

	private ArrayList<ISearchResult> mResultList;

	public PlacesAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to, int flags, ArrayList<ISearchResult> resultList) {
		super(context, layout, c, from, to, flags);
		mResultList = resultList;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		// Column 0 is used as a list index: a cursor value of 3 binds mResultList.get(3), so the
		// list must hold every index the cursor can yield.
		ISearchResult item = mResultList.get(cursor.getInt(0));
		TextView textView = (TextView) view.findViewById(R.id.list_item_text);
		textView.setText(item.getName());
		// The first matching instanceof check wins. A type that matches none keeps 0, which sets
		// no left drawable.
		int iconId = 0;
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
		} else if (item instanceof SearchFromGeo) {
			iconId = R.drawable.position;
		} else if (item instanceof SearchPoi) {
			iconId = R.drawable.ddl_poi;
		}
		textView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
	}

}
