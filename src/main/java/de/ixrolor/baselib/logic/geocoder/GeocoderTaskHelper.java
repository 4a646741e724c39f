/*
 * Shared Nominatim geocoding used by the two Nominatim tasks. Each lookup creates a fresh
 * GeocoderNominatim with the default locale, the app's user agent and the optional service URL.
 * Its address-building hook is redirected to NominatimJsonParser, so every Address it returns
 * carries a display name in its extras. processResults then filters by coordinates and bounding
 * box, prefers that extras string, and composes a label from the address lines only when the
 * string is absent.
 */
package de.ixrolor.baselib.logic.geocoder;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import de.ixrolor.baselib.logic.BaseApp;
import de.tormetra.tafdroid.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.bonuspack.location.GeocoderNominatim;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;

public class GeocoderTaskHelper {
    private static final String LOG_TAG = "GeocoderTaskHelper";
    /**
     * Upper limit on the number of results per request in both directions.
     */
    private static final int MAX_RESULTS = 20;
    private final Context context;
    /**
     * When null or empty, the geocoder keeps its library default service.
     */
    private String mServiceUrl;

    public GeocoderTaskHelper(Context context) {
        this.context = context;
    }

    public void setServiceUrl(String serviceUrl) {
        mServiceUrl = serviceUrl;
    }

    /**
     * Both branches request up to MAX_RESULTS. When a box is given, it is converted from E6 to
     * degrees as south, west, north, east.
     */
    public List<Address> getFromLocationName(String searchString, BoundingBoxE6 boundingBox)
            throws IOException {
        GeocoderNominatim geocoder = createGeocoder();
        List<Address> addressList = null;
        if (boundingBox != null) {
            addressList = geocoder.getFromLocationName(searchString, MAX_RESULTS,
                    boundingBox.getLatSouthE6() / 1E6, boundingBox.getLonWestE6() / 1E6,
                    boundingBox.getLatNorthE6() / 1E6, boundingBox.getLonEastE6() / 1E6);
        } else {
            addressList = geocoder.getFromLocationName(searchString, MAX_RESULTS);
        }
        return addressList;
    }

    public List<Address> getFromLocation(GeoPoint geoPoint) throws IOException {
        // Uses the same E6-to-degree conversion through float as the platform reverse task.
        double longitude = (float)(geoPoint.getLongitudeE6() / 1E6);
        double latitude = (float)(geoPoint.getLatitudeE6() / 1E6);
        GeocoderNominatim geocoder = createGeocoder();
        return geocoder.getFromLocation(latitude, longitude, MAX_RESULTS);
    }

    /**
     * A new geocoder is built on every call, so a URL set with setServiceUrl applies to all later
     * lookups. The anonymous subclass converts the Gson object to an org.json JSONObject through
     * its string form. It wraps a JSONException as JsonSyntaxException so the exception matches
     * the overridden signature.
     */
    public GeocoderNominatim createGeocoder() {
        // The same locale is used for the geocoder and for every Address the parser builds.
        final Locale locale = Locale.getDefault();
        GeocoderNominatim geocoder = new GeocoderNominatim(locale, BaseApp.getInstance().getUserAgent()) {
            @Override
            protected Address buildAndroidAddress(JsonObject jResult) throws JsonSyntaxException {
                try {
                    return GeocoderTaskHelper.this.buildAndroidAddress(new JSONObject(jResult.toString()), locale);
                } catch (JSONException e) {
                    throw new JsonSyntaxException(e.getMessage());
                }
            }
        };
        // Only a non-empty URL replaces the default service.
        if (!TextUtils.isEmpty(mServiceUrl)) {
            geocoder.setService(mServiceUrl);
        }
        return geocoder;
    }

    /**
     * Logs the result at verbose level, pretty-printed with an indent of 3, before parsing.
     * Subclasses can override this to change how addresses are built.
     */
    protected Address buildAndroidAddress(JSONObject jResult, Locale locale) throws JSONException {
        Log.v(LOG_TAG, "buildAddress from JSON object:\n" + jResult.toString(3));
        return new NominatimJsonParser(jResult).getAddress(locale);
    }

    /**
     * Unlike the tasks' own processResults methods, this loop has no cancellation check and always
     * walks the whole list.
     */
    public void processResults(List<Address> addressList, ArrayList<GeocoderAddress> resultList,
            BoundingBoxE6 boundingBox) {
        for (Address address : addressList) {
            if (address.hasLatitude() && address.hasLongitude()) {
                Log.d("NameSearch", address.toString());

                if (boundingBox != null) {
                    // Converts to E6 by multiplying and truncating, to match the integer
                    // coordinates of BoundingBoxE6.contains.
                    int latE6 = (int)(address.getLatitude() * 1E6);
                    int lonE6 = (int)(address.getLongitude() * 1E6);
                    if (!boundingBox.contains(latE6, lonE6)) {
                        Log.v("NameSearch", "   address is out of boundingbox");
                        continue;
                    }
                }

                // The extras carry the display name assembled by the NominatimJsonParser
                String displayName = address.getExtras().getString(
                        NominatimJsonParser.EXTRAS_DISPLAY_NAME);
                // The fallback runs only when the extras hold no display name. An empty string
                // produced by the parser is kept, and that entry is then dropped by the length
                // check below.
                if (displayName == null) {
                    String line1 = (address.getAddressLine(0) == null) ? "" : address.getAddressLine(0);
                    String line2 = (address.getAddressLine(1) == null) ? "" : address.getAddressLine(1);
                    String line3 = (address.getAddressLine(2) == null) ? "" : address.getAddressLine(2);

                    String countryName = address.getCountryName();

                    // The check on line3 always passes after the mapping, so the pruning depends
                    // only on the country name.
                    if (line3 != null && countryName != null) {
                        // if we find the country name in some of the following items, we ignore that value
                        if (line2.contains(countryName) || line1.contains(countryName))
                            line1 = "";
                        // A blank line1 forces line2 and line3 blank as well, giving an empty
                        // label that is not added.
                        if (line1.equals("") || line2.contains(countryName))
                            line2 = "";
                        if (line1.equals("") || line3.contains(countryName))
                            line3 = "";
                    }

                    displayName = line1 + " " + line2 + " " + line3;
                    displayName = displayName.trim();
                }

                // Addresses whose label is empty after either path are left out of resultList.
                if (displayName.length() > 0) {
                    resultList.add(new GeocoderAddress(address, displayName));
                }
            }
        }
    }
}
