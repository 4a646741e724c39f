/*
 * Lets osmdroid's my-location overlay take fixes from a MyLocation source: starting the provider
 * registers a LocationListener that forwards each location change to the overlay's consumer, and
 * stopping removes it. The controlStartStop flag decides whether the adapter also switches
 * MyLocation's listening on and off or leaves that to other code.
 */
package de.ixrolor.baselib.util.osmdroid;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import de.tormetra.tafdroid.location.MyLocation;

import org.osmdroid.views.overlay.mylocation.IMyLocationConsumer;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;

public class MyLocationProviderAdapter implements IMyLocationProvider {

	private final MyLocation myLocation;
	private LocationListener mListener = null;
	private boolean controlStartStop;
	
	public MyLocationProviderAdapter(MyLocation myLocation, boolean controlStartStop){
		this.myLocation = myLocation;
		this.controlStartStop = controlStartStop;
	}
	@Override
	public Location getLastKnownLocation() {
		return myLocation.getLastKnownLocation();
	}

	@Override
	public void destroy() {
	}

	@Override
	public boolean startLocationProvider(final IMyLocationConsumer locationConsumer) {
		boolean result = true;
		// Listening is only enabled when it is not already running; if enabling fails, no listener
		// is registered and false is returned.
		if(controlStartStop && !myLocation.isListening()){
			result = myLocation.enableListening();			
		}
		if(result){
			// Only location changes are passed on; status and provider events are dropped.
			mListener = new LocationListener() {
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
				@Override
				public void onProviderEnabled(String provider) {
				}
				@Override
				public void onProviderDisabled(String provider) {
				}
				@Override
				public void onLocationChanged(Location location) {
					locationConsumer.onLocationChanged(location, MyLocationProviderAdapter.this);
				}
			};
			myLocation.addListener(mListener);			
		}
		return result;
	}

	@Override
	public void stopLocationProvider() {
		myLocation.removeListener(mListener);
		mListener = null;
		if(controlStartStop)
			myLocation.disableListening();		
	}

}
