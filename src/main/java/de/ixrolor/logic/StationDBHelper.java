package de.ixrolor.logic;

import android.content.Context;

import de.ixrolor.baselib.logic.objects.DatabaseStation;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Opens the database, runs one operation on it, and closes it again for each call.
 */
public class StationDBHelper {

	final Context context;

	public StationDBHelper(Context context) {
		this.context = context;
	}

	/**
	 * get stations by given name
	 * 
	 * @param searchString
	 *            search string to compare with station names
	 * @return list with databaseStation objects
	 */
	public ArrayList<DatabaseStation> getStationsByName(String searchString) {
		IxroLorDataBaseHelper db = IxroLorDataBaseHelper.getInstance(context, null);

		// Locking the helper keeps another caller that locks the same instance from closing the
		// database between open and use.
		synchronized (db) {
			db.openWritableDatabase();
			// Read before closing; the list is returned after the close.
			ArrayList<DatabaseStation> stations = db.getStationsByName(searchString);
			db.closeDatabase();
			return stations;
		}
	}

	/**
	 * save stations into DB
	 * 
	 * @param property
	 *            array with stations
	 */
	public void saveStations(JSONArray property) {
		IxroLorDataBaseHelper db = IxroLorDataBaseHelper.getInstance(context, null);

		synchronized (db) {
			db.openWritableDatabase();
			db.saveStations(property);
			db.closeDatabase();
		}
	}

	/**
	 * delete all stations from DB
	 */
	public void deleteStations() {
		IxroLorDataBaseHelper db = IxroLorDataBaseHelper.getInstance(context, null);

		synchronized (db) {
			db.openWritableDatabase();
			db.deleteStations();
			db.closeDatabase();
		}
	}
}
