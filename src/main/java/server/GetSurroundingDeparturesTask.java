/*
 * Fetches the next departures at stations around a location, within a radius and period, and
 * parses them into newDeparturesList. A tracking event is sent before the REST call and another
 * after it. Both events carry one transfer object holding the same location, period and radius.
 * The list stays null if the request fails.
 */
package server;

import android.app.Activity;
import android.location.Location;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.Departures;
import de.ixrolor.baselib.server.json.DepartureJSONParser;
import de.ixrolor.logic.objects.SurroundingDeparturesTransfer;
import de.ixrolor.uilib.R;
import de.quavotor.android.lm.piwik.TrackerInstance;

import java.util.List;

/**
 * Loads departures for station nearby the given GPS coordinates.
 * 
 * 
 */
public class GetSurroundingDeparturesTask extends ServerTask {

	/**
	 * List of {@link Departures} objects with information about the stations and the next pending
	 * departures.
	 */

	protected List<Departures> newDeparturesList;
	/**
	 * Must be non-null: its latitude and longitude are read in doInBackground.
	 */
	private Location mLocation;
	private int mPeriod;
	private int mRadius;

	public GetSurroundingDeparturesTask(Activity activity, Location location,
			int period, int radius) {
		super(activity);
		mLocation = location;
		mPeriod = period;
		mRadius = radius;
	}

	@Override
	protected Void doInBackground(Void... params) {

		SurroundingDeparturesTransfer value = new SurroundingDeparturesTransfer();
		value.setLocation(mLocation);
		value.setPeriod(mPeriod);
		value.setRadius(mRadius);
		
		// The start and stop events bracket only the server call, not the JSON parsing that
		// follows.
		TrackerInstance.getInstance().track(activity.getString(R.string.start_task_sursta_search), "Station", "startTask", value);
		
		// Start REST call to server
		serverRequest = BaseApp.getInstance().rest().stationMonitor()
				.getSurroundingDepartures(mLocation.getLatitude(),
				mLocation.getLongitude(), mRadius, mPeriod);

		TrackerInstance.getInstance().track(activity.getString(R.string.stop_task_sursta_search), "Station", "stopTask", value);
		
		if (serverRequest.isSuccesfullRequest()) {
			newDeparturesList = DepartureJSONParser
					.getDeparturesList(serverRequest.getResponseAsJSONArray());
		}

		return null;
	}
}
