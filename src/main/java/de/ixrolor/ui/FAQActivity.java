/*
 * Hosts the FAQ list from its layout. When an item is picked, it opens the item screen with the
 * item's title and text as intent extras under FAQItemActivity's keys, taking the activity class
 * from the app's getClassFor. The other listener callbacks do nothing.
 */
package de.ixrolor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.ui.fragments.FAQFragment;
import de.ixrolor.uilib.R;

public class FAQActivity extends IxroLorActionBarActivity implements FAQFragment.FAQListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_activity);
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
	public void onFAQItemSelected(String title, String text) {
		//start an activity
		Intent intent = new Intent(this, getApp().getClassFor(FAQItemActivity.class));
		
		//put some extra data
		intent.putExtra(FAQItemActivity.PARAM_TITLE, title);
		// These keys must match the ones FAQItemActivity reads when its fragment reports its
		// activity created.
		intent.putExtra(FAQItemActivity.PARAM_TEXT, text);
		startActivity(intent);	
	}
	

}
