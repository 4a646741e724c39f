/*
 * Converts between degrees and kilometres with fixed per-degree factors, and turns distances and
 * bearings into display strings. Bearings are mapped to localized compass names, and compass
 * shortcut codes are mapped to full direction names. inArea compares a location's distance from a
 * centre with a radius in metres.
 */
package de.tormetra.tafdroid;

import android.content.Context;
import android.location.Location;

import java.util.Locale;

public class GeoUtils {

    /**
     * Approximate kilometres per degree of latitude, treated as the same at every latitude.
     */
    public static final double KM_PER_LAT_DEG = 110.6;
    /**
     * Kilometres per degree of longitude at the equator; longitude2km scales it by the cosine of
     * the latitude.
     */
    public static final double KM_PER_LON_DEG_0 = 111.3;

    public static double latitude2km(double lat_degree) {
        return KM_PER_LAT_DEG * lat_degree;
    }

    public static double longitude2km(double lon_degree, double lat_degree) {
        // Example: 1 degree of longitude at latitude 60 gives 111.3 * cos(60°) = 111.3 * 0.5 =
        // 55.65 km.
        return KM_PER_LON_DEG_0 * lon_degree * Math.cos(Math.PI * lat_degree / 180.0);
    }

    public static double km2latitude(double km) {
        return km / KM_PER_LAT_DEG;
    }

    /**
     * Degrees times one million, rounded to int. Example: 11.06 km / 110.6 = 0.1 degree, giving
     * 100000.
     */
    public static int km2latE6(double km) {
        return (int) Math.round(km2latitude(km) * 1E6);
    }

    public static double km2longitude(double km, double lat_degree) {
        // not implemented, always 0
        return 0;
    }

    public static int km2lonE6(double km, double lat_degree) {
        return (int) Math.round(km2longitude(km, lat_degree) * 1E6);
    }

    /**
     * Input is in metres: below 1000 it is shown in metres, otherwise in km, always with one
     * decimal and a trailing space. Locale.US keeps the decimal point a dot. Example: 1234 gives
     * "1.2km ", and 999.96 gives "1000.0m " because rounding happens after the branch.
     */
    public static String getFormattedDistance(double distance) {

        String distanceStr = null;

        if (distance < 1000) {
            distanceStr = String.format(Locale.US, "%.1fm ", distance);
        } else {
            distanceStr = String.format(Locale.US, "%.1fkm ", (distance / 1000));
        }

        return distanceStr;
    }

    public static String getFormattedBearing(Context ctx, double bearing) {

        String bearingStr = null;

        // Only one turn is added, so -30 becomes 330 (north-northwest). Values below -360 or above
        // 360, and NaN, match no range and the method returns null.
        if (bearing < 0.0) {
            bearing += 360;
        }

        // The 16 sectors are not equal in width: north spans 20 degrees across 0, with [350,360]
        // and [0,10), while north-northeast spans 25.
        if ((bearing >= 0.0 && bearing < 10.0) || (bearing >= 350.0 && bearing <= 360.0)) {
            bearingStr = ctx.getString(R.string.text_bearing_north);

        } else if (bearing >= 10.0 && bearing < 35.0) {
            bearingStr = ctx.getString(R.string.text_bearing_northnortheast);

        } else if (bearing >= 35.0 && bearing < 55.0) {
            bearingStr = ctx.getString(R.string.text_bearing_northeast);

        } else if (bearing >= 55.0 && bearing < 80.0) {
            bearingStr = ctx.getString(R.string.text_bearing_eastnortheast);

        } else if (bearing >= 80.0 && bearing < 100.0) {
            bearingStr = ctx.getString(R.string.text_bearing_east);

        } else if (bearing >= 100.0 && bearing < 125.0) {
            bearingStr = ctx.getString(R.string.text_bearing_eastsoutheast);

        } else if (bearing >= 125.0 && bearing < 145.0) {
            bearingStr = ctx.getString(R.string.text_bearing_southeast);

        } else if (bearing >= 145.0 && bearing < 170.0) {
            bearingStr = ctx.getString(R.string.text_bearing_southsoutheast);

        } else if (bearing >= 170.0 && bearing < 190.0) {
            bearingStr = ctx.getString(R.string.text_bearing_south);

        } else if (bearing >= 190.0 && bearing < 215.0) {
            bearingStr = ctx.getString(R.string.text_bearing_southsouthwest);

        } else if (bearing >= 215.0 && bearing < 235.0) {
            bearingStr = ctx.getString(R.string.text_bearing_southwest);

        } else if (bearing >= 235.0 && bearing < 260.0) {
            bearingStr = ctx.getString(R.string.text_bearing_westsouthwest);

        } else if (bearing >= 260.0 && bearing < 280.0) {
            bearingStr = ctx.getString(R.string.text_bearing_west);

        } else if (bearing >= 280.0 && bearing < 305.0) {
            bearingStr = ctx.getString(R.string.text_bearing_westnorthwest);

        } else if (bearing >= 305.0 && bearing < 325.0) {
            bearingStr = ctx.getString(R.string.text_bearing_northwest);

        } else if (bearing >= 325.0 && bearing < 350.0) {
            bearingStr = ctx.getString(R.string.text_bearing_northnorthwest);
        }

        return bearingStr;
    }

    /**
     * Accepts the eight codes N, NO, O, SO, S, SW, W and NW, ignoring case. Any other code gives
     * an empty string, and a null shortCut throws NullPointerException.
     */
    public static String getBearingFromShortcut(Context ctx, String shortCut) {

        String fullBearing = "";

        if (shortCut.equalsIgnoreCase("N")) {
            fullBearing += ctx.getString(R.string.text_north);
        } else if (shortCut.equalsIgnoreCase("NO")) {
            fullBearing += ctx.getString(R.string.text_northeast);
        } else if (shortCut.equalsIgnoreCase("O")) {
            fullBearing += ctx.getString(R.string.text_east);
        } else if (shortCut.equalsIgnoreCase("SO")) {
            fullBearing += ctx.getString(R.string.text_southeast);
        } else if (shortCut.equalsIgnoreCase("S")) {
            fullBearing += ctx.getString(R.string.text_south);
        } else if (shortCut.equalsIgnoreCase("SW")) {
            fullBearing += ctx.getString(R.string.text_southwest);
        } else if (shortCut.equalsIgnoreCase("W")) {
            fullBearing += ctx.getString(R.string.text_west);
        } else if (shortCut.equalsIgnoreCase("NW")) {
            fullBearing += ctx.getString(R.string.text_northwest);
        }

        return fullBearing;
    }

    /**
     * @param currentLocation position of current location
     * @param center          center of search area
     * @param radius          radius of search area in meters
     * @return true if center or current location is null or if currentLocation is inside of the radius around center
     */
    public static boolean inArea(Location currentLocation, Location center, double radius) {
            boolean isInArea;
            // A null location on either side counts as inside, so a missing fix never excludes
            // anything.
            if (currentLocation == null || center == null) { return true; }
            // distanceTo returns metres, and a distance exactly equal to radius counts as inside.
            if (center.distanceTo(currentLocation) > radius) {
                isInArea = false;
            } else {
                isInArea = true;
            }

        return isInArea;
    }
}
