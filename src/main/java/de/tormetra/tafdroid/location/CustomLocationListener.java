/*
 * Registers itself with the LocationManager on every enabled provider except the passive one and
 * passes each location fix on to one target listener. startListening sets the target before
 * registering, and stopListening clears it before unregistering, so fixes that arrive after
 * clearing are dropped. Provider enable, disable and status callbacks are ignored.
 */
package de.tormetra.tafdroid.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import de.tormetra.tafdroid.LogUtil;

import java.util.List;

public class CustomLocationListener implements LocationListener {

    private LocationManager mLocationManager;
    private LocationListener mListener = null;

    public CustomLocationListener(LocationManager pLocationManager) {
        super();
        mLocationManager = pLocationManager;
    }

    public boolean startListening(LocationListener pListener) {
        // Zero time and distance ask for updates as often as each provider delivers them.
        return startListening(pListener, 0, 0);
    }

    /**
     * start the location manager to listen to all available providers.
     * 
     * Note that the user has to enable the location providers for this.
     */
    public boolean startListening(LocationListener pListener, long minTime,
            float minDistance) {
        boolean success = false;

        // The target is kept even when false is returned, until stopListening clears it.
        mListener = pListener;
        
        List<String> providers = mLocationManager.getProviders(true);
        if (providers == null || providers.size() == 0)
            return false;
        
        // success ends up holding the outcome of the last provider tried: with providers gps then
        // network, an exception on network returns false although gps stays registered.
        for (String p : providers) {
            if (p.equalsIgnoreCase(LocationManager.PASSIVE_PROVIDER))
                continue;
            // registering to an enabled provider may still fail, so be careful
            try {
                mLocationManager.requestLocationUpdates(p, minTime, minDistance, this);
                success = true;
            } catch (Exception e) {
                LogUtil.log("Location", "Android Bug?!", e);
                success = false;
            }
        }
        return success;
    }
    
    public void stopListening() {
        mListener = null;
        mLocationManager.removeUpdates(this);
    }
    
    @Override
    public void onLocationChanged(Location arg0) {
        if (mListener != null)
            mListener.onLocationChanged(arg0);
    }

    @Override
    public void onProviderDisabled(String arg0) {
    }

    @Override
    public void onProviderEnabled(String arg0) {
    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }

}
