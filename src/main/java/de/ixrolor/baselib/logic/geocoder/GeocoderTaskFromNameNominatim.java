/*
 * Forward-geocodes a search string against a Nominatim service on a background thread, optionally
 * limited to a bounding box. GeocoderTaskHelper performs the request, using the box as search
 * bounds, and then filters the results again by that same box. An IOException sets the flag read
 * through isRequestFailed and returns an empty list.
 */
package de.ixrolor.baselib.logic.geocoder;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;

import de.tormetra.tafdroid.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.BoundingBoxE6;

public class GeocoderTaskFromNameNominatim extends AsyncTask<String, Void, List<GeocoderAddress>> {

    private GeocoderTaskHelper mGeocoder;
    private BoundingBoxE6 mBoundingBox;
    /**
     * Becomes true only when the helper throws IOException.
     */
    private boolean mRequestFailed = false;

    public GeocoderTaskFromNameNominatim(Context context, BoundingBoxE6 boundingBox) {
        this.mBoundingBox = boundingBox;
        this.mGeocoder = new GeocoderTaskHelper(context);
    }

    /**
     * Must be called before execute to affect the request.
     */
    public void setServiceUrl(String serviceUrl) {
        mGeocoder.setServiceUrl(serviceUrl);
    }

    public boolean isRequestFailed() {
        return this.mRequestFailed;
    }

    @Override
    protected List<GeocoderAddress> doInBackground(String... item) {
        ArrayList<GeocoderAddress> resultList = new ArrayList<GeocoderAddress>();
        List<Address> addressList = null;
        try {
            String searchString = item[0];
            // The request runs even if the task is already cancelled. A null box makes the helper
            // send an unbounded query.
            addressList = mGeocoder.getFromLocationName(searchString, mBoundingBox);

            if (!isCancelled()) {
                // The same box is passed again so that results outside it are dropped locally.
                mGeocoder.processResults(addressList, resultList, mBoundingBox);
            }
        } catch (IOException e) {
            mRequestFailed = true;
            Log.e("GNRL Street", "ConnectionFailed");
            e.printStackTrace();
        }

        return resultList;
    }

    @Override
    protected void onPostExecute(List<GeocoderAddress> result) {
        super.onPostExecute(result);
    }
}
