/*
 * Base fragment whose only change is the "Service" getPiwikTyp value.
 */
package de.ixrolor.ui.fragments;

import de.ixrolor.logic.IxroLorBaseFragment;

public class SettingsFragment extends IxroLorBaseFragment {

	@Override
	public String getPiwikTyp() {
		return "Service";
	}

	
}
