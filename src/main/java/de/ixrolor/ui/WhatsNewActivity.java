package de.ixrolor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.ui.fragments.WhatsNewFragment;
import de.ixrolor.ui.fragments.WhatsNewPage;
import de.ixrolor.uilib.R;

import java.util.ArrayList;

/**
 * Shows the "what's new" pages (WhatsNewFragment) after an update. The screen is started for a
 * result by the splash screen; the menu item menu_finish_whats_new (and the finish button of the
 * last page) closes it with RESULT_OK. This activity is the listener of the fragment and of all
 * its pages.
 */
public class WhatsNewActivity extends IxroLorActionBarActivity implements BaseFragment.FragmentListenerProxy,
		WhatsNewFragment.WhatsNewListener, WhatsNewPage.WhatsNewPageListener {

	private static final String TAG_WHATS_NEW = "whatsNew";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the pages belong to the app that was just started; no region check needed
		checkOnForeground = false;
		super.onCreate(savedInstanceState);
		setDisplayHomeAsUpEnabled(false);

		if (savedInstanceState == null) {
			Fragment fragment = Fragment.instantiate(this, getClassFor(WhatsNewFragment.class).getName());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, TAG_WHATS_NEW).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_whats_new, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// no login entry on this screen
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_finish_whats_new) {
			finishWhatsNew();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Closes the pages; the caller goes on.
	 */
	protected void finishWhatsNew() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The fragment and its pages all report to this activity.
	 */
	@Override
	public BaseFragment.BaseListener getListener(BaseFragment fragment, ArrayList<String> identifier) {
		return this;
	}

	/**
	 * The last page was reached; the menu is prepared again, so subclasses can change the
	 * finish entry.
	 */
	@Override
	public void whatsNewFinished() {
		supportInvalidateOptionsMenu();
	}
}
