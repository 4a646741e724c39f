/*
 * Forward-geocodes a search string with the platform Geocoder on a background thread, optionally
 * limited to a bounding box. The box is used twice: first as search bounds in degrees, then in
 * processResults to drop any returned address whose E6 coordinates fall outside it. Labels are
 * built from the first three address lines, with country-name pruning. An IOException sets the
 * flag read through isRequestFailed and returns an empty list.
 */
package de.ixrolor.baselib.logic.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import de.tormetra.tafdroid.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osmdroid.util.BoundingBoxE6;

public class GeocoderTaskFromName extends AsyncTask<String, Void, List<GeocoderAddress>> {

    private static final int MAX_RESULTS = 20;
    private Geocoder mGeocoder;
    private Context mCtx;
    private boolean mRequestFailed;
    /**
     * A null box means the search is unrestricted and nothing is filtered by position.
     */
    private BoundingBoxE6 mBoundingBox;

    public GeocoderTaskFromName(Context Ctx, BoundingBoxE6 boundingBox) {
        mCtx = Ctx;
        mGeocoder = createGeoCoder();
        mRequestFailed = false;
        mBoundingBox = boundingBox;
    }

    public boolean isRequestFailed() {
        return mRequestFailed;
    }

    /**
     * Reads mCtx, so it must run after mCtx is assigned, as the constructor does.
     */
    private Geocoder createGeoCoder() {
        return new Geocoder(mCtx, Locale.getDefault());
    }

    @Override
    protected List<GeocoderAddress> doInBackground(String... item) {
        ArrayList<GeocoderAddress> resultList = new ArrayList<GeocoderAddress>();
        List<Address> adressList = null;

        try {
            // Only the first search string is used.
            String searchString = item[0];
            if (!isCancelled()) {
                if (mBoundingBox != null) {
                    // Bounds are passed as south latitude, west longitude, north latitude, east
                    // longitude. Dividing by 1E6 here stays in double, with no float narrowing.
                    adressList = mGeocoder.getFromLocationName(searchString, MAX_RESULTS,
                            mBoundingBox.getLatSouthE6() / 1E6, mBoundingBox.getLonWestE6() / 1E6,
                            mBoundingBox.getLatNorthE6() / 1E6, mBoundingBox.getLonEastE6() / 1E6);
                } else {
                    adressList = mGeocoder.getFromLocationName(searchString, MAX_RESULTS);
                }

                processResults(adressList, resultList);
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

    /**
     * Process the list of results received from the Geocoder into the ArrayList
     * 
     * @param adressList list to process
     * @param resultList result list
     */
    public void processResults(List<Address> adressList, List<GeocoderAddress> resultList) {
        // When the task is cancelled the loop stops, leaving any entries already collected.
        for (Address address : adressList) {
            if (isCancelled())
                break;

            if (address.hasLatitude() && address.hasLongitude()) {
                Log.d("NameSearch", address.toString());

                // Results are checked against the box again locally, so any address the geocoder
                // returns outside it is discarded.
                if (mBoundingBox != null) {
                    // Degrees are converted to E6 by multiplying and truncating toward zero, e.g.
                    // 48.1371079 becomes 48137107.
                    int latE6 = (int)(address.getLatitude() * 1E6);
                    int lonE6 = (int)(address.getLongitude() * 1E6);
                    if (!mBoundingBox.contains(latE6, lonE6)) {
                        Log.v("NameSearch", "   out of bounds");
                        continue;
                    }
                }

                String result;

                // Mapping null lines to empty strings keeps the contains and equals checks below
                // free of null checks.
                String line1 = (address.getAddressLine(0) == null) ? "" : address.getAddressLine(0);
                String line2 = (address.getAddressLine(1) == null) ? "" : address.getAddressLine(1);
                String line3 = (address.getAddressLine(2) == null) ? "" : address.getAddressLine(2);

                String countryName = address.getCountryName();

                // Always true for line3 after the mapping above, so country pruning depends only
                // on getCountryName being non-null.
                if (line3 != null && countryName != null) {
                    // if we find the country name in some of the following items, we ignore that value
                    if (line2.contains(countryName) || line1.contains(countryName))
                        line1 = "";
                    // A blank line1 forces line2 and line3 blank as well, so an address whose
                    // first two lines mention the country yields an empty label and is skipped.
                    if (line1.equals("") || line2.contains(countryName))
                        line2 = "";
                    if (line1.equals("") || line3.contains(countryName))
                        line3 = "";
                }

                // Lines are joined with single spaces and then trimmed. A blank middle line still
                // leaves a double space inside the label.
                result = line1 + " " + line2 + " " + line3;
                result = result.trim();
                if (result.length() > 0) {
                    resultList.add(new GeocoderAddress(address, result));
                }
            }
        }
    }
}
