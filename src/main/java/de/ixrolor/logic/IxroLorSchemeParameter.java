package de.ixrolor.logic;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Region;
import de.tormetra.tafdroid.Log;

import java.util.List;
import java.util.Locale;

/**
 * Reads a link (deep link) that opens the app and tells its listener what to show.
 * <p>
 * The action is the host of the link, or its first path segment when the host is a domain:
 * <ul>
 * <li><code>connection</code>: connection search. Origin and destination are given by the
 * parameters <code>originId</code> (station id) or <code>originLat</code>/<code>originLon</code>
 * with <code>originName</code>, likewise <code>destinationId</code>, ... A missing origin is the
 * current location; at least one of both must be given.</li>
 * <li><code>station</code>: departures of the station <code>id</code> (with <code>name</code>).</li>
 * <li><code>tickets</code>: ticket shop.</li>
 * </ul>
 * Every link may name the region it is meant for (<code>region</code>, short name); a link for
 * another region than the app's is not followed.
 * <p>
 * Example: <code>leipzigmobil://connection?region=MDV&amp;destinationId=8010205&amp;destinationName=Leipzig%20Hbf</code>
 */
public class IxroLorSchemeParameter {

	private static final String LOG_TAG = "IxroLorSchemeParameter";

	public static final String ACTION_CONNECTION = "connection";
	public static final String ACTION_STATION = "station";
	public static final String ACTION_TICKETS = "tickets";

	public static final String PARAM_REGION = "region";
	public static final String PREFIX_ORIGIN = "origin";
	public static final String PREFIX_DESTINATION = "destination";
	public static final String PARAM_ID = "id";
	public static final String PARAM_NAME = "name";
	public static final String SUFFIX_ID = "Id";
	public static final String SUFFIX_NAME = "Name";
	public static final String SUFFIX_LATITUDE = "Lat";
	public static final String SUFFIX_LONGITUDE = "Lon";

	/**
	 * Receives the outcome of evaluate: exactly one of the methods is called.
	 */
	public interface SchemeListener {

		/**
		 * The link cannot be read.
		 */
		void onSchemeParameterError(Uri data);

		/**
		 * The link is meant for another region than the app's.
		 */
		void onSchemeOtherRegion(String requestedRegion);

		/**
		 * Search connections; either point may be null (not given).
		 */
		void onSchemeConnection(ConnectionPoint origin, ConnectionPoint destination);

		void onSchemeStation(ConnectionPoint station);

		void onSchemeTickets();
	}

	/**
	 * Thrown while reading a link that does not fit the format.
	 */
	private static class InvalidParameterException extends Exception {
		InvalidParameterException(String message) {
			super(message);
		}
	}

	private final Uri data;
	private final SchemeListener listener;

	public IxroLorSchemeParameter(Uri data, SchemeListener listener) {
		this.data = data;
		this.listener = listener;
	}

	/**
	 * Reads the link and calls the listener.
	 */
	public void evaluate(Context ctx) {
		if (listener == null) {
			return;
		}
		if (data == null || !data.isHierarchical()) {
			listener.onSchemeParameterError(data);
			return;
		}
		try {
			String requestedRegion = data.getQueryParameter(PARAM_REGION);
			if (!TextUtils.isEmpty(requestedRegion) && !isAppRegion(ctx, requestedRegion)) {
				listener.onSchemeOtherRegion(requestedRegion);
				return;
			}

			String action = getAction();
			if (ACTION_CONNECTION.equals(action)) {
				ConnectionPoint origin = getPoint(PREFIX_ORIGIN);
				ConnectionPoint destination = getPoint(PREFIX_DESTINATION);
				if (origin == null && destination == null) {
					throw new InvalidParameterException("neither origin nor destination");
				}
				if (origin == null) {
					origin = new ConnectionPoint(true);
				}
				listener.onSchemeConnection(origin, destination);
			} else if (ACTION_STATION.equals(action)) {
				String id = data.getQueryParameter(PARAM_ID);
				if (TextUtils.isEmpty(id)) {
					throw new InvalidParameterException("no station id");
				}
				listener.onSchemeStation(new ConnectionPoint(getName(data.getQueryParameter(PARAM_NAME), id), id));
			} else if (ACTION_TICKETS.equals(action)) {
				listener.onSchemeTickets();
			} else {
				throw new InvalidParameterException("unknown action " + action);
			}
		} catch (InvalidParameterException e) {
			Log.e(LOG_TAG, "Invalid link " + data + ": " + e.getMessage());
			listener.onSchemeParameterError(data);
		} catch (UnsupportedOperationException e) {
			Log.e(LOG_TAG, "Invalid link " + data, e);
			listener.onSchemeParameterError(data);
		}
	}

	private boolean isAppRegion(Context ctx, String requestedRegion) {
		Region region = null;
		if (ctx != null && ctx.getApplicationContext() instanceof BaseApp) {
			region = ((BaseApp) ctx.getApplicationContext()).getRegion();
		}
		return region != null && requestedRegion.equalsIgnoreCase(region.getShortName());
	}

	/**
	 * The host, or the first path segment when the host is no action.
	 */
	private String getAction() {
		String host = data.getHost() != null ? data.getHost().toLowerCase(Locale.US) : null;
		if (ACTION_CONNECTION.equals(host) || ACTION_STATION.equals(host) || ACTION_TICKETS.equals(host)) {
			return host;
		}
		List<String> segments = data.getPathSegments();
		return segments.isEmpty() ? host : segments.get(0).toLowerCase(Locale.US);
	}

	/**
	 * The point given with the prefix, or null if none is given.
	 */
	private ConnectionPoint getPoint(String prefix) throws InvalidParameterException {
		String id = data.getQueryParameter(prefix + SUFFIX_ID);
		String name = data.getQueryParameter(prefix + SUFFIX_NAME);
		String latitude = data.getQueryParameter(prefix + SUFFIX_LATITUDE);
		String longitude = data.getQueryParameter(prefix + SUFFIX_LONGITUDE);

		if (!TextUtils.isEmpty(id)) {
			return new ConnectionPoint(getName(name, id), id);
		}
		if (!TextUtils.isEmpty(latitude) || !TextUtils.isEmpty(longitude)) {
			try {
				double lat = Double.parseDouble(latitude);
				double lon = Double.parseDouble(longitude);
				if (lat < -90 || lat > 90 || lon < -180 || lon > 180) {
					throw new InvalidParameterException(prefix + " outside the coordinate range");
				}
				return new ConnectionPoint(TextUtils.isEmpty(name) ? null : name, lat, lon);
			} catch (NumberFormatException | NullPointerException e) {
				throw new InvalidParameterException(prefix + " coordinates are no numbers");
			}
		}
		if (!TextUtils.isEmpty(name)) {
			throw new InvalidParameterException(prefix + " has a name only");
		}
		return null;
	}

	private static String getName(String name, String id) {
		return TextUtils.isEmpty(name) ? id : name;
	}
}
