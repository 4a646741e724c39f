/*
 * Drives the region change started from the region list: it sets the region on the app, loads or
 * lets the user pick a station package, and then finishes the change. Every path ends in
 * onRegionChangeFinished, either directly, when the load task finishes, or when the selection
 * activity returns. The field mStationPackageTask holds at most one running load, which is
 * cancelled before a new load starts and when the fragment view is destroyed.
 */
package de.ixrolor.logic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.logic.objects.StationPackage;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.ui.StationPackageActivity;
import de.ixrolor.ui.fragments.RegionFragment;
import de.ixrolor.uilib.R;
import de.ixrolor.widget.WidgetHandler;
import de.tormetra.tafdroid.AsyncUtil;
import de.tormetra.tafdroid.server.ServerRequest;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

import java.util.ArrayList;

import server.LoadStationPackageTask;

public class RegionHandler extends BaseFragmentHandler implements RegionFragment.RegionListListener {
	
	/**
	 * The request code that connects startActivityForResult in updateStationPackage to
	 * onActivityResult.
	 */
	protected static final int REQUEST_SELECT_STATION_PACKAGE = 1;

	private IxroLorActionBarActivity activity = null;
	private LoadStationPackageTask mStationPackageTask = null;
	
	public RegionHandler(IxroLorActionBarActivity activity){
		this.activity = activity;
	}
	
	@Override
	public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		boolean handled = false;
		// Any result code with this request finishes the change, including a cancelled selection.
		if (requestCode == REQUEST_SELECT_STATION_PACKAGE){
			handled = true;
			onRegionChangeFinished();
		}
		return handled;
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
		
	}

	@Override
	public void onDestroyView(BaseFragment fragment) {
		// Cancelling here stops a load whose completion would otherwise recreate an activity after
		// its view is gone.
		if (mStationPackageTask != null) {
			mStationPackageTask.cancel(true);
			mStationPackageTask = null;
		}
	}

	@Override
	public void userInput(BaseFragment fragment) {
		
	}

	@Override
	public void onResume(BaseFragment fragment) {
		
	}

	@Override
	public void onRegionSelected(RegionFragment fragment, Region region) {
		// When setRegion returns false, only an error dialog is shown and no station package is
		// handled.
		if (activity.getApp().setRegion(region)){
			updateStationPackage(fragment, region);
		} else {
			new CustomDialogBuilder(activity, activity.getString(R.string.id_3139)).showDialog();
		}
	}

	@Override
	public void onRestError(RegionFragment fragment, ServerRequest request){
		// The error message replaces the list content instead of opening a dialog.
		String message = activity.getApp().rest().getErrorMessage(activity, request);
		fragment.showNoEntries(message);
	}

	@Override
	public void onGetRegionFailed(RegionFragment fragment) {
		new CustomDialogBuilder(activity, activity.getString(R.string.id_3109)).showDialog();
	}
	
	protected void updateStationPackage(RegionFragment fragment, Region region) {
		ArrayList<StationPackage> stationPackageList = region.getStationPackageList();
		// A region without a STATIONS module has no list and, like one without packages, finishes
		// the change at once. A single package loads without asking. Several packages let the user
		// choose, and the result returns through onActivityResult.
		if (stationPackageList == null) {
			onRegionChangeFinished();
		} else {
			if (stationPackageList.size() == 0) {
				onRegionChangeFinished();
			} else if (stationPackageList.size() == 1){
				loadStationPackage(region, stationPackageList.get(0));
			} else if (stationPackageList.size() > 1){
				// getClassFor picks the concrete activity class the app uses for
				// StationPackageActivity.
				Intent i = new Intent(activity, activity.getApp().getClassFor(StationPackageActivity.class));
				// The package list is passed as a JSON string extra under "packageList".
				i.putExtra("packageList", region.getStationPackageListJsonString());
				fragment.startActivityForResult(i, REQUEST_SELECT_STATION_PACKAGE);
			}
		}
	}

	protected void loadStationPackage(Region region, StationPackage stationPackage) {
		// Cancelling the previous task first ensures two loads never both finish the region
		// change.
		if (mStationPackageTask != null) {
			mStationPackageTask.cancel(true);
			mStationPackageTask = null;
		}

		mStationPackageTask = new LoadStationPackageTask(activity, stationPackage) {
			@Override
			protected void onTaskFinished() {
				// The superclass's finishing work runs first, then the region change completes,
				// and only after that is the station array cleared.
				super.onTaskFinished();
				RegionHandler.this.onRegionChangeFinished();
				jArrayStations = null;
			}
		};
		AsyncUtil.execute(mStationPackageTask);
	}

	public void onRegionChangeFinished(){
		Toast.makeText(activity, R.string.id_2985, Toast.LENGTH_LONG).show();
		// Recreating the activity rebuilds its UI under the new region, and the widgets are then
		// refreshed to match.
		activity.recreate();
		WidgetHandler.updateWidgets(activity);
	}
}
