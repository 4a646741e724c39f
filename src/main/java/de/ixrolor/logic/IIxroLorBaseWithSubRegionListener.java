/*
 * Base fragment listener plus a callback for choosing a sub-region.
 */
package de.ixrolor.logic;

import android.support.v4.app.Fragment;

public interface IIxroLorBaseWithSubRegionListener extends IxroLorBaseFragment.IxroLorBaseListener {

	public void onSelectSubRegion(Fragment startFragment);
}
