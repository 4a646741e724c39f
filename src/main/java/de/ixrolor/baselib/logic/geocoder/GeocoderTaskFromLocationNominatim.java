/*
 * Reverse-geocodes one map point against a Nominatim service on a background thread. The request
 * and the filtering of results are handed to GeocoderTaskHelper, with no bounding box. An
 * IOException sets the public mRequestFailed field and returns an empty list.
 */
package de.ixrolor.baselib.logic.geocoder;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;

import de.tormetra.tafdroid.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class GeocoderTaskFromLocationNominatim extends AsyncTask<GeoPoint, Void, List<GeocoderAddress>> {

    private GeocoderTaskHelper mGeocoder;
    /**
     * A boxed Boolean set to false in the constructor. There is no getter, so callers read this
     * field directly.
     */
    public Boolean mRequestFailed;

    public GeocoderTaskFromLocationNominatim(Context context) {
        this.mGeocoder = new GeocoderTaskHelper(context);
        mRequestFailed = false;
    }

    /**
     * Takes effect only if called before execute, because the helper reads the URL when
     * doInBackground creates its geocoder.
     */
    public void setServiceUrl(String serviceUrl) {
        mGeocoder.setServiceUrl(serviceUrl);
    }

    @Override
    protected List<GeocoderAddress> doInBackground(GeoPoint... item) {
        ArrayList<GeocoderAddress> resultList = new ArrayList<GeocoderAddress>();
        List<Address> addressList = null;
        try {
            GeoPoint geoPoint = item[0];
            // The request is sent even when the task is already cancelled. Cancellation is checked
            // only afterwards, and then only skips result processing.
            addressList = mGeocoder.getFromLocation(geoPoint);
            if (!isCancelled()) {
                // A null box means no coordinate filtering, so every result that has coordinates
                // and a non-empty label is kept.
                mGeocoder.processResults(addressList, resultList, null);
            }
        } catch (IOException e) {
            mRequestFailed = true;
            Log.e("GNRL Street", "GeoCoder ConnectionFailed");
            e.printStackTrace();
        }

        return resultList;
    }

    @Override
    protected void onPostExecute(List<GeocoderAddress> result) {
        super.onPostExecute(result);
    }
}
