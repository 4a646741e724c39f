/*
 * Full favorites list with a title, showing all five shortcut types. Swipe-to-delete is on and the
 * per-row star is hidden. Entries are removed by swipe or through the context menu, which stays
 * enabled.
 */
package de.ixrolor.ui.fragments.favorites;

import android.os.Bundle;

import de.ixrolor.uilib.R;

import java.util.ArrayList;

public class FavoriteFragment
        extends FavoriteBaseFragment
{

	@Override
	public String getTitle()
	{
		return getString(R.string.id_2679);
	}

	@Override
	public String getPiwikTyp()
	{
        return "Shortcut";
	}

	@Override
	protected void initTypesToShow()
	{
		typesToShow = new ArrayList<String>();
		typesToShow.add("CONNECTION");
		typesToShow.add("STATION");
		typesToShow.add("GEO");
		typesToShow.add("TICKET");
		typesToShow.add("POI");
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Swiping deletes rows right away; the base class applies it only on API level 12 or
		// later.
		dismissViaSwipe = true;
		showFavoriteStar = false;
	}
}
