/*
 * Reuses the shortcut management screen as a picker for LMStationMonitorSelect. After the base
 * setup, the shortcut fragment is set to always select a shortcut as origin.
 */
package de.ixrolor.leipzigmobil.ui;

import android.os.Bundle;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.ui.home.ManageShortCuts;
import de.ixrolor.leipzigmobil.ui.home.ManageShortCutsFragment;

public class SelectExistingShortCutActivity extends ManageShortCuts {

	@Override
	public void onFragmentActivityCreated(final BaseFragment fragment, final Bundle savedInstanceState) {
		// The base setup runs first so this flag is applied to a fragment that is already
		// configured.
		super.onFragmentActivityCreated(fragment, savedInstanceState);
		if (fragment instanceof ManageShortCutsFragment) {
			((ManageShortCutsFragment) fragment).setSelectAlwaysAsOrigin(true);
		}
	}
}
