/*
 * Variant of the region screen without an up arrow or a working home button. Once the region
 * change finishes, it shows a dialog that cannot be cancelled and that carries an intent for
 * MainNavigationActivity, instead of updating widgets and finishing.
 */
package de.ixrolor.ui;

import android.content.Intent;
import android.os.Bundle;

import de.ixrolor.ui.main.MainNavigationActivity;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

public class SetupRegionActivity extends SetRegionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	@Override
	protected boolean onHomeItemSelected() {
		// swallow the home click and do nothing
		return true;
	}

	@Override
	protected void onRegionChangeFinish() {
		Intent intent = new Intent(this, getClassFor(MainNavigationActivity.class));
		CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(this, getString(R.string.id_3082), intent);
		dialogBuilder.setCancelable(false);
		dialogBuilder.showDialog();
	}
}
