/*
 * Shows history entries limited to station, geo and POI types, without a title override.
 */
package de.ixrolor.leipzigmobil.ui.home;

import de.ixrolor.ui.fragments.history.HistoryBaseFragment;

import java.util.ArrayList;

public class HistoryForCPSelectFragment extends HistoryBaseFragment {

	@Override
	protected void initTypesToShow() {
		typesToShow = new ArrayList<String>();
		typesToShow.add("STATION");
		typesToShow.add("GEO");
		typesToShow.add("POI");
	}

  @Override
  public String getPiwikTyp() {
    return "Shortcut";
  }
}
