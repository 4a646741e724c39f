/*
 * Hosts a region selection fragment and passes its callbacks to a RegionHandler. A selected region
 * goes to the handler, and when the handler reports that the change is finished,
 * onRegionChangeFinish refreshes the app widgets and closes the screen. REST and lookup failures
 * reported by the fragment are shown as dialogs.
 */
package de.ixrolor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.logic.RegionHandler;
import de.ixrolor.ui.fragments.RegionFragment;
import de.ixrolor.uilib.R;
import de.ixrolor.widget.WidgetHandler;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

public class SetRegionActivity extends IxroLorActionBarActivity implements RegionFragment.RegionListListener {

	private RegionHandler regionHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is built before the layout is set, so it already exists when the fragments
		// in the layout start calling back.
		regionHandler = new RegionHandler(this) {
			@Override
			public void onRegionChangeFinished() {
				SetRegionActivity.this.onRegionChangeFinish();
			}
		};
		setContentView(R.layout.region_activity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;
	}

	// -----------------------------------------------------
	// Region handling
	// -----------------------------------------------------

	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode,	int resultCode, Intent data) {
		boolean result = regionHandler.onActivityResult(fragment, requestCode, resultCode, data);
		// The action bar colour is refreshed after every result the handler sees, whether or not
		// the handler consumed it.
		setActionBarRegionColor();
		return result;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
		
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
	public void onRegionSelected(RegionFragment fragment, Region region) {
		regionHandler.onRegionSelected(fragment, region);
	}

	@Override
	public void onRestError(RegionFragment fragment, ServerRequest request) {
		String message = rest().getErrorMessage(this, request);
		new CustomDialogBuilder(this, message, 0).showDialog();
	}

	@Override
	public void onGetRegionFailed(RegionFragment fragment) {
		new CustomDialogBuilder(this, getString(R.string.id_3109)).showDialog();
	}

	/**
	 * SetupRegionActivity overrides this to show a dialog instead of updating widgets and
	 * finishing.
	 */
	protected void onRegionChangeFinish() {
		WidgetHandler.updateWidgets(this);
		finish();
	}

}
