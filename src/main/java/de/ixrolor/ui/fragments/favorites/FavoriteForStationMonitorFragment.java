/*
 * Favorites list that shows only STATION shortcuts. It turns off the context menu and creation
 * dates in onCreate, before the base class builds the list.
 */
package de.ixrolor.ui.fragments.favorites;

import android.os.Bundle;

import java.util.ArrayList;

public class FavoriteForStationMonitorFragment
        extends FavoriteBaseFragment
{

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		contextMenuEnabled = false;
		showCreationDate = false;
	}

	@Override
	protected void initTypesToShow()
	{
		typesToShow = new ArrayList<String>();
		typesToShow.add("STATION");
	}

	@Override
	public String getPiwikTyp()
	{
        return "Shortcut";
	}
}
