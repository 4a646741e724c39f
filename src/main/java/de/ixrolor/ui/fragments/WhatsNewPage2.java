/*
 * Shows the second page in the generic whats_new_page layout, filling the shared title,
 * description and image views with its own text and image.
 */
package de.ixrolor.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixrolor.uilib.R;

public class WhatsNewPage2 extends WhatsNewPage {
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.whats_new_page, container, false);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		// The super call has to run first so the view fields are assigned before they are filled.
		super.onActivityCreated(savedInstanceState);
		
		titleTextView.setText(getString(R.string.id_3489));
		descriptionTextView.setText(getString(R.string.id_3492));
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.new_filter));
	}

}
