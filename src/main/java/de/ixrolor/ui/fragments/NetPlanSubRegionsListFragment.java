/*
 * Subregion list whose only override reports the type string "App".
 */
package de.ixrolor.ui.fragments;

public class NetPlanSubRegionsListFragment extends SubRegionsListBaseFragment {

	@Override
	public String getPiwikTyp() {
		return "App";
	}

}
