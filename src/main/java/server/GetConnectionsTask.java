/*
 * Loads a list of connections between two points, either from a follow-up URL for earlier or later
 * pages or from full search parameters, and merges it with the list already shown. Preference
 * counters and the selected style index are packed into StyleStatistics before the background step
 * and sent with the request. When no time styles are known yet, the region configuration is
 * fetched first, and a failure there ends the task with nothing loaded. Results land in
 * newConnectionList, newScrollPosition, dateParam and newRegion for the caller to read.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.logic.objects.TimeStyles;
import de.ixrolor.baselib.server.StyleStatistics;
import de.ixrolor.baselib.server.json.RegionJSONParser;
import de.ixrolor.baselib.transfer.modules.connection.LMConnectionJSONParser;
import de.ixrolor.ui.fragments.ConnectionListFragment;
import de.tormetra.tafdroid.Log;

import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class GetConnectionsTask extends ServerTask {

	protected List<ConnectionObject> connectionList = null;
	protected List<ConnectionObject> newConnectionList = null;
	protected DateTime dateParam = null;
	protected Region newRegion = null;
	protected int newScrollPosition = 0;

	/**
	 * Always null; it is handed to getConnections as the connection-count argument.
	 */
	protected static final Integer NUM_CONNECTIONS = null;

	protected ConnectionPoint origin, destination;
	protected SourceParam source;
	protected boolean isEarlier;
	protected String url, dateValue, mode, lastCId, transportFilter;
	protected boolean hasAllResults;
	protected Region region;
	protected ConnectionListFragment.UpdateMode updateMode;
	protected TimeStyles styles;
	protected StyleStatistics styleStatistics;

	public GetConnectionsTask(Activity act, boolean isEarlier, String url,
			boolean hasAllResults, ConnectionListFragment.UpdateMode updateMode, TimeStyles styles,
			Region region, ConnectionPoint origin, ConnectionPoint destination,
			String dateValue, String transportFilter, SourceParam source,
			String mode, List<ConnectionObject> connectionList, String lastCId) {

		super(act);

		this.isEarlier = isEarlier;
		this.url = url;
		this.hasAllResults = hasAllResults;
		this.updateMode = updateMode;
		this.styles = styles;
		this.region = region;

		this.origin = origin;
		this.destination = destination;

		this.dateValue = dateValue;
		this.transportFilter = transportFilter;

		this.source = source;
		this.mode = mode;
		this.connectionList = connectionList;
		this.lastCId = lastCId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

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
				.getIntegerFromPreferences("sm01", 0);
		int stationMonitor10 = BaseApp
				.getInstance()
				.getPrefUtility()
				.getIntegerFromPreferences("sm10", 0);

		// Without styles the index defaults to 0. doInBackground sends styleStatistics, so this
		// object must be built before the background step runs.
		this.styleStatistics = new StyleStatistics(connection01, connection10,
				stationMonitor01, stationMonitor10,
				styles != null ? styles.getSelectedStyleIndex() : 0);

	}

	@Override
	protected Void doInBackground(Void... params) {
		// newRegion is set only on this path. On a failed request or bad JSON the task returns
		// before any connections are requested.
		if (styles == null) {
			serverRequest = BaseApp.getInstance().rest().base()
					.getRegionConfig(region.getId(), null, null);
			if (serverRequest.isSuccesfullRequest()) {
				try {
					newRegion = RegionJSONParser.getRegion(new JSONObject(
							serverRequest.getResponse()));
				} catch (JSONException e) {
					Log.e("ServerTask", "Failed to update the region");
					return null;
				}
			} else {
				return null;
			}
		}

		if (url != null) {
			serverRequest = BaseApp.getInstance().rest().connection()
					.getConnections(url, styleStatistics);
		} else {
			// When url is null, updateMode must be non-null, because equals is called on it.
			boolean isAutoRefresh = updateMode.equals(ConnectionListFragment.UpdateMode.automatic);
			serverRequest = BaseApp
					.getInstance()
					.rest()
					.connection()
					.getConnections(mode, origin, destination, dateValue,
							transportFilter, source, NUM_CONNECTIONS,
							isAutoRefresh, styleStatistics);
		}

		if (serverRequest.isSuccesfullRequest()) {

			newConnectionList = LMConnectionJSONParser.getConnections(serverRequest
					.getResponseAsJSONArray());

			// Check if we have the common element, so we can combine the lists
			boolean newResultsInList = false;
			// 1-based position of the entry matching lastCId, so a match at index 2 leaves 3.
			// Without a match it ends equal to the list size, and a null lastCId never matches.
			int posInNewList = 0;

			for (ConnectionObject tmpCon : newConnectionList) {
				posInNewList++;
				if (tmpCon.getId().equalsIgnoreCase(lastCId)) {
					newResultsInList = true;
					break;
				}

			}

			// When paging without all results, earlier results go in front of the old list. Later
			// ones go after it, and the scroll position becomes the old list's size; for example,
			// 10 old items put the view on the first new item at index 10.
			if (url != null && !hasAllResults) {
				if (isEarlier) {
					newConnectionList.addAll(newConnectionList.size(),
							connectionList);
				} else {
					newConnectionList.addAll(0, connectionList);
					newScrollPosition = connectionList.size();
				}
			} else if (url != null && hasAllResults) {
				if (newResultsInList && !isEarlier) {
					newScrollPosition = posInNewList;
				}
			}

			// Set only for URL-based requests with a non-empty result. In "DEP" mode the date
			// comes from the first connection's departure; otherwise it comes from the last
			// connection's arrival.
			if (url != null && !newConnectionList.isEmpty()) {
				if (mode.equals("DEP"))
					dateParam = newConnectionList.get(0).getDepartureStation()
							.getDate();
				else
					dateParam = newConnectionList.get(
							newConnectionList.size() - 1).getArrivalStation()
							.getDate();
			}
		}

		return null;

	}

}
