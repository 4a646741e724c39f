/*
 * Home-screen map fragment that marks itself as opened from home and shows the search and filter
 * items only while the slider is open. It starts on a fixed bounding box.
 */
package de.ixrolor.leipzigmobil.ui;

import android.view.Menu;
import android.view.MenuItem;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.fragment.LMSearchMapFragment;

import org.osmdroid.util.BoundingBoxE6;

public class LMHomeSearchMapFragment extends LMSearchMapFragment {
	private boolean sliderOpened = false;

	public void setSliderOpened(boolean opened) {
		this.sliderOpened = opened;
	}

	@Override
	public void onStart(){

		// Set before super.onStart so the base class already sees the flag while it starts.
		this.fromHomeFragment = true;
		super.onStart();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem item = menu.findItem(R.id.menu_search);
		if (item != null) {
			item.setVisible(sliderOpened);
		}

		item = menu.findItem(R.id.menu_filter);
		if (item != null) {
			item.setVisible(sliderOpened);
		}
	}

	@Override
	protected BoundingBoxE6 getDefaultInitialBoundingBox() {
		return new BoundingBoxE6(51.345175, 12.384827, 51.334465, 12.368541);
	}
}
