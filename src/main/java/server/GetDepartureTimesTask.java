/*
 * Loads the departures for one station, either through a follow-up URL or from the station, time,
 * mode, transport filter and line filter. Preference counters and the selected style index become
 * StyleStatistics before the background step. When time styles are missing, a region-config
 * request runs first, and its failure ends the task. Responses are kept in this class's own
 * request field rather than the inherited serverRequest, and the results are newDepartures plus
 * newRegion.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Departures;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.logic.objects.TimeStyles;
import de.ixrolor.baselib.server.StyleStatistics;
import de.ixrolor.baselib.server.json.DepartureJSONParser;
import de.ixrolor.baselib.server.json.RegionJSONParser;
import de.ixrolor.ui.fragments.StationMonitorFragment;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDepartureTimesTask extends ServerTask {

	private static final String LOG_TAG = GetDepartureTimesTask.class
			.getName();

	protected List<String> lineFilter = null;
	protected ServerRequest request = null;
	protected Departures newDepartures = null;
	protected Region newRegion;
	protected StyleStatistics styleStatistics = null;

	protected boolean isEarlier;
	protected String url, stationId, mode, transportFilter;
	protected StationMonitorFragment.UpdateMode updateMode;
	protected TimeStyles styles;
	protected Region region;
	protected ConnectionPoint station;
	protected DateTime departureTime;
	protected SourceParam source;

	public GetDepartureTimesTask(Activity act, boolean isEarlier, String url,
			StationMonitorFragment.UpdateMode updateMode, TimeStyles styles, Region region,
			ConnectionPoint station, DateTime departureTime, String mode,
			String transportFilter, SourceParam source,
			List<String> lineFilter) {

		super(act);
		this.isEarlier = isEarlier;
		this.url = url;

		this.updateMode = updateMode;
		this.styles = styles;
		this.region = region;

		this.station = station;

		this.departureTime = departureTime;

		this.mode = mode;
		this.transportFilter = transportFilter;

		this.source = source;
		this.lineFilter = lineFilter;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// station must be non-null. Its ID is read here so that the parameter-based search in the
		// background can use it.
		stationId = station.getStationId();

		int connection01 = BaseApp
				.getInstance()
				.getPrefUtility()
				.getIntegerFromPreferences("con01",
						0);
		int connection10 = BaseApp
				.getInstance()
				.getPrefUtility()
				.getIntegerFromPreferences("con10",
						0);
		int stationMonitor01 = BaseApp
				.getInstance()
				.getPrefUtility()
				.getIntegerFromPreferences("sm01",
						0);
		int stationMonitor10 = BaseApp
				.getInstance()
				.getPrefUtility()
				.getIntegerFromPreferences("sm10",
						0);

		// Defaults to style index 0 when there are no styles. doInBackground sends this object, so
		// it must be built before that step.
		this.styleStatistics = new StyleStatistics(connection01, connection10,
				stationMonitor01, stationMonitor10,
				styles != null ? styles.getSelectedStyleIndex() : 0);

	}

	@Override
	protected Void doInBackground(Void... params) {

		// Runs only when there are no styles. A failed request or bad JSON returns with
		// newDepartures still null.
		if (styles == null) {
			request = BaseApp.getInstance().rest().base()
					.getRegionConfig(region.getId(), null, null);
			if (request.isSuccesfullRequest()) {
				try {
					newRegion = RegionJSONParser.getRegion(new JSONObject(
							request.getResponse()));
				} catch (JSONException e) {
					Log.e(LOG_TAG, "Failed to update the region");
					return null;
				}
			} else {
				return null;
			}
		}

		if (url != null) {
			request = BaseApp
					.getInstance()
					.rest()
					.stationMonitor()
					.getDepartures(url, styleStatistics);
		} else {
			// updateMode must be non-null on this path, because equals is called on it.
			boolean isAutoRefresh = updateMode
					.equals(StationMonitorFragment.UpdateMode.automatic);
			request = BaseApp
					.getInstance()
					.rest()
					.stationMonitor()
					.getDepartures(stationId, departureTime, mode,
							transportFilter, source, lineFilter, isAutoRefresh,
							styleStatistics);
		}

		if (request.isSuccesfullRequest()) {
			// Only the first Departures entry of the parsed list is kept.
			newDepartures = DepartureJSONParser.getDeparturesList(
					request.getResponseAsJSONArray()).get(0);

		}

		return null;
	}

}
