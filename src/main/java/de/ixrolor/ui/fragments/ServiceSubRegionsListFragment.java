/*
 * Sub-region list that only reports "App" as its getPiwikTyp value.
 */
package de.ixrolor.ui.fragments;

public class ServiceSubRegionsListFragment extends SubRegionsListBaseFragment {

	@Override
	public String getPiwikTyp() {
		return "App";
	}

}
