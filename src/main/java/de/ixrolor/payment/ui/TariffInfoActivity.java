/*
 * Hosts TariffInfoFragment and hands it the product ID from the launching intent once the
 * fragment's activity is created. It shows the fragment's REST errors as a dialog; its other
 * listener callbacks do nothing.
 */
package de.ixrolor.payment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

public class TariffInfoActivity extends IxroLorActionBarActivity implements TariffInfoFragment.TariffInfoListener {
	
	/**
	 * Intent extra key read in onFragmentActivityCreated. A missing extra gives a null ID, and the
	 * fragment then makes no request.
	 */
	public static final String PARAM_PRODUCT_KEY = "productID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tariff_info_activity);
	}
	
	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
		if (fragment instanceof TariffInfoFragment) {
			TariffInfoFragment tariffInfoFragment = (TariffInfoFragment)fragment;
			
			String productId = getIntent().getStringExtra(PARAM_PRODUCT_KEY);
			tariffInfoFragment.setProductId(productId);
		}
	}
	
	@Override
	public void onDestroyView(BaseFragment fragment) {
	}

	@Override
	public void userInput(BaseFragment fragment) {
	}
	
	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		return false;
	}
	
	@Override
	public void onResume(BaseFragment fragment) {
	}
	
	@Override
	public void onRestError(TariffInfoFragment tariffInfoFragment, ServerRequest serverRequest) {
		// The error text comes from the REST helper for this request and is shown in a custom
		// dialog.
		String message = rest().getErrorMessage(this, serverRequest);
		new CustomDialogBuilder(this, message, 0).showDialog();
	}
}
