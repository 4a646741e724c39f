package de.ixrolor.ui.fragments;

import de.ixrolor.uilib.R;

/**
 * Sub region preference fragment of the NetPlanHandler.
 */
public class NetPlanHandlerSubRegionPreferenceFragment extends
		SubRegionPreferenceFragment {

	/**
	 * Only the title differs from SubRegionPreferenceFragment.
	 */
	@Override
	public String getTitle() {
		return getString(R.string.id_2681);
	}
}
