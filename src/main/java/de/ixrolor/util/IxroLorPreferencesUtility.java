/*
 * Moves this app's stored settings between private legacy files and three SharedPreferences files:
 * a main store, one for important keys and one for usage statistics. getPrefName decides which of
 * the three a key belongs to. writeFileDataToSharedPreferences pulls the old .dat files into the
 * main store, and trimPreferences strips whitespace from those same keys. The two
 * write...ToSeperatePrefs methods move statistics and important keys out of the main store.
 * writePrefsToFiles goes the other way, copying important and file-only keys from the main store
 * into files named after the keys.
 */
package de.ixrolor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.util.BasePrefKeys;
import de.ixrolor.baselib.util.BasePreferencesUtility;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.file.InternalFile;
import de.tormetra.tafdroid.preferences.PreferenceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IxroLorPreferencesUtility extends BasePreferencesUtility {

	/**
	 * Names of the three SharedPreferences files that getPrefName chooses between.
	 */
	private static final String IXROLOR_PREFS_NAME = "ixrolor_prefs";
	private static final String IXROLOR_IMPORTANT_PREFS = "ixrolor_important";
	private static final String IXROLOR_STATISTIC_PREFS = "ixrolor_statistics";

	private static final String PREF_AGB = "agb";
	private static final String PREF_AGB_IXROLOR = "agb_ixrolor";

	/**
	 * Legacy file names. writeFileDataToSharedPreferences copies some of them into the main store
	 * and deletes all of them once that copy succeeds.
	 */
	private static final String FILE_IXROLOR_CLIENT_ID = "ixrolor_client_id.dat";
	private static final String FILE_INSTALL_DATE = "install_date.dat";
	private static final String FILE_UPDATE_DATE = "update_date.dat";
	private static final String FILE_REGION = "region.dat";
	private static final String FILE_REGION_ID = "region_id.dat";
	private static final String FILE_SUBREGION = "subregion.dat";
	private static final String FILE_SUBREGION_NAME = "subregion_name.dat";
	/**
	 * File names derived from preference keys: "agb_ixrolor.dat" and "agb.dat".
	 */
	private static final String FILE_AGB_IXROLOR = PREF_AGB_IXROLOR + ".dat";
	private static final String FILE_AGB = PREF_AGB + ".dat";
	private static final String FILE_IMPRESSUM = "impressum.dat";
	private static final String FILE_PHONENUMBER = "number.dat";
	private static final String FILE_USERNAME = "username.dat";
	private static final String FILE_USERIDNEW = "useridnew.dat";
	private static final String FILE_USERID = "userid.dat";
	private static final String FILE_CONTROLCODE = "controlcode.dat";
	private static final String FILE_REG_STATUS = "regstatus.dat";
	private static final String FILE_PW_DISABLED = "pw_enabled.dat";
	private static final String FILE_PROVIDER = "provider.dat";
	private static final String FILE_STATIONPACKAGE = "package.dat";
	private static final String FILE_STATIONPACKAGE_ID = "package_id.dat";

	private static final String FILE_CONNECTION_LAST_DEPARTURE = "connection_last_departure.dat";
	private static final String FILE_CONNECTION_LAST_DEPARTURE_CITY = "connection_last_departure_city.dat";
	private static final String FILE_CONNECTION_LAST_DEPARTURE_CITY_ADDRESS = "connection_last_departure_city_address.dat";
	private static final String FILE_CONNECTION_LAST_DESTINATION = "connection_last_destination.dat";
	private static final String FILE_CONNECTION_LAST_DESTINATION_CITY = "connection_last_destination_city.dat";
	private static final String FILE_CONNECTION_LAST_DESTINATION_CITY_ADDRESS = "connection_last_destination_city_address.dat";
	private static final String FILE_CONNECTION_DEPARTURE_LAST_CITY = "connection_departure_last_city.dat";
	private static final String FILE_LAST_UPDATE = "last_update.dat";
	private static final String FILE_MY_TICKETS = "tickets.dat";

	/**
	 * Public file names that the migration methods below neither read nor delete.
	 */
	public static final String FILE_REGIONPAGE = "regionpage.dat";
	public static final String FILE_REGIONPAGE_LOGO = "regionpage_LOGO.dat";
	
	/**
	 * Keys for values kept in SharedPreferences; the station package pair is also the target of
	 * the legacy package files in writeFileDataToSharedPreferences.
	 */
	public static final String SHARED_PREF_CONNECTION_PT_TRANSPORT_FILTER = "connection_pt_filter";
	public static final String SHARED_PREF_CONNECTION_IV_TRANSPORT_FILTER = "connection_iv_filter";
	public static final String SHARED_PREF_STATION_MONITOR_TRANSPORT_FILTER = "station_pt_filter";
	public static final String SHARED_PREF_SAVE_TRANSPORT_FILTER = "save_transport_filter";
	public static final String SHARED_PREF_STATIONPACKAGE = "package";
	public static final String SHARED_PREF_STATIONPACKAGE_ID = "package_id";
	public static final String SHARED_PREF_BLIND_STYLE = "blind_style";
	public static final String SHARED_PREF_BLIND_UI ="blind_ui";
	public static final String SHARED_PREF_BRING_ME_HOME = "home_address";

	/**
	 * Keys routed to the statistics file. It is an anonymous ArrayList subclass filled by an
	 * instance initializer, hence its serialVersionUID, and contains scans its 18 entries one by
	 * one.
	 */
	protected static final ArrayList<String> LIST_STATISTIC_PREFS = new ArrayList<String>() {

		private static final long serialVersionUID = 1L;
	
		{
			add("connectionCounter");
			add("departureCounter");
			add("favCounter");
			add("mapCounter");
			add("newsCounter");
			add("newslistCounter");
			add("stationpackageCounter");
			add("teilregionCounter");
			add("ticketCounter");
			add("con01");
			add("con10");
			add("sm01");
			add("sm10");
			add("CONNECTION");
			add("FAVORITE");
			add("HISTORY");
			add("REBUY");
			add("SHORTCUT");
		}
	};

	public IxroLorPreferencesUtility(Context c) {
		super(c);
	}

	@Override
	public String getPrefName(String key) {
		// The inherited important list is checked first, so a key in both lists goes to the
		// important file; a key in neither falls back to the main file, e.g. "favCounter" maps to
		// the statistics file unless the important list also holds it.
		if (LIST_IMPORTANT_PREFS.contains(key)) {
			return IXROLOR_IMPORTANT_PREFS;
		} else if (LIST_STATISTIC_PREFS.contains(key)) {
			return IXROLOR_STATISTIC_PREFS;
		}
		return IXROLOR_PREFS_NAME;
	}
	
	@Override
	public String getMainPrefName() {
		return IXROLOR_PREFS_NAME;
	}

	@Override
	protected String getImportantPrefName() {
		return IXROLOR_IMPORTANT_PREFS;
	}

	/**
	 * Copies each legacy file into the main store under its preference key, in the order written.
	 * The first IOException stops the reading, but the values put before it are still committed.
	 */
	public void writeFileDataToSharedPreferences() {
		// Uses the context held by the base class, while the other migration methods open
		// preferences through BaseApp.
		SharedPreferences mSharedPreferences = context.getSharedPreferences(IXROLOR_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		
		InternalFile iFile = new InternalFile(context);
		boolean readAll = true;
		try {
			editor.putString("ixrolor_client_id", iFile.readFile(FILE_IXROLOR_CLIENT_ID));
			editor.putString("install_date", iFile.readFile(FILE_INSTALL_DATE));
			editor.putString("update_date", iFile.readFile(FILE_UPDATE_DATE));

			editor.putString(BasePrefKeys.region, iFile.readFile(FILE_REGION));
			editor.putString("region_id", iFile.readFile(FILE_REGION_ID));
			editor.putString(BasePrefKeys.subRegion, iFile.readFile(FILE_SUBREGION));
			editor.putString("subregion_name", iFile.readFile(FILE_SUBREGION_NAME));

			editor.putString(PREF_AGB_IXROLOR, iFile.readFile(FILE_AGB_IXROLOR));
			editor.putString(PREF_AGB, iFile.readFile(FILE_AGB));

			editor.putString("number", iFile.readFile(FILE_PHONENUMBER));
			editor.putString("username", iFile.readFile(FILE_USERNAME));
			editor.putString(SHARED_PREF_STATIONPACKAGE, iFile.readFile(FILE_STATIONPACKAGE));
			editor.putString(SHARED_PREF_STATIONPACKAGE_ID, iFile.readFile(FILE_STATIONPACKAGE_ID));

			editor.putString("last_update", iFile.readFile(FILE_LAST_UPDATE));
			// The version code file has no constant and is read and deleted by its literal name.
			editor.putString("version_code", iFile.readFile("version_code.dat"));

			editor.putString("tickets", iFile.readFile(FILE_MY_TICKETS));
		} catch (IOException e) {
			readAll = false;
			e.printStackTrace();
		}

		// Files are deleted only after a successful commit, so a failed write keeps them for
		// another attempt. When it succeeds and every file was read, every listed file is removed.
		if (editor.commit() && readAll) {
			context.deleteFile(FILE_IXROLOR_CLIENT_ID);
			context.deleteFile(FILE_INSTALL_DATE);
			context.deleteFile(FILE_UPDATE_DATE);
			context.deleteFile(FILE_REGION);
			context.deleteFile(FILE_REGION_ID);
			context.deleteFile(FILE_SUBREGION);
			context.deleteFile(FILE_SUBREGION_NAME);
			context.deleteFile(FILE_AGB_IXROLOR);
			context.deleteFile(FILE_AGB);
			// The impressum, user id, control code, registration, password, provider and
			// connection files are deleted without having been copied above.
			context.deleteFile(FILE_IMPRESSUM);
			context.deleteFile(FILE_PHONENUMBER);
			context.deleteFile(FILE_USERNAME);
			context.deleteFile(FILE_USERIDNEW);
			context.deleteFile(FILE_USERID);
			context.deleteFile(FILE_CONTROLCODE);
			context.deleteFile(FILE_REG_STATUS);
			context.deleteFile(FILE_PW_DISABLED);
			context.deleteFile(FILE_PROVIDER);
			context.deleteFile(FILE_STATIONPACKAGE);
			context.deleteFile(FILE_STATIONPACKAGE_ID);
			context.deleteFile(FILE_CONNECTION_LAST_DEPARTURE);
			context.deleteFile(FILE_CONNECTION_LAST_DEPARTURE_CITY);
			context.deleteFile(FILE_CONNECTION_LAST_DEPARTURE_CITY_ADDRESS);
			context.deleteFile(FILE_CONNECTION_LAST_DESTINATION);
			context.deleteFile(FILE_CONNECTION_LAST_DESTINATION_CITY);
			context.deleteFile(FILE_CONNECTION_LAST_DESTINATION_CITY_ADDRESS);
			context.deleteFile(FILE_CONNECTION_DEPARTURE_LAST_CITY);
			context.deleteFile(FILE_LAST_UPDATE);
			context.deleteFile(FILE_LAST_UPDATE);
			context.deleteFile("version_code.dat");
			context.deleteFile(FILE_MY_TICKETS);
		}
	}

	/**
	 * Rewrites each migrated string key with leading and trailing whitespace removed, using one
	 * editor so all changes land in a single commit.
	 */
	public void trimPreferences() {
		SharedPreferences mSharedPreferences = BaseApp.getInstance().getSharedPreferences(IXROLOR_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		
		Log.i("UPDATE", "trim preferences");
		trimPreference(mSharedPreferences, editor, "ixrolor_client_id");
		trimPreference(mSharedPreferences, editor, "install_date");
		trimPreference(mSharedPreferences, editor, "update_date");
		trimPreference(mSharedPreferences, editor, BasePrefKeys.region);
		trimPreference(mSharedPreferences, editor, "region_id");
		trimPreference(mSharedPreferences, editor, BasePrefKeys.subRegion);
		trimPreference(mSharedPreferences, editor, "subregion_name");
		trimPreference(mSharedPreferences, editor, PREF_AGB_IXROLOR);
		trimPreference(mSharedPreferences, editor, PREF_AGB);
		trimPreference(mSharedPreferences, editor, "number");
		trimPreference(mSharedPreferences, editor, "username");
		trimPreference(mSharedPreferences, editor, SHARED_PREF_STATIONPACKAGE);
		trimPreference(mSharedPreferences, editor, SHARED_PREF_STATIONPACKAGE_ID);
		trimPreference(mSharedPreferences, editor, "last_update");
		trimPreference(mSharedPreferences, editor, "version_code");
		trimPreference(mSharedPreferences, editor, "tickets");

		editor.commit();
	}

	private void trimPreference(
			SharedPreferences mSharedPreferences,
			SharedPreferences.Editor editor, String key) {

		// A missing key reads as "" and is skipped like an empty value, so trimming creates no new
		// key; a value of only spaces is stored back as "".
		String tmp = mSharedPreferences.getString(key, "");
		if (!TextUtils.isEmpty(tmp)) {
			editor.putString(key, tmp.trim());
		}
	}
	
	/**
	 * Copies every statistics key as an int, a missing key becoming 0, and passes the map with the
	 * statistics file name to PreferenceUtil.writeMapToPreferences. It then calls removeKeys on
	 * the main file with the same list; e.g. a main store without "sm10" still yields sm10 = 0.
	 */
	public void writeStatisticsToSeperatePrefs(){
		SharedPreferences prefs = BaseApp.getInstance().getSharedPreferences(IXROLOR_PREFS_NAME, Context.MODE_PRIVATE);
		
		Map<String, Object> map = new HashMap<String, Object>();
		for(String tmpKey : LIST_STATISTIC_PREFS){
			map.put(tmpKey, prefs.getInt(tmpKey, 0));
		}
		
		new PreferenceUtil(context).writeMapToPreferences(IXROLOR_STATISTIC_PREFS, map);
		new PreferenceUtil(context).removeKeys(IXROLOR_PREFS_NAME, LIST_STATISTIC_PREFS);
	}
	
	/**
	 * Copies each important key holding a string from the main file into the important file and
	 * commits that before the removal call; absent keys are left out rather than written as null.
	 */
	public void writeImportantToSeperatePrefs(){
		SharedPreferences prefsOld = BaseApp.getInstance().getSharedPreferences(IXROLOR_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences prefsImportant = BaseApp.getInstance().getSharedPreferences(IXROLOR_IMPORTANT_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefsImportant.edit();
		
		for(String tmpKey : LIST_IMPORTANT_PREFS){
			String tmpValue = prefsOld.getString(tmpKey, null);
			if(tmpValue != null){
				editor.putString(tmpKey, tmpValue);
			}
		}
		editor.commit();
		new PreferenceUtil(context).removeKeys(IXROLOR_PREFS_NAME, LIST_STATISTIC_PREFS);
	}
	
	/**
	 * Writes each present important key to an internal file whose name is the key itself, leaving
	 * those keys in the preferences.
	 */
	public void writePrefsToFiles(){
		SharedPreferences prefs = BaseApp.getInstance().getSharedPreferences(IXROLOR_PREFS_NAME, Context.MODE_PRIVATE);
		for(String tmpKey : LIST_IMPORTANT_PREFS){
			if(prefs.contains(tmpKey)){
				try {
					new InternalFile(BaseApp.getInstance()).writeFile(tmpKey, prefs.getString(tmpKey, ""));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Collects only file-only keys whose write did not throw, so a key whose file write fails
		// stays in the main store for a later call to try again.
		ArrayList<String> writtenKeys = new ArrayList<String>();
		for(String tmpKey : LIST_ONLY_FILE){
			if(prefs.contains(tmpKey)){
				try {
					new InternalFile(BaseApp.getInstance()).writeFile(tmpKey, prefs.getString(tmpKey, ""));
					writtenKeys.add(tmpKey);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		new PreferenceUtil(context).removeKeys(IXROLOR_PREFS_NAME, writtenKeys);
	}
	
}
