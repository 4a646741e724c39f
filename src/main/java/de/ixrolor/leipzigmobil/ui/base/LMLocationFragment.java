/*
 * Base fragment that obtains a device location before running a search. startSearch either passes
 * an immediately available position to onLocationFound, or shows the action-bar progress indicator
 * and waits for the MyLocation callback. That callback hides the indicator and then either retries
 * through startSearch or calls onLocationTimeout when the location is null. The
 * startServerTaskOnLocationChange flag connects the two paths and is cleared on creation, on pause
 * and at each search start. Subclasses supply onLocationFound and onLocationTimeout and can react
 * to the location-provider dialog through the click hooks.
 */
package de.ixrolor.leipzigmobil.ui.base;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import de.ixrolor.baselib.logic.BaseActionBarActivity;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.tormetra.tafdroid.location.MyLocation;

public abstract class LMLocationFragment extends IxroLorBaseFragment {

	protected int locationDialogPositiveButtonTextRessource = android.R.string.ok;
	protected int locationDialogNegativeButtonTextRessource = android.R.string.cancel;

	protected MyLocation myLocation;

	protected static final int REQUEST_ENABLE_LOCATION_SERVICE = 1;

	/**
	 * True only while a search is waiting for a position; onLocationChanged ignores updates
	 * whenever it is false.
	 */
	private boolean startServerTaskOnLocationChange = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// MyLocation is built only on the first call, so later calls keep the existing instance;
		// its callback runs the base handling first and then forwards each update to
		// onLocationChanged.
		if(myLocation == null) {
			LocationManager locMan = (LocationManager) getApp().getSystemService(Context.LOCATION_SERVICE);
			myLocation = new MyLocation(locMan) {
				@Override
				public void onMyLocationChanged(Location location) {
					super.onMyLocationChanged(location);
					LMLocationFragment.this.onLocationChanged(location);
				}
			};
		}
		startServerTaskOnLocationChange = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing stops updates, hides the indicator and drops any pending wait, so no search
		// starts until startSearch runs again.
		myLocation.disableListening();
		finishWaiting();
		startServerTaskOnLocationChange = false;

	}

	protected void onPositiveClickLocationProviderDialog(int requestCode, boolean hasEnabledLocationProviders) {
		// Erzeugen eines Intent, um die Systemeinstellungen für die Standortquellen zu starten
		Intent goToSettings = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Settings open only when no provider is enabled. The requestCode is passed through, and
		// onActivityResultNotHandledByListener restarts the search only when it equals
		// REQUEST_ENABLE_LOCATION_SERVICE.
		if(!hasEnabledLocationProviders){
			startActivityForResult(goToSettings, requestCode);
		}
	}


	protected void onNegativeClickLocationProviderDialog() {}

	protected void onCancelLocationProviderDialog(){}

	protected void onLocationChanged(Location location) {
		if (startServerTaskOnLocationChange) {
			finishWaiting();
			// A non-null update does not use this location directly; startSearch queries
			// getCurrentLocation again and may set the flag and wait once more if that still
			// returns null.
			if(location != null) {
				startSearch();
			} else {
				onLocationTimeout();
			}
		}
	}

	protected void startSearch() {
		startServerTaskOnLocationChange = false;
		 
        // Start listening and get the current location, if available
        if (myLocation.enableListening()) {
        	// If enableListening returns false, nothing happens: no callback, no indicator, and
        	// the flag stays false.
        	Location curLocation = myLocation.getCurrentLocation(LMConstantValues.MAX_GEO_AGE, LMConstantValues.MIN_GEO_ACCURACY, LMConstantValues.GET_CURRENT_LOCATION_TIMEOUT);

        	if (curLocation == null) {
        		// Trigger search, when position is found
        		startServerTaskOnLocationChange = true;
                startWaiting();
            }
            else {
            	myLocation.disableListening();
        		onLocationFound(curLocation);
            }
        }
    }

	protected Location getCurrentLocation() {
		return myLocation.getCurrentLocation(LMConstantValues.MAX_GEO_AGE, LMConstantValues.MIN_GEO_ACCURACY, LMConstantValues.GET_CURRENT_LOCATION_TIMEOUT);
	}

	protected abstract void onLocationFound(Location location);

	protected abstract void onLocationTimeout();

	protected void startWaiting() {
		BaseActionBarActivity activity = getActionBarActivity();
		if (activity != null) {
			activity.setSupportProgressBarIndeterminateVisibility(true);
		}
	}

	protected void finishWaiting() {
		BaseActionBarActivity activity = getActionBarActivity();
		if (activity != null) {
			activity.setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	@Override
	public void onActivityResultNotHandledByListener(int requestCode, int resultCode, Intent data){
		if(requestCode == REQUEST_ENABLE_LOCATION_SERVICE)
			startSearch();
	}
}
