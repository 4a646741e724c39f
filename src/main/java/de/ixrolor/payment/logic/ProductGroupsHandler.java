/*
 * Connects the product group screens to the product list: the handler registers itself as listener
 * for the two sub-region product group fragments and, when a group is picked, opens the product
 * list. It passes that group's ticket templates and id, a fixed retail channel and the fragment's
 * sub-region. The base class's sub-region hooks are implemented by switching the main content to
 * the matching fragment.
 */
package de.ixrolor.payment.logic;

import android.content.Intent;

import de.ixrolor.baselib.payment.ProductGroup;
import de.ixrolor.logic.SubRegionContentHandler;
import de.ixrolor.payment.ui.ProductGroupsFragment;
import de.ixrolor.payment.ui.ProductListActivity;
import de.ixrolor.ui.fragments.ProductGroupsHandlerSubRegionPreferenceFragment;
import de.ixrolor.ui.fragments.ProductGroupsSubRegionsListFragment;
import de.ixrolor.ui.main.MainNavigationActivity;

public class ProductGroupsHandler extends SubRegionContentHandler implements ProductGroupsFragment.ProductGroupsListener {

	public ProductGroupsHandler(MainNavigationActivity activity) {
		super(activity);
		activity.addFragmentListener(ProductGroupsHandlerSubRegionPreferenceFragment.class.getName(), this);
		activity.addFragmentListener(ProductGroupsSubRegionsListFragment.class.getName(), this);
	}

	@Override
	public void onItemSelected(ProductGroupsFragment fragment, ProductGroup productGroup) {
		Intent intent = new Intent(activity, activity.getClassFor(ProductListActivity.class));
		intent.putExtra("ticketTemplates", productGroup.getTicketTemplates());
		intent.putExtra("groupId", productGroup.getElementID());
		// Every selection here uses SHORTCUT as the channel, which later purchase steps carry
		// through as retailChannel.
		intent.putExtra("retailChannel", "SHORTCUT");
		intent.putExtra("subRegion", fragment.getSubRegion());
		activity.startActivity(intent);
	}

	@Override
	protected void showSubRegionPreferenceFragment() {
		activity.switchContent(ProductGroupsHandlerSubRegionPreferenceFragment.class);
	}

	@Override
	protected void showSubRegionsListFragment() {
		activity.switchContent(ProductGroupsSubRegionsListFragment.class);
	}

}
