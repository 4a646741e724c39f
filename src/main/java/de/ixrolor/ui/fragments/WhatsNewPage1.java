/*
 * Shows the first page: inflates whats_new_page_1, fills the shared title, description and image
 * views, and hides the toggle view.
 */
package de.ixrolor.ui.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Switch;

import de.ixrolor.uilib.R;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class WhatsNewPage1 extends WhatsNewPage {
	
	private CheckBox blindUiCheckBox = null;
	private Switch blindUiSwitch = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.whats_new_page_1, container, false);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		// Must come first, because the base class assigns the text and image view fields used
		// below.
		super.onActivityCreated(savedInstanceState);
		
		titleTextView.setText(getString(R.string.id_3488));
		descriptionTextView.setText(getString(R.string.id_3490));
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.new_blind));
		
		// This layout has a toggle view that this page hides.
		getView().findViewById(R.id.whats_new_toggle_ui).setVisibility(View.GONE);
	}
}
