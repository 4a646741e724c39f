/*
 * Turns one Nominatim JSON result into an Android Address plus a comma-separated display name
 * stored in its extras under EXTRAS_DISPLAY_NAME. The constructor requires the nested "address"
 * object, and latitude and longitude are mandatory. Every other address field is tested with a has
 * method before it is read. getAddress builds the address in a fixed order: phrase, then road with
 * house number, then postcode and place. Each part is added both as an address line and as a
 * display item. getPhrase derives the leading name by matching the first segment of display_name
 * against the address values.
 */
package de.ixrolor.baselib.logic.geocoder;

import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;

import de.tormetra.tafdroid.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsing of Nominatim JSON response
 */
public class NominatimJsonParser {
    private static final String NOMINATIM_JSON_PARSER = "NominatimJsonParser";
    /**
     * The extras key that GeocoderTaskHelper.processResults reads to obtain the display name.
     */
    public static final String EXTRAS_DISPLAY_NAME = "displayName";

    private static final String KEY_ADDRESS = "address";
    private static final String KEY_LATITUDE = "lat";
    private static final String KEY_LONGITUDE = "lon";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_HOUSE_NUMBER = "house_number";
    private static final String KEY_ROAD = "road";
    private static final String KEY_POST_CODE = "postcode";
    private static final String KEY_TOWN = "town";
    private static final String KEY_VILLAGE = "village";
    private static final String KEY_CITY = "city";
    private static final String KEY_COUNTY = "county";
    private static final String KEY_SUBURB = "suburb";
    private static final String KEY_NEIGHBOURHOOD = "neighbourhood";
    private static final String KEY_STATE = "state";
    /**
     * These keys already appear through the road, postcode or place items. If the first matching
     * value belongs to one of them, no phrase is produced, so it is not repeated.
     */
    private static final List<String> phraseIgnoreList = Arrays.asList(KEY_ROAD, KEY_HOUSE_NUMBER,
            KEY_POST_CODE, KEY_CITY, KEY_TOWN, KEY_VILLAGE, KEY_COUNTY, KEY_SUBURB, KEY_NEIGHBOURHOOD,
            KEY_STATE);

    protected final JSONObject json;
    protected final JSONObject jsonAddress;

    /**
     * Throws JSONException when "address" is missing, so such a result cannot be turned into an
     * Address.
     */
    public NominatimJsonParser(JSONObject json) throws JSONException {
        this.json = json;
        this.jsonAddress = json.getJSONObject(KEY_ADDRESS);
    }

    /**
     * org.json's getDouble also parses numeric values that are sent as strings.
     */
    public double getLatitude() throws JSONException {
        return this.json.getDouble(KEY_LATITUDE);
    }

    public double getLongitude() throws JSONException {
        return this.json.getDouble(KEY_LONGITUDE);
    }

    public String getDisplayName() throws JSONException {
        return this.json.getString(KEY_DISPLAY_NAME);
    }

    public boolean hasRoad() throws JSONException {
        return this.jsonAddress.has(KEY_ROAD);
    }

    public String getRoad() throws JSONException {
        return this.jsonAddress.getString(KEY_ROAD);
    }

    public boolean hasHouseNumber() throws JSONException {
        return this.jsonAddress.has(KEY_HOUSE_NUMBER);
    }

    public String getHouseNumber() throws JSONException {
        return this.jsonAddress.getString(KEY_HOUSE_NUMBER);
    }

    public boolean hasPostCode() throws JSONException {
        return this.jsonAddress.has(KEY_POST_CODE);
    }

    public String getPostCode() throws JSONException {
        return this.jsonAddress.getString(KEY_POST_CODE);
    }

    public boolean hasCity() throws JSONException {
        return this.jsonAddress.has(KEY_CITY);
    }

    public String getCity() throws JSONException {
        return this.jsonAddress.getString(KEY_CITY);
    }

    public boolean hasTown() throws JSONException {
        return this.jsonAddress.has(KEY_TOWN);
    }

    public String getTown() throws JSONException {
        return this.jsonAddress.getString(KEY_TOWN);
    }

    public boolean hasVillage() throws JSONException {
        return this.jsonAddress.has(KEY_VILLAGE);
    }

    public String getVillage() throws JSONException {
        return this.jsonAddress.getString(KEY_VILLAGE);
    }

    public boolean hasCounty() throws JSONException {
        return this.jsonAddress.has(KEY_COUNTY);
    }

    public String getCounty() throws JSONException {
        return this.jsonAddress.getString(KEY_COUNTY);
    }

    public boolean hasSuburb() throws JSONException {
        return this.jsonAddress.has(KEY_SUBURB);
    }

    public String getSuburb() throws JSONException {
        return this.jsonAddress.getString(KEY_SUBURB);
    }

    public boolean hasNeighbourhood() throws JSONException {
        return this.jsonAddress.has(KEY_NEIGHBOURHOOD);
    }

    public String getNeighbourhood() throws JSONException {
        return this.jsonAddress.getString(KEY_NEIGHBOURHOOD);
    }

    /**
     * Priority is city, then town, village, county, suburb and neighbourhood. Returns an empty
     * string when none is present.
     */
    public String getPlace() throws JSONException {
        return hasCity() ? getCity() : hasTown() ? getTown() : hasVillage() ? getVillage()
                : hasCounty() ? getCounty() : hasSuburb() ? getSuburb()
                        : hasNeighbourhood() ? getNeighbourhood() : "";
    }

    public Address getAddress(Locale locale) throws JSONException {
        List<String> displayStringItems = new ArrayList<>();
        int addressLineIndex = 0;
        Address address = new Address(locale);

        address.setLatitude(getLatitude());
        address.setLongitude(getLongitude());

        // Assemble the Address fields from the Nominatim response in the following order:
        // - phrase (e.g. amenity) is added first
        // - then road (KEY_ROAD) and possibly housenumber (KEY_HOUSE_NUMBER),
        // - then postcode (KEY_POST_CODE) and the place (city, town, village, ...)
        // Each item is added to the display string items and as an address line.
        String phrase = getPhrase();
        // getPhrase returns null when display_name is missing, and isEmpty treats null as empty.
        if (!TextUtils.isEmpty(phrase)) {
            displayStringItems.add(phrase);
            address.setAddressLine(addressLineIndex++, phrase);
        }
        if (hasRoad()) {
            String road = getRoad();
            // For example, road "Main Street" with house number "12" gives "Main Street 12", while
            // the thoroughfare is set to the road alone.
            String streetAndHouse = hasHouseNumber() ? road + " " + getHouseNumber() : road;
            displayStringItems.add(streetAndHouse);
            address.setAddressLine(addressLineIndex++, streetAndHouse);
            address.setThoroughfare(road);
        }
        if (hasPostCode()) {
            String postCode = getPostCode();
            String place = getPlace();
            // The postcode always gets an address line of its own. When a place exists it gets a
            // separate line but shares one display item with the postcode, e.g. "10115 Berlin".
            address.setAddressLine(addressLineIndex++, postCode);
            address.setPostalCode(postCode);
            if (place.length() > 0) {
                displayStringItems.add(postCode + " " + place);
                address.setAddressLine(addressLineIndex++, place);
                address.setLocality(place);
            } else {
                displayStringItems.add(postCode);
            }
        } else {
            // Without a postcode, the place becomes only an address line and a display item;
            // locality is not set in this branch.
            String place = getPlace();
            if (place.length() > 0) {
                displayStringItems.add(place);
                address.setAddressLine(addressLineIndex++, place);
            }
        }

        // On top, provide a Extras display string as conveniency/backup solution
        StringBuilder displayName = new StringBuilder();
        // Items are joined with ", ", e.g. "Town Hall", "Main Street 12", "10115 Berlin" becomes
        // "Town Hall, Main Street 12, 10115 Berlin". With no items the result is an empty string.
        for (String item : displayStringItems) {
            if (displayName.length() > 0) {
                displayName.append(", ");
            }
            displayName.append(item);
        }
        // A new Bundle replaces any extras on the Address, which was freshly created above.
        Bundle extras = new Bundle();
        extras.putString(EXTRAS_DISPLAY_NAME, displayName.toString());
        address.setExtras(extras);

        return address;
    }

    public String getPhrase() throws JSONException {
        String focus;
        try {
            // The focus is the text before the first comma. A display_name without a comma gives
            // the whole string.
            focus = getDisplayName().split(",")[0];
        } catch (JSONException je) {
            Log.e(NOMINATIM_JSON_PARSER, "display_name is not available");
            return null;
        }
        // iterate through all items in the "address" object of the json query result; when the value of an item matches the focus string
        // then this address element should be the type we are looking for, dependant on the focus, which in turn is derived from display_name
        String phrase = null;
        // The first key in the object's iteration order whose value starts with the focus decides
        // the result. Later keys are never examined.
        for(Iterator<?> keys = jsonAddress.keys(); keys.hasNext();) {
            String keyName = keys.next().toString();
            String value = jsonAddress.getString(keyName);
            // Example: display_name "Town Hall, Main Street 12, ..." with amenity "Town Hall"
            // gives "Town Hall". If road "Town Hall Lane" is the first match, the result stays
            // null.
            if (value.startsWith(focus)) {
                if (!phraseIgnoreList.contains(keyName)) {
                    phrase = value;
                }
                break;
            }
        }
        return phrase;
    }
}
