/*
 * Base for the what's-new pages: the image is cleared on pause and set again on resume from
 * imageResource, which subclasses must set beforehand.
 */
package de.ixrolor.leipzigmobil.ui.fragment.whatsnew;

import de.ixrolor.ui.fragments.WhatsNewPage;

public abstract class  LM_WhatsNewPage extends WhatsNewPage{
	
	protected int imageResource;
	
	@Override
	public void onPause() {
		super.onPause();
		imageView.setImageResource(0);
	}
	@Override
	public void onResume() {
		super.onResume();
		imageView.setImageResource(imageResource);
	}
	
	protected void setImageResource(int resId){
		imageResource = resId;
	}
}
