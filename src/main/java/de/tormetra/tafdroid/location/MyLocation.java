package de.tormetra.tafdroid.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import de.tormetra.tafdroid.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This Class offers some convenience functions for using Android's location
 * service. It separates the functions of retrieving the current location and
 * keeping the device's location up-to-date. The Class should be used in the
 * following manner:
 * 
 * - First, call getLastKnownLocation() to fetch the last location recorded by
 * the device. Note that this function does not start listening for location
 * updates.
 * 
 * - If we need an up-to-date location, call getCurrentLocation(). If
 * a location meeting the requirements can be obtained, it is returned.
 * Otherwise, null is returned and the locationListener for future updates is
 * enabled. The registered listeners are then informed once a current location
 * is fetched, or with null when the specified timeout is reached.
 * 
 * - If we need to keep the location up-to-date or just to check the current
 * location in a loop, call enableListening() and init a timer to call
 * disableListening() after the timeout.
 * 
 * Use addListener to be notified of location updates.
 */
public class MyLocation implements LocationListener {
    // minimum update time to be used when registering locations
    private static final long DEFAULT_MIN_UPDATE_TIME = 0;
    // minimum update distance to be used when registering locations
    private static final float DEFAULT_MIN_UPDATE_DISTANCE = 0;

    /**
     * Used by isBetterLocation: fixes more than 120000 ms apart are judged on age alone.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    // the best last known location as received from listener or calculated
    // from last known locations
    Location location;

    // if we are listening for updates, this is set to the location listener
    // object. Otherwise, it is null.
    private CustomLocationListener locationListener;

    // the update time for locations
    private long minUpdateTime = DEFAULT_MIN_UPDATE_TIME;

    // the update distance for locations
    private float minUpdateDistance = DEFAULT_MIN_UPDATE_DISTANCE;
    
    // instance for Android's locationManager
    private final LocationManager locationManager;

    // holds the user-provided accuracy requirement of getCurrentLocation
    private float locationMinAccuracy;
    
    // true while a getCurrentLocation request waits for a location meeting
    // the requirements
    private boolean waitingForCurrentLocation = false;
    
    /**
     * Listeners are called in the order added; one added twice is called twice, and remove drops
     * one occurrence.
     */
    private ArrayList<LocationListener> mListeners;

    // init a Handler and a Runnable to implement the getCurrentLocation timeout
    private Handler timeoutHandler = new Handler();
    /**
     * new Handler() binds to the Looper of the constructing thread, so this object must be created
     * on a thread with a Looper; the task runs there.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Runnable for timeout when getCurrentLocation() times out
            Log.i("myLocation", "timeout triggered");

            synchronized (MyLocation.this) {
                if (waitingForCurrentLocation) {
                    // if getCurrentLocation is still waiting, now disable the
                    // listener and report null
                    waitingForCurrentLocation = false;
                    // Null is reported before disabling, which tells listeners the request ended
                    // without a fix.
                    onMyLocationChanged(null);
                    disableListening();
                }
            }
            // Set even if no request was waiting; while true, onLocationChanged forwards nothing
            // until the next getCurrentLocation resets it.
            timeOutOccured = true;
            onTimeoutOccured();
            
        }
    };
    private Boolean timeOutOccured = false;

    /**
     * Hook for subclasses, called after every timeout; empty by default.
     */
    public void onTimeoutOccured(){}
    
    public MyLocation(LocationManager locationManager) {
        this.locationManager = locationManager;
        location = null;
        mListeners = new ArrayList<LocationListener>();
    }

    /**
     * @return The instance of the locationManager used by this class
     */
    public LocationManager getLocationManager() {
        return locationManager;
    }
    
    /**
     * Add the location listeners which should be informed about new locations.
     * 
     * Listeners are informed about new locations and with null if a
     * getCurrentLocation request times out.
     */
    public void addListener(LocationListener pListener) {
        mListeners.add(pListener);
    }

    /**
     * Remove the location listener - see {@link #addListener(LocationListener)}
     */
    public void removeListener(LocationListener pLocationListener) {
        mListeners.remove(pLocationListener);
    }
    
    public long getMinUpdateTime() {
        return minUpdateTime;
    }
    
    public float getMinUpdateDistance() {
        return minUpdateDistance;
    }
    
    /**
     * @return true if one of the available location providers is enabled.
     */
    public boolean hasEnabledLocationProviders() {
        List<String> providers = locationManager.getProviders(true);

        // Only the passive provider is discarded; any other enabled provider counts.
        providers.remove("passive");
        if (providers.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public void setMinUpdateTimeAndDistance(long minUpdateTime, float minUpdateDistance) {
        // Re-registers only on a real change, restarting the running listener so the new values
        // take effect.
        if(this.minUpdateTime != minUpdateTime || this.minUpdateDistance != minUpdateDistance) {
            boolean isListening = locationListener != null;
            if(isListening)
                locationListener.stopListening();
            this.minUpdateTime = minUpdateTime;
            this.minUpdateDistance = minUpdateDistance;
            if(isListening)
                locationListener.startListening(this, minUpdateTime, minUpdateDistance);
            
        }
    }
    
    /**
     * Starts the location listener if it is not yet running. The received
     * locations are passed on to the registered listeners.
     * 
     * @return True if the listener is enabled successfully, false if an error
     *         occurred and the Listener is not running.
     */
    public boolean enableListening() {
        Log.i("MyLocation", "enable listening");
        // A second call while listening does nothing and returns true.
        if (locationListener == null) {
            locationListener = new CustomLocationListener(locationManager);
            boolean result = locationListener.startListening(this, minUpdateTime, minUpdateDistance);
            if(!result) {
                // Unregisters any providers that did register before the failure was reported.
                locationListener.stopListening();
                locationListener = null;
            }
        }

        return (locationListener != null);
    }

    /**
     * Stops the location listener if it is running.
     */
    public void disableListening() {
        Log.i("MyLocation", "disable listening");
        if (locationListener != null) {
            locationListener.stopListening();
            locationListener = null;
        }
        // A pending getCurrentLocation timeout is cancelled when listening stops, so it will not
        // report null later.
        synchronized (this) {
            if (waitingForCurrentLocation) {
                timeoutHandler.removeCallbacks(timeoutTask);
            }
        }
    }

    /**
     * Return the state of the shared locationListener
     * @return True if the shared locationListener currently streams
     *         updated locations to this myLocation object.
     */
    public boolean isListening() {
        return (locationListener != null);
    }

    /**
     * Load the last known locations from all providers, no matter how old
     * they are and return the most recent or the best one found.
     * 
     * 
     * @return the last known Location from location manager as described
     *         above.
     */
    public Location getLastKnownLocation() {
        // The cached location is returned however old it is; providers are queried only while
        // nothing is cached.
        if (location != null) {
            return location;
        }

        List<String> providers = locationManager.getProviders(true);

        // Among the providers' last fixes, the best by isBetterLocation is kept.
        for (String provider : providers) {
            if (provider.equalsIgnoreCase("passive"))
                continue;
            Location l = locationManager.getLastKnownLocation(provider);
            // a provider may have no last known location
            if (l != null) {
                if (location == null) {
                    location = l;
                } else {
                    if (isBetterLocation(l, location)) {
                        location = l;
                    }
                }
            }
        }
        return location;
    }

    public Location getLocation() {
        return location;
    }
    /**
     * Return a location if one is available which meets the requirements
     * parameters. This function requests location updates as needed to fetch
     * a new one.
     * 
     * @param maxAge
     *            maximum age of location in ms
     * @param minAccuracy
     *            minimum accuracy of location in m
     * @param timeout
     *            timeout in ms after which the listeners are informed with
     *            null if no current location is available.
     * @return the requested location or null if none is available yet.
     */
    public Location getCurrentLocation(
            long maxAge,
            float minAccuracy, long timeout) {
        Location result = null;;

        // Reset so fixes arriving after this call are forwarded again.
        timeOutOccured = false;
        
        // load the last known location, it is returned if it is valid
        getLastKnownLocation();

        synchronized (this) {
            locationMinAccuracy = minAccuracy;

            // Example: maxAge 60000 accepts a fix taken 59 s ago, provided its accuracy is within
            // minAccuracy.
            if (locationMeetsRequirements(location, maxAge)) {
                waitingForCurrentLocation = false;
                timeoutHandler.removeCallbacks(timeoutTask);
                result = location;
            } else {
                waitingForCurrentLocation = true;
                enableListening();
                // Removing first keeps only one timeout pending when calls overlap; the latest
                // timeout applies.
                timeoutHandler.removeCallbacks(timeoutTask);
                timeoutHandler.postDelayed(timeoutTask, timeout);
            }
        }
        if (result != null) {
            // Listeners are told even when a fix is returned at once; this call is made outside
            // the lock.
            onMyLocationChanged(result);
        }

        return result;
    }

    /**
     * Check if a given location meets the minimum requirements that can be
     * checked without underlying test context:
     * - Age: not older than maxAge
     * - Accuracy: accuracy <= minAccuracy
     * 
     * @return true if location meets all specified requirements
     */
    private boolean locationMeetsRequirements(Location location, long maxAge) {
        // A fix at t=1000 with maxAge 500 is valid only while now is before t=1500.
        return (locationMeetsRequirements(location) &&
                (location.getTime() + maxAge) > System.currentTimeMillis());
    }

    /**
     * Check if a given location meets the minimum requirements that can be
     * checked without underlying test context:
     * - Accuracy: accuracy <= minAccuracy 
     */
    private boolean locationMeetsRequirements(Location location) {
        // Lower accuracy values mean a tighter radius, so the value must not exceed the limit from
        // the last getCurrentLocation. Null never qualifies.
        return (location != null &&
                location.getAccuracy() <= locationMinAccuracy);
    }

    public boolean waitingForCurrentLocation() {
        return waitingForCurrentLocation;
    }

    public boolean isBetterLocation(Location newLocation,
            Location currentLocation) {

        if (currentLocation == null) {
            return true;
        }

        // A positive delta means newLocation is newer.
        long timeDelta = newLocation.getTime() - currentLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Whole metres; the cast truncates toward zero, so 10.6 vs 10.0 gives 0 and counts as
        // equally accurate.
        int accuracyDelta = (int) (newLocation.getAccuracy() - currentLocation
                .getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
                currentLocation.getProvider());

        // Within two minutes: more accurate wins; a newer fix wins if not less accurate, or if
        // from the same provider and at most 200 m less accurate.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * call all listeners
     */
    public void onMyLocationChanged(Location location) {
        // Listeners must not be added or removed from inside a callback; the ArrayList iterator
        // would throw ConcurrentModificationException.
        Iterator<LocationListener> iter = mListeners.iterator();
        while (iter.hasNext()) {
            LocationListener element = iter.next();
            element.onLocationChanged(location);
        }
    }
    @Override
    public void onLocationChanged(Location location) {
        boolean stopListener = false;
            synchronized (MyLocation.this) {
                // A better fix updates the cache whether or not a request is waiting.
                if (isBetterLocation(location, this.location)) {
                    this.location = location;
                    stopListener = true;
                }

                // if there is an ongoing getCurrentLocation operation, only
                // report a location meeting the requirements. If the arrived
                // location does not meet the requirements, go on waiting
                // for now
                if (waitingForCurrentLocation) {
                    if (locationMeetsRequirements(location)) {
                        waitingForCurrentLocation = false;
                        stopListener = true;
                        // Listening continues after success; only the timeout is cancelled.
                        timeoutHandler.removeCallbacks(timeoutTask);
                    } else {
                        // While waiting, only accuracy is checked, not age; a better but
                        // inaccurate fix is cached but not forwarded.
                        stopListener = false;
                    }
                }
            }
        if(stopListener && !timeOutOccured) {
            onMyLocationChanged(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Iterator<LocationListener> iter = mListeners.iterator();
        while (iter.hasNext()) {
            LocationListener element = iter.next();
            element.onProviderDisabled(provider);
        }
    }
    
    @Override
    public void onProviderEnabled(String provider) {
        Iterator<LocationListener> iter = mListeners.iterator();
        while (iter.hasNext()) {
            LocationListener element = iter.next();
            element.onProviderEnabled(provider);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Iterator<LocationListener> iter = mListeners.iterator();
        while (iter.hasNext()) {
            LocationListener element = iter.next();
            element.onStatusChanged(provider, status, extras);
        }
    }
}
