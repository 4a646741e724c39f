/*
 * Shows the what's-new page with text id_600 and image whats_new_1 in the shared page layout. Both
 * are set in onActivityCreated, which runs before onResume, so the base class finds the image
 * resource when it shows the image.
 */
package de.ixrolor.leipzigmobil.ui.fragment.whatsnew;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixrolor.leipzigmobil.R;

/**
 * Fragment used to display one of the "Whats new in Leipzig Mobil" items.
 */
public class LM_WhatsNewPage1 extends  LM_WhatsNewPage {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.whats_new_page_lm, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		descriptionTextView.setText(getString(R.string.id_600));
		setImageResource(R.drawable.whats_new_1);
	}

}
