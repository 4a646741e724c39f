/*
 * Reverse-geocodes one map point on a background thread with the platform Geocoder. doInBackground
 * converts the point's E6 integers to degrees and asks for up to MAX_RESULTS addresses. It then
 * hands them to processResults, which skips entries without coordinates and builds a label from
 * the first three address lines. An IOException is caught: it sets the flag read through
 * isRequestFailed and leaves the returned list empty. That flag is how a caller tells a failed
 * request apart from a lookup that found nothing.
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

import org.osmdroid.util.GeoPoint;

public class GeocoderTaskFromLocation extends AsyncTask<GeoPoint, Void, List<GeocoderAddress>> {

    /**
     * Upper limit on the number of addresses requested per lookup.
     */
    private static final int MAX_RESULTS = 20;
    private Geocoder mGeocoder;
    private Context mCtx;
    /**
     * Becomes true only on IOException. An empty result list on its own leaves it false.
     */
    private boolean mRequestFailed;

    public GeocoderTaskFromLocation(Context Ctx) {
        mCtx = Ctx;
        mGeocoder = new Geocoder(mCtx, Locale.getDefault());
        mRequestFailed = false;
    }

    public boolean isRequestFailed() {
        return mRequestFailed;
    }

    @Override
    protected List<GeocoderAddress> doInBackground(GeoPoint... item) {
        ArrayList<GeocoderAddress> resultList = new ArrayList<GeocoderAddress>();
        List<Address> adressList = null;

        try {
            // If the task is cancelled before the lookup, no request is sent and the empty list is
            // returned.
            if (!isCancelled()) {
                // Only the first point is used; any further arguments are ignored.
                GeoPoint geoPoint = item[0];
                // Dividing the E6 integer by 1E6 gives degrees, e.g. 52520000 becomes 52.52. The
                // float cast narrows the value to about seven significant digits before it is
                // widened back to double.
                double Longitude = (float)(geoPoint.getLongitudeE6() / 1E6);
                double Latitudue = (float)(geoPoint.getLatitudeE6() / 1E6);
                // The platform method takes latitude before longitude.
                adressList = mGeocoder.getFromLocation(Latitudue, Longitude, MAX_RESULTS);
                processResults(adressList, resultList);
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

    /**
     * Process the list of results received from the Geocoder into the ArrayList
     * 
     * @param adressList list to process
     * @param resultList result list
     */
    public void processResults(List<Address> adressList, List<GeocoderAddress> resultList) {
        // When the task is cancelled the loop stops, and entries already added stay in resultList.
        for (Address address : adressList) {
            if (isCancelled())
                break;

            if (address.hasLatitude() && address.hasLongitude()) {
                Log.d("NameSearch", address.toString());
                String result;

                // Missing lines become empty strings, so the contains and equals calls below need
                // no null checks.
                String line1 = (address.getAddressLine(0) == null) ? "" : address.getAddressLine(0);
                String line2 = (address.getAddressLine(1) == null) ? "" : address.getAddressLine(1);
                String line3 = (address.getAddressLine(2) == null) ? "" : address.getAddressLine(2);

                String countryName = address.getCountryName();

                // The block runs whenever a country name is known, because line3 has already been
                // mapped to a non-null string.
                if (line3 != null && countryName != null) {
                    // if we find the country name in some of the following items, we ignore that value
                    if (line2.contains(countryName) || line1.contains(countryName))
                        line1 = "";
                    // Once line1 is blanked, line2 and line3 are blanked as well. Example with
                    // country "Germany": lines "Main St 5", "Berlin", "Germany" give "Main St 5
                    // Berlin". Lines "Main St 5", "10115 Berlin, Germany", "x" blank all three,
                    // and the entry is dropped.
                    if (line1.equals("") || line2.contains(countryName))
                        line2 = "";
                    if (line1.equals("") || line3.contains(countryName))
                        line3 = "";
                }
                // trim removes only the outer spaces, so a blank middle line leaves two spaces,
                // e.g. "A  C".
                result = line1 + " " + line2 + " " + line3;
                result = result.trim();
                if (result.length() > 0) {
                    resultList.add(new GeocoderAddress(address, result));
                }
            }
        }
    }
}
