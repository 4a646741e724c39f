/*
 * Parses JSON strings into org.json objects and reads optional typed values from them. Each reader
 * returns null for a missing key instead of throwing, and logs the values it cannot parse.
 * Coordinates may be given as decimal degrees or as integer millionths of a degree.
 */
package de.tormetra.tafdroid;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * @param jsonStr JSON String
     * @return JSONArray, wrapping the object if the string is a JSONObject; null if not valid
     */
    public static JSONArray stringToJSONArray(String jsonStr) {
        JSONArray _jsonArr = null;

        if (jsonStr != null) {
            try {
                // Only the first character decides the type, so input with leading whitespace
                // returns null without being parsed. A lone object is wrapped as a one-element
                // array.
                if (jsonStr.startsWith("{")) {

                    // JSONObject
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    _jsonArr = new JSONArray();
                    _jsonArr.put(jsonObj);

                } else if (jsonStr.startsWith("[")) {

                    // JSONArray
                    _jsonArr = new JSONArray(jsonStr);

                } else {
                    _jsonArr = null;
                }

            } catch (JSONException e) {
                // LogUtil writes this only while its debug flag is on, so invalid input is
                // otherwise silent.
                LogUtil.log("JSONException", "NOT VALID JSON RESPONSE");
                _jsonArr = null;
            }
        }

        return _jsonArr;
    }

    public static JSONObject stringToJSONObject(String jsonStr) {
        JSONObject jsonObject = null;
        try {
            // Null input returns null without logging, while invalid text returns null after
            // logging.
            if (jsonStr == null) return null;
            jsonObject = new JSONObject(jsonStr);
        } catch(JSONException e) {
            LogUtil.log("JSONException", "Not valid JSONObject");
        }
        return jsonObject;
    }

    /**
     * Returns null both when the key is absent and when its value cannot be read as an int, so
     * callers can tell a missing value from zero.
     */
    public static Integer getOptInteger(JSONObject json, String key) {
        if (json.has(key)) {
            Integer temp = null;
            try {
                temp = json.getInt(key);
            } catch (JSONException e){
                Log.e("JSONException", "can't parse key " + key, e);
            }
            return temp;
        }
        return null;
    }

    public static Date getOptDate(JSONObject json, String key) {
        if (json.has(key)) {
            Date temp = null;
            try {
                // The value is read as milliseconds since the epoch.
                temp = new Date(json.getLong(key));
            } catch (JSONException e){
                Log.e("JSONException", "can't parse key " + key, e);
            }
            return temp;
        }
        return null;
    }

    /**
     * A missing key throws JSONException to the caller. A value containing "." is read as degrees;
     * any other value is read as a long in millionths, so "48137154" gives 48.137154. Text that is
     * not a number is logged and returns null.
     */
    public static Double getCoordinate(JSONObject json, String key) throws JSONException {
        Double temp = null;
        try {
            final String s = json.getString(key);
            if (s.contains(".")) {
                temp = Double.parseDouble(s);
            } else {
                temp = Long.parseLong(s) / 1e6;
            }
        } catch (NumberFormatException e) {
            Log.e("JSONUtil", "can't parse key " + key, e);
        }
        return temp;
    }

    public static Double getOptCoordinate(JSONObject json, String key) {
        if (json.has(key)) {
            Double temp = null;
            try {
                temp = getCoordinate(json, key);
            } catch (JSONException e){
                Log.e("JSONUtil", "can't parse optional key " + key, e);
            }
            return temp;
        }
        return null;
    }

    /**
     * Returns null when the key is missing or not an array. Elements that getString rejects are
     * logged and skipped, so the list can be shorter than the array.
     */
    public static ArrayList<String> optStringArray(JSONObject json, String key) {
        JSONArray jsonArray = json.optJSONArray(key);
        if (jsonArray == null) return null;
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                list.add(jsonArray.getString(i));
            } catch (JSONException e) {
                Log.e("JSONUtil", "can't get string with index " + i + " from JSON array", e);
            }
        }
        return list;
    }
}
