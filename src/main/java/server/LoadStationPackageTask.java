package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.StationPackage;
import de.ixrolor.logic.StationDBHelper;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.Log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the stations of a given {@link StationPackage}.
 *
 */
public class LoadStationPackageTask extends ServerTask {

	protected StationPackage stationPackage;
	protected JSONArray jArrayStations = null;
	/**
	 * Cached once at construction and used for database and preference writes.
	 */
	private BaseApp app;

	public LoadStationPackageTask(Activity activity, StationPackage stationPackage) {
		super(activity);
		this.stationPackage = stationPackage;
		this.app = BaseApp.getInstance();
	}

	/**
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... params) {
		// Get the stations from the server
		serverRequest = BaseApp.getInstance().rest().stations().getStationPackage(stationPackage.getResourceURI());

		// If the request itself fails, neither branch runs and the stored package stays unchanged.
		if (serverRequest.isSuccesfullRequest()) {

			try {
				// Expects an array whose first element holds a "stations" array;
				// NullPointerException is caught as well as JSONException.
				this.jArrayStations = serverRequest.getResponseAsJSONArray()
						.getJSONObject(0).getJSONArray("stations");
			} catch (JSONException e) {
				Log.e("ServerTask", "Failed to get stations array from server response", e);
				jArrayStations = null;
			} catch (NullPointerException e) {
				Log.e("ServerTask", "Failed to get stations array from server response", e);
				jArrayStations = null;
			}

			// The database and both preferences are written together, so "package_id" and
			// "package" only name a package whose stations were saved.
			if (!this.isCancelled() && jArrayStations != null) {
				// Write value only to "installed_package" after stations read
				// sucessfull to ensure consistency between database and
				// preferences
				new StationDBHelper(app.getApplicationContext()).saveStations(jArrayStations);

				String packageId = String.valueOf(stationPackage.getId());
				app.getPrefUtility().writeStringToPreferences("package_id",
						packageId);
				app.getPrefUtility().writeStringToPreferences("package",
						stationPackage.getName());

			} else {
				// Reached on cancellation and also when the stations array could not be read; both
				// clear the database and reset "package_id" to -1 with a fixed string-resource
				// name.
				Log.v("ServerTask", "Loading station package cancelled - delete stored station package");
				// loading stations CANCELLED, delete from database and indicate
				// that package ID & name is no more valid
				new StationDBHelper(app.getApplicationContext()).deleteStations();
				
				String packageId = String.valueOf(-1);
                app.getPrefUtility().writeStringToPreferences("package_id",
                        packageId);
                app.getPrefUtility().writeStringToPreferences("package",
                		activity.getString(R.string.id_3238));
			}
		}

		return null;
	}
}
