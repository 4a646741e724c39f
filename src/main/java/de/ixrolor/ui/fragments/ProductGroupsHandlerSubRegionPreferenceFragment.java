/*
 * Region preference screen that only supplies its title from string id_2682.
 */
package de.ixrolor.ui.fragments;

import de.ixrolor.uilib.R;

public class ProductGroupsHandlerSubRegionPreferenceFragment extends SubRegionPreferenceFragment {

	@Override
	public String getTitle() {
		return getString(R.string.id_2682);
	}
}
