/*
 * Shows one FAQ entry. Once its fragment reports that its activity was created, the title and text
 * from the intent extras are pushed into it. The extras are read from the intent each time that
 * callback runs.
 */
package de.ixrolor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.ui.fragments.FAQItemFragment;
import de.ixrolor.uilib.R;

public class FAQItemActivity extends IxroLorActionBarActivity implements FAQItemFragment.FAQItemListener {

	/**
	 * Extra keys shared with FAQActivity, which writes them.
	 */
	public static final String PARAM_TITLE = "title";
	public static final String PARAM_TEXT = "text";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_item_activity);
		
	}

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode,
			int resultCode, Intent intent) {
		return false;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment,
			Bundle savedInstanceState) {
		// Fragments of other types are ignored; a missing extra passes null to the setters.
		if (fragment instanceof FAQItemFragment) {
			((FAQItemFragment) fragment).setItemTitle(getIntent().getStringExtra(PARAM_TITLE));
			((FAQItemFragment) fragment).setItemText(getIntent().getStringExtra(PARAM_TEXT));
		}
		
	}

	@Override
	public void onDestroyView(BaseFragment fragment) {
	}

	@Override
	public void userInput(BaseFragment fragment) {
	}

	@Override
	public void onResume(BaseFragment fragment){
		
	}

}
