/*
 * Hosts ProductListFragment and acts as its listener. When the fragment is created, it copies the
 * ticket templates, products URL, group id, subregion and existing zones from the launching intent
 * into it. Choosing a product starts a PrepareTicketOrder, which is cancelled in onStop and
 * receives every activity result except zone selection. Zone selection opens
 * ZonesSelectionActivity, and the missing junction zones and all-zones flag it returns are passed
 * back to the fragment. REST and internal errors are shown as dialogs.
 */
package de.ixrolor.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.baselib.payment.TicketTemplate;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.payment.logic.PrepareTicketOrder;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class ProductListActivity extends IxroLorActionBarActivity implements ProductListFragment.ProductListListener {
	public static final String PARAM_SUBREGION = "subRegion";
	public static final String PARAM_RETAIL_CHANNEL = "retailChannel";
	
	public static final String PAYMENT_TICKET_TEMPLATES = "ticketTemplates";
	public static final String PAYMENT_TICKET_URL = "url";
	public static final String PAYMENT_EXISTING_ZONES = "existingZones";
	public static final String PAYMENT_GROUP_ID = "groupId";

	/**
	 * Separates the zone-selection result from the results that are forwarded to
	 * prepareTicketOrder.
	 */
	private static final int REQUEST_ZONE_SELECTION = 1;
	
	private PrepareTicketOrder prepareTicketOrder;
	private ProductListFragment productListFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // no options menu for this activity
        return false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (prepareTicketOrder != null)
			prepareTicketOrder.cancel();
	}
   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ZONE_SELECTION) {
			if (resultCode == Activity.RESULT_OK) {
				// These extra keys match the ones written in onSelectZones; a missing
				// "allJunctionZones" falls back to false.
				ArrayList<String> missingJuncZones = data.getStringArrayListExtra("missingJunctionZones");
				boolean allJuncZones = data.getBooleanExtra("allJunctionZones", false);

				// productListFragment is assigned in onFragmentActivityCreated, so this relies on
				// that having run before the zone screen returns.
				productListFragment.paramAllJunctionZones = allJuncZones;
				productListFragment.setMissingZones(missingJuncZones);
			}
		} else {
			// Results are ignored if no product has been chosen yet.
			if (prepareTicketOrder != null) {
				prepareTicketOrder.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode,
			Intent data) {
		// redirect the onActivityResult call to the acitvity
		return false;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
		if (fragment instanceof ProductListFragment) {
			productListFragment = (ProductListFragment)fragment;
			productListFragment.setTicketTemplates(this.getIntent().getStringExtra(PAYMENT_TICKET_TEMPLATES));
			productListFragment.setProductsUrl(this.getIntent().getStringExtra(PAYMENT_TICKET_URL));
			// The group id is -1 when the intent carries none.
			productListFragment.setGroupId(this.getIntent().getIntExtra(PAYMENT_GROUP_ID, -1));
			productListFragment.setSubRegion((SubRegion)(getIntent().getParcelableExtra(PARAM_SUBREGION)));
			productListFragment.setExistingZones(this.getIntent().getStringArrayListExtra(PAYMENT_EXISTING_ZONES));
		}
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
	public void onItemSelected(ProductListFragment fragment, TicketTemplate product) {
		// Each selection replaces the previous PrepareTicketOrder reference, so only the latest
		// one is cancelled in onStop or receives activity results.
		prepareTicketOrder = new PrepareTicketOrder(product, getIntent().getStringExtra(PARAM_RETAIL_CHANNEL), this);
		prepareTicketOrder.prepareOrder();		
	}
	
	@Override
	public void onSelectZones(ProductListFragment fragment, List<String> juncZones, List<String> missingJuncZones) {
        Intent intent = new Intent(this, getClassFor(ZonesSelectionActivity.class));
        // The lists are copied into ArrayList because putStringArrayListExtra accepts only that
        // type, while the callback receives plain List values.
        intent.putStringArrayListExtra("junctionZones", new ArrayList<String>(juncZones));
        intent.putStringArrayListExtra("missingJunctionZones", new ArrayList<String>(missingJuncZones));
        startActivityForResult(intent, REQUEST_ZONE_SELECTION);
	}
	
	@Override
	public void onRestError(ProductListFragment fragment, ServerRequest serverRequest) {
		// The message text is taken from the failed request itself.
		String message = rest().getErrorMessage(this, serverRequest);
		new CustomDialogBuilder(this, message, 0).showDialog();
	}
	
	@Override
	public void onInternalError(ProductListFragment fragment) {
		String message = getString(R.string.message_unknown_error);
		new CustomDialogBuilder(this, message, 0).showDialog();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Home button setup runs again on every focus change, whether focus is gained or lost.
		setupHomeButton();
	}
}
