/*
 * FAQ screen that puts the FAQ fragment into FAQ start mode once the fragment's activity is
 * created. It does this only when the launching intent sets the LM_FAQ extra to true; without that
 * extra the fragment keeps its default mode.
 */
package de.ixrolor.leipzigmobil.ui;

import android.os.Bundle;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.ui.base.StartMode;
import de.ixrolor.leipzigmobil.ui.fragment.LM_FAQFragment;
import de.ixrolor.ui.FAQActivity;

public class LMFAQActivity extends FAQActivity {


	public static final String KEY_SHOW_LM_FAQ = "LM_FAQ";

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
		super.onFragmentActivityCreated(fragment, savedInstanceState);

		if (fragment != null && fragment instanceof LM_FAQFragment && getIntent().getBooleanExtra
			(KEY_SHOW_LM_FAQ, false)) {
				((LM_FAQFragment) fragment).setStartMode(StartMode.FAQ);
		}
	}
}
