/*
 * Shows the about screen from its layout. When the fragment asks for the licence text, it starts
 * the web-view activity with three extras: a title string, the licence URL string resource, and
 * the tracking type "Service". The activity class comes from the app's getClassFor rather than
 * being named directly.
 */
package de.ixrolor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.ui.fragments.AboutIxroLorFragment;
import de.ixrolor.uilib.R;

/**
 * Hosts AboutIxroLorFragment through its layout. Only onShowLicence does anything; the other
 * listener callbacks are empty.
 */
public class AboutIxroLorActivity extends IxroLorActionBarActivity implements AboutIxroLorFragment.AboutIxroLorListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_ixrolor_activity);
		
	}

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode,
			int resultCode, Intent intent) {
		return false;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment,
			Bundle savedInstanceState) {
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
	public void onShowLicence(AboutIxroLorFragment aboutIxroLorFragment) {
		//start an activity
		Intent intent = new Intent(this, getApp().getClassFor(JSONWebViewActivity.class));
		
		//put some extra data
		intent.putExtra(JSONWebViewActivity.PARAM_TITLE, getString(R.string.id_3024));
		// The URL extra comes from a string resource. JSONWebViewActivity passes it and the
		// PIWIK_TYP value on to its fragment in onFragmentActivityCreated.
		intent.putExtra(JSONWebViewActivity.PARAM_URL, getString(R.string.text_licenses));
		intent.putExtra(JSONWebViewActivity.PIWIK_TYP, "Service");
		
		startActivity(intent);	
	}
	
}
