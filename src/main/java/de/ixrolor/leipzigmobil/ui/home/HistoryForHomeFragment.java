/*
 * Shows history entries limited to station, geo and POI types, under its own title string.
 */
package de.ixrolor.leipzigmobil.ui.home;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.ui.fragments.history.HistoryBaseFragment;

import java.util.ArrayList;

public class HistoryForHomeFragment extends HistoryBaseFragment {

	@Override
	public String getTitle() {
		return getString(R.string.id_3133);
	}

	@Override
	public String getPiwikTyp() {
		return "Shortcut";
	}

	@Override
	protected void initTypesToShow() {
		typesToShow = new ArrayList<String>();
		typesToShow.add("STATION");
		typesToShow.add("GEO");
		typesToShow.add("POI");
	}
}
