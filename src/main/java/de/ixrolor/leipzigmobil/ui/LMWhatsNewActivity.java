/*
 * Configures the shared What's New screen with six app-specific pages and retitles its finish menu
 * item once the last page has been reached. The pager fragment receives the page class names when
 * its activity is created. LM_WhatsNewPage6 reports the end through whatsNewFinished, which sets
 * lastScreenShown and invalidates the options menu. That makes onPrepareOptionsMenu run again and
 * swap the item's title.
 */
package de.ixrolor.leipzigmobil.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.fragment.whatsnew.LM_WhatsNewPage1;
import de.ixrolor.leipzigmobil.ui.fragment.whatsnew.LM_WhatsNewPage2;
import de.ixrolor.leipzigmobil.ui.fragment.whatsnew.LM_WhatsNewPage3;
import de.ixrolor.leipzigmobil.ui.fragment.whatsnew.LM_WhatsNewPage4;
import de.ixrolor.leipzigmobil.ui.fragment.whatsnew.LM_WhatsNewPage5;
import de.ixrolor.leipzigmobil.ui.fragment.whatsnew.LM_WhatsNewPage6;
import de.ixrolor.ui.WhatsNewActivity;
import de.ixrolor.ui.fragments.WhatsNewFragment;

public class LMWhatsNewActivity extends WhatsNewActivity implements LM_WhatsNewPage6.WhatsNewPage6Listener {

	/**
	 * Class names in the order the pager is given them, page 1 first.
	 */
	private static final String[] PAGER_FRAGMENTS = new String[] { LM_WhatsNewPage1.class.getName(),
			LM_WhatsNewPage2.class.getName(), LM_WhatsNewPage3.class.getName(), LM_WhatsNewPage4.class.getName(),
			LM_WhatsNewPage5.class.getName(), LM_WhatsNewPage6.class.getName() };

	/**
	 * Set only by whatsNewFinished and never cleared in this class.
	 */
	boolean lastScreenShown = false;

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem item = menu.findItem(R.id.menu_finish_whats_new);
		if (this.lastScreenShown) {
			// Until the flag is set, the item keeps the title it already has.
			item.setTitle(R.string.id_206);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onFragmentActivityCreated(final BaseFragment fragment, final Bundle savedInstanceState) {
		super.onFragmentActivityCreated(fragment, savedInstanceState);
		if (fragment instanceof WhatsNewFragment) {
			((WhatsNewFragment) fragment).setPagerFragments(PAGER_FRAGMENTS);
		}
	}

	@Override
	public void whatsNewFinished() {
		this.lastScreenShown = true;
		// Invalidating makes onPrepareOptionsMenu run again so the new title appears.
		this.supportInvalidateOptionsMenu();
	}
}
