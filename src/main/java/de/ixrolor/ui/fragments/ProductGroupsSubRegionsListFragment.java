/*
 * Subregion list screen that only reports "App" from getPiwikTyp.
 */
package de.ixrolor.ui.fragments;

public class ProductGroupsSubRegionsListFragment extends SubRegionsListBaseFragment {

	@Override
	public String getPiwikTyp() {
		return "App";
	}

}
