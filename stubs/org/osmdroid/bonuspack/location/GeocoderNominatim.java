/*
 * Stand-in for osmbonuspack's org.osmdroid.bonuspack.location.GeocoderNominatim (osmbonuspack is
 * served by no registry here). Written from the app's callers (GeocoderTaskHelper): forward and
 * reverse geocoding over HTTP against a Nominatim service.
 */
package org.osmdroid.bonuspack.location;

import android.location.Address;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Geocoder asking a Nominatim service (its "search" and "reverse" JSON endpoints) for places.
 * Results are turned into android.location.Address objects by {@link #buildAndroidAddress}, which
 * subclasses may replace. Calls block on the network, so they belong off the main thread.
 */
public class GeocoderNominatim {

    /** the public Nominatim service, used until setService names another */
    public static final String NOMINATIM_SERVICE_URL = "https://nominatim.openstreetmap.org/";

    /** the extras key under which the default address keeps Nominatim's display_name */
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_OSM_ID = "osm_id";
    public static final String EXTRA_OSM_TYPE = "osm_type";

    private static final String LOG_TAG = "GeocoderNominatim";
    private static final int TIMEOUT_MS = 15000;

    protected final Locale mLocale;
    protected final String mUserAgent;
    protected String mServiceUrl = NOMINATIM_SERVICE_URL;

    /**
     * @param locale    language of the answers (sent as accept-language) and of the addresses
     * @param userAgent sent as User-Agent, which Nominatim services require
     */
    public GeocoderNominatim(Locale locale, String userAgent) {
        mLocale = locale != null ? locale : Locale.getDefault();
        mUserAgent = userAgent;
    }

    /**
     * The base URL of the Nominatim service; "search" and "reverse" are appended to it.
     */
    public void setService(String serviceUrl) {
        if (serviceUrl == null || serviceUrl.length() == 0) {
            mServiceUrl = NOMINATIM_SERVICE_URL;
        } else {
            mServiceUrl = serviceUrl.endsWith("/") ? serviceUrl : serviceUrl + "/";
        }
    }

    /**
     * Reverse geocoding: the address at the point. Nominatim gives one place, so the list holds
     * at most one address (and none where the service knows no place).
     */
    public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        if (latitude < -90 || latitude > 90) {
            throw new IllegalArgumentException("latitude == " + latitude);
        }
        if (longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException("longitude == " + longitude);
        }
        String url = mServiceUrl + "reverse?format=json"
                + "&accept-language=" + encode(mLocale.getLanguage())
                + "&lat=" + coordinate(latitude)
                + "&lon=" + coordinate(longitude)
                + "&addressdetails=1";
        List<Address> list = new ArrayList<Address>();
        if (maxResults <= 0) {
            return list;
        }
        JsonElement json = request(url);
        if (json.isJsonObject() && !json.getAsJsonObject().has("error")) {
            addAddress(list, json.getAsJsonObject());
        }
        return list;
    }

    /**
     * Forward geocoding: up to maxResults places matching the name, anywhere.
     */
    public List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        return search(locationName, maxResults, null);
    }

    /**
     * Forward geocoding restricted to the box given by its lower left and upper right corners.
     */
    public List<Address> getFromLocationName(String locationName, int maxResults,
            double lowerLeftLatitude, double lowerLeftLongitude,
            double upperRightLatitude, double upperRightLongitude) throws IOException {
        // Nominatim's viewbox is left,top,right,bottom
        String viewbox = coordinate(lowerLeftLongitude) + "," + coordinate(upperRightLatitude) + ","
                + coordinate(upperRightLongitude) + "," + coordinate(lowerLeftLatitude);
        return search(locationName, maxResults, viewbox);
    }

    private List<Address> search(String locationName, int maxResults, String viewbox) throws IOException {
        if (locationName == null) {
            throw new IllegalArgumentException("locationName == null");
        }
        List<Address> list = new ArrayList<Address>();
        if (maxResults <= 0) {
            return list;
        }
        StringBuilder url = new StringBuilder(mServiceUrl).append("search?format=json")
                .append("&accept-language=").append(encode(mLocale.getLanguage()))
                .append("&addressdetails=1")
                .append("&limit=").append(maxResults)
                .append("&q=").append(encode(locationName));
        if (viewbox != null) {
            url.append("&viewbox=").append(encode(viewbox)).append("&bounded=1");
        }
        JsonElement json = request(url.toString());
        if (json.isJsonArray()) {
            JsonArray results = json.getAsJsonArray();
            for (int i = 0; i < results.size() && list.size() < maxResults; i++) {
                if (results.get(i).isJsonObject()) {
                    addAddress(list, results.get(i).getAsJsonObject());
                }
            }
        }
        return list;
    }

    /** Adds the address of one result; a result that cannot be read is left out. */
    private void addAddress(List<Address> list, JsonObject result) {
        try {
            Address address = buildAndroidAddress(result);
            if (address != null) {
                list.add(address);
            }
        } catch (JsonSyntaxException e) {
            Log.w(LOG_TAG, "Result left out: " + e.getMessage());
        }
    }

    /**
     * Turns one Nominatim result into an Address: position, street and number as first line,
     * postcode and place as second, country as third, the address parts in their fields and
     * display_name, osm_id and osm_type in the extras.
     */
    protected Address buildAndroidAddress(JsonObject jResult) throws JsonSyntaxException {
        if (!jResult.has("lat") || !jResult.has("lon")) {
            throw new JsonSyntaxException("result without position");
        }
        Address address = new Address(mLocale);
        try {
            address.setLatitude(jResult.get("lat").getAsDouble());
            address.setLongitude(jResult.get("lon").getAsDouble());
        } catch (RuntimeException e) {
            throw new JsonSyntaxException("bad position", e);
        }
        int line = 0;
        JsonObject parts = jResult.has("address") && jResult.get("address").isJsonObject()
                ? jResult.getAsJsonObject("address") : new JsonObject();
        String road = string(parts, "road");
        String houseNumber = string(parts, "house_number");
        if (road != null) {
            address.setThoroughfare(road);
            address.setAddressLine(line++, houseNumber != null ? road + " " + houseNumber : road);
        }
        if (houseNumber != null) {
            address.setSubThoroughfare(houseNumber);
        }
        String postcode = string(parts, "postcode");
        String locality = firstOf(parts, "city", "town", "village", "hamlet");
        if (postcode != null) {
            address.setPostalCode(postcode);
        }
        if (locality != null) {
            address.setLocality(locality);
        }
        if (postcode != null || locality != null) {
            address.setAddressLine(line++, postcode != null && locality != null ? postcode + " " + locality
                    : postcode != null ? postcode : locality);
        }
        String country = string(parts, "country");
        if (country != null) {
            address.setCountryName(country);
            address.setAddressLine(line++, country);
        }
        String countryCode = string(parts, "country_code");
        if (countryCode != null) {
            address.setCountryCode(countryCode.toUpperCase(Locale.US));
        }
        String state = string(parts, "state");
        if (state != null) {
            address.setAdminArea(state);
        }
        String county = string(parts, "county");
        if (county != null) {
            address.setSubAdminArea(county);
        }
        String suburb = firstOf(parts, "suburb", "city_district", "neighbourhood");
        if (suburb != null) {
            address.setSubLocality(suburb);
        }

        Bundle extras = new Bundle();
        String displayName = string(jResult, "display_name");
        if (displayName != null) {
            extras.putString(EXTRA_DISPLAY_NAME, displayName);
        }
        if (jResult.has("osm_id") && jResult.get("osm_id").isJsonPrimitive()) {
            extras.putLong(EXTRA_OSM_ID, jResult.get("osm_id").getAsLong());
        }
        String osmType = string(jResult, "osm_type");
        if (osmType != null) {
            extras.putString(EXTRA_OSM_TYPE, osmType);
        }
        address.setExtras(extras);
        return address;
    }

    private static String string(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsString().length() > 0 ? e.getAsString() : null;
    }

    private static String firstOf(JsonObject object, String... keys) {
        for (String key : keys) {
            String value = string(object, key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static String coordinate(double value) {
        return String.format(Locale.US, "%.7f", value);
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * GETs the URL and parses the answer as JSON. A failed connection, an HTTP status other than
     * 200 or an answer that is no JSON gives IOException.
     */
    protected JsonElement request(String url) throws IOException {
        Log.d(LOG_TAG, "request " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            if (mUserAgent != null && mUserAgent.length() > 0) {
                connection.setRequestProperty("User-Agent", mUserAgent);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Nominatim answered HTTP " + status + " for " + url);
            }
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            try {
                return JsonParser.parseString(out.toString("UTF-8"));
            } catch (JsonParseException e) {
                throw new IOException("Nominatim answer is no JSON", e);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
    }
}
