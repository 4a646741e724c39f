/*
 * Favorites list limited to connection, station, GEO and POI shortcuts, so tickets are left out.
 * Its context menu and creation dates are switched off.
 */
package de.ixrolor.ui.fragments.favorites;

import android.os.Bundle;

import java.util.ArrayList;

public class FavoriteForConnectionFragment
		extends FavoriteBaseFragment
{
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set in onCreate, so the base class sees these flags when it later builds the list.
		contextMenuEnabled = false;
		showCreationDate = false;
	}

	@Override
	protected void initTypesToShow()
	{
		typesToShow = new ArrayList<String>();
		typesToShow.add("CONNECTION");
		typesToShow.add("STATION");
		typesToShow.add("GEO");
		typesToShow.add("POI");
	}

	@Override
	public String getPiwikTyp()
	{
		return "Shortcut";
	}
}
