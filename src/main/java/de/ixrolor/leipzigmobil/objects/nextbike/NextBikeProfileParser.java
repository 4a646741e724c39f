/*
 * Builds a NextBikeProfile whose bookings come from NextBikeTransferParser converting the JSON
 * bookings array.
 */
package de.ixrolor.leipzigmobil.objects.nextbike;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NextBikeProfileParser {

    private static final String KEY_BOOKINGS = "bookings";


    public static NextBikeProfile getProfile(JSONObject json) throws JSONException {

        NextBikeProfile profile = new NextBikeProfile();

        JSONArray bookings = json.optJSONArray(KEY_BOOKINGS);
        // A missing or non-array bookings value gives an empty list instead of null.
        profile.setBookings(NextBikeTransferParser.getNextBikeTransfers(bookings != null ? bookings : new JSONArray()));

        return profile;
    }

}
