/*
 * Shows a web-view fragment whose title, URL and tracking type come from intent extras under the
 * constants below. The title goes straight to the action bar in onCreate. The URL and tracking
 * type are handed to the fragment once it reports its activity created. Errors reported by the
 * fragment become dialogs: a REST failure shows the message rest() derives from the request, and
 * an internal failure shows a generic unknown-error text.
 */
package de.ixrolor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.ui.fragments.JSONWebViewFragment;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

public class JSONWebViewActivity extends IxroLorActionBarActivity implements JSONWebViewFragment.JSONWebViewListener {

	
	/**
	 * Extra keys; AboutIxroLorActivity fills PARAM_TITLE, PARAM_URL and PIWIK_TYP.
	 */
	public static final String PARAM_TITLE = "title";
	public static final String PARAM_URL = "url";
	public static final String PIWIK_TYP = "piwikTyp";
	public static final String PARAM_NO_LOGIN = "noLogin";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.json_web_view_activity);
		
		getSupportActionBar().setTitle(getIntent().getStringExtra(PARAM_TITLE));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Checked every time the menu is prepared, so the login item stays hidden after each
		// invalidation. The item may be absent from the menu, hence the null check.
		if (getIntent().getBooleanExtra(PARAM_NO_LOGIN, false)) {
            MenuItem menuItemLogeIn = menu.findItem(R.id.menu_login);
            if (menuItemLogeIn != null) {
                setMenuItemVisibility(menuItemLogeIn, false);
            }
		}
		return true;
	}
	
	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode,
			int resultCode, Intent intent) {
		return false;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment,
			Bundle savedInstanceState) {
		// Only the web-view fragment receives the extras; a missing extra is passed on as null.
		if (fragment instanceof JSONWebViewFragment) {
			((JSONWebViewFragment) fragment).setUrl(getIntent().getStringExtra(PARAM_URL));
			((JSONWebViewFragment) fragment).setPiwikTyp(getIntent().getStringExtra(PIWIK_TYP));
		}
	}

	@Override
	public void onDestroyView(BaseFragment fragment) {
	}

	@Override
	public void userInput(BaseFragment fragment) {
	}

	@Override
	public void onResume(BaseFragment fragment) {
	}

	@Override
	public void onRestError(JSONWebViewFragment fragment, ServerRequest request) {
		String message = rest().getErrorMessage(this, request);
		new CustomDialogBuilder(this, message, 0).showDialog();
	}

	@Override
	public void onInternalError(JSONWebViewFragment fragment) {
		String message = getString(R.string.message_unknown_error);
		new CustomDialogBuilder(this, message, 0).showDialog();
	}
}
