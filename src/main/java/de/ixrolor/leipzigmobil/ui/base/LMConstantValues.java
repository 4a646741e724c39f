/*
 * Shared constants: the preferences file name and keys for the bike- and car-sharing settings, the
 * defaults and bounds for those settings, Joda-Time patterns for date-time text, and the limits
 * passed to MyLocation when looking up the current position.
 */
package de.ixrolor.leipzigmobil.ui.base;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LMConstantValues {
	public static final String PREF_NAME="leipzig_mobil";
	public static final String NEXTBIKE_PREF_KEY_RADIUS="bikesharing_radius";
	public static final int NEXTBIKE_RADIUS_DEFAULT=2000;

	
	public static final String TEILAUTO_PREF_KEY_PERIOD="carsharing_period";
	public static final String TEILAUTO_PREF_KEY_RADIUS="carsharing_radius";
	public static final String TEILAUTO_PREF_KEY_ALTERNATIVE_CARS="carsharing_alternative";
	public static final String TEILAUTO_PREF_KEY_FAVORITE_CAR_CLASS="carsharing_favorite_car_class";
	public static final String TEILAUTO_PREF_KEY_FAVORITE_CAR_CLASS_ID="carsharing_favorite_car_class_id";
	public static final String TEILAUTO_BOOK_HINT_SHOWN="carsharing_hintShown";
	
	/**
	 * Each default lies inside its min/max pair below: period 2 in 1..48, radius 1000 in
	 * 100..3000, alternatives 5 in 0..10.
	 */
	public static final int TEILAUTO_PERIOD_DEFAULT=2;
	public static final int TEILAUTO_RADIUS_DEFAULT=1000;
	public static final int TEILAUTO_ALTERNATIVE_DEFAULT=5;
	
	public static final int TEILAUTO_PERIOD_MIN=1;
	public static final int TEILAUTO_PERIOD_MAX=48;
	
	public static final int TEILAUTO_RADIUS_MIN=100;
	public static final int TEILAUTO_RADIUS_MAX=3000;
	
	public static final int TEILAUTO_ALTERNATIVE_MIN=0;
	public static final int TEILAUTO_ALTERNATIVE_MAX=10;
	
	/**
	 * The '+' is not a pattern letter, so it appears literally between the date and the time in
	 * formatted text.
	 */
	public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd+HH:mm");

	/**
	 * 1000 * 60 gives 60,000 and 30 * 1000 gives 30,000; both are passed to getCurrentLocation
	 * together with the accuracy 250.
	 */
	public static final long MAX_GEO_AGE = 1000 * 60;
	public static final float MIN_GEO_ACCURACY = 250;
	public static final long GET_CURRENT_LOCATION_TIMEOUT = 30 * 1000;
	public static final DateTimeFormatter DEPARTURE_TIME_SEARCH = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");
}
