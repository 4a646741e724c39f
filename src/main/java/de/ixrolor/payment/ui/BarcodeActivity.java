/*
 * Shows a ticket barcode through BarcodeFragment at full window brightness. The barcode and ticket
 * ID come from the launching intent's extras, and pressing the fragment's show-ticket button
 * closes the activity. The other fragment callbacks do nothing.
 */
package de.ixrolor.payment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.WindowManager;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.uilib.R;

public class BarcodeActivity extends IxroLorActionBarActivity implements BarcodeFragment.BarcodeListener{
	public static final String PARAM_BARCODE = "BARCODE";
	public static final String PARAM_TICKET_ID = "ticketID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcode_activity);
		// Full screen brightness while the barcode is shown
		WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        // 1.0f is the top of the 0 to 1 brightness range and applies only to this window.
        lp.screenBrightness = 1.0f;
        getWindow().setAttributes(lp);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the activity from showing an options menu.
		return false;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment f, Bundle savedInstanceState) {

		
	}
	
	@Override
	public void onDestroyView(BaseFragment f) {
	
	}

	@Override
	public void userInput(BaseFragment f) {
		
		
	}

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onResume(BaseFragment f) {
		
	}

	@Override
	public String getBarcode(BarcodeFragment fragment) {
		// Hands the fragment the Base64 text it decodes; this is null when the extra is absent.
		return getIntent().getStringExtra(PARAM_BARCODE);
	}
	
	@Override
	public String getTicketId(BarcodeFragment fragment) {
		return getIntent().getStringExtra(PARAM_TICKET_ID);
	}

	@Override
	public void showTicketClicked(BarcodeFragment fragment) {
		// Finishing returns to whichever screen started this activity.
		finish();
	}
}
