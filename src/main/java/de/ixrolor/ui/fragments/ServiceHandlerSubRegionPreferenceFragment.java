/*
 * Preference fragment for sub-regions that only replaces the screen title.
 */
package de.ixrolor.ui.fragments;

import de.ixrolor.uilib.R;

public class ServiceHandlerSubRegionPreferenceFragment extends SubRegionPreferenceFragment {

	@Override
	public String getTitle() {
		return getString(R.string.id_2680);
	}
}
