/*
 * Opens category screens for the main service screen and shows the two sub-region fragments when
 * asked. The constructor registers this handler for both sub-region fragment classes.
 * onItemSelected turns a selected category into an Intent for one of three screens, adding the
 * sub-region of the calling fragment. The two show overrides swap the activity's content to those
 * same fragment classes.
 */
package de.ixrolor.logic;

import android.content.Intent;

import de.ixrolor.logic.objects.NewsCategory;
import de.ixrolor.ui.CompanyMenu;
import de.ixrolor.ui.ServiceCenterList;
import de.ixrolor.ui.fragments.ServiceFragment;
import de.ixrolor.ui.fragments.ServiceHandlerSubRegionPreferenceFragment;
import de.ixrolor.ui.fragments.ServiceSubRegionsListFragment;
import de.ixrolor.ui.main.MainNavigationActivity;
import de.ixrolor.ui.news.NewsListMenu;

/**
 * Control the main service screen
 * 
 */
public class ServiceHandler extends SubRegionContentHandler implements ServiceFragment.ServiceListener {

	/**
	 * The listener keys are the class names that showSubRegionPreferenceFragment and
	 * showSubRegionsListFragment later switch to.
	 */
	public ServiceHandler(MainNavigationActivity act) {
		super(act);

		// setup listener
		activity.addFragmentListener(ServiceHandlerSubRegionPreferenceFragment.class.getName(), this);
		activity.addFragmentListener(ServiceSubRegionsListFragment.class.getName(), this);
	}

	@Override
	public void onItemSelected(ServiceFragment fragment, NewsCategory item) {

		// open the screen matching the category type
		Intent intent = null;
		// Types map to screens as follows: 2 opens ServiceCenterList, 3 opens CompanyMenu, and 0
		// or 1 open NewsListMenu with the category's entries URI under "URL". Any other type
		// leaves intent null, so nothing starts.
		if (item.getType() == 2) {
			intent = new Intent(activity, activity.getApp().getClassFor(ServiceCenterList.class));
		} else if (item.getType() == 3) {
			intent = new Intent(activity, activity.getApp().getClassFor(CompanyMenu.class));
		} else if (item.getType() == 0 || item.getType() == 1) {
			intent = new Intent(activity, activity.getApp().getClassFor(NewsListMenu.class));
			intent.putExtra("URL", item.getEntriesURI());
		}

		if (intent != null) {
			// Every screen that opens gets the selecting fragment's sub-region under "SUBREGION".
			intent.putExtra("SUBREGION", fragment.getSubRegion());
			activity.startActivity(intent);
		}
	}

	@Override
	protected void showSubRegionPreferenceFragment() {
		activity.switchContent(ServiceHandlerSubRegionPreferenceFragment.class);
	}

	@Override
	protected void showSubRegionsListFragment() {
		activity.switchContent(ServiceSubRegionsListFragment.class);
	}
}
