package de.ixrolor.baselib.logic;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.common.eventbus.EventBus;
import com.google.gson.Gson;

import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.logic.objects.SubRegion;
import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.baselib.payment.SupportedProviders;
import de.ixrolor.baselib.server.IxroLorRest;
import de.ixrolor.baselib.server.json.RegionJSONParser;
import de.ixrolor.baselib.util.BasePrefKeys;
import de.ixrolor.baselib.util.BasePreferencesUtility;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.file.InternalFile;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base application class of all IxroLor apps. The single instance (see {@link #getInstance()})
 * holds the state of the running app:
 * <ul>
 * <li>the app info given by the app (name, versions, build settings),</li>
 * <li>the chosen region and sub-region; both are stored, so that they survive a restart,</li>
 * <li>the REST client ({@link #rest()}) configured with the modules of the region,</li>
 * <li>the class map ({@link IClassMapper}) through which an app replaces base screens and
 * fragments by its own subclasses,</li>
 * <li>the user profile, client id, install date and the version codes used to detect an app
 * update.</li>
 * </ul>
 */
public abstract class BaseApp extends Application implements IClassMapper {

	private static final String LOG_TAG = "BaseApp";

	/**
	 * Preference key of the stored sub-region object (JSON). Its id is stored under
	 * BasePrefKeys.subRegion and its name under SHARED_PREF_SUBREGION_NAME as well, for the
	 * listeners of these keys.
	 */
	private static final String PREF_SUBREGION_OBJECT = "subregion_object";

	/**
	 * Version code of a start without any previous installation.
	 */
	public static final int NO_VERSION_CODE = -1;

	private static BaseApp instance;

	/**
	 * Describes the running app. Filled by the app before BaseApp.onCreate runs.
	 */
	public static class AppInfo {
		public String name;
		public String version;
		public String internalName;
		public String internalVersion;
		public String id;
		public int icon;

		private final BuildSettings buildSettings;

		public AppInfo(BuildSettings buildSettings) {
			this.buildSettings = buildSettings;
		}

		public BuildSettings getBuildSettings() {
			return buildSettings;
		}
	}

	protected AppInfo appInfo;
	protected Region region;
	protected IxroLorRest ixroLorRest;

	private BasePreferencesUtility prefUtility;
	private final Map<Class<?>, Class<?>> classMap = new HashMap<Class<?>, Class<?>>();
	private UserProfile userProfile;
	private SupportedProviders supportedProviders;
	private EventBus eventBus;
	private CampaignManager campaignManager;

	private int versionCode = NO_VERSION_CODE;
	private int prevVersionCode = NO_VERSION_CODE;

	public BaseApp() {
		super();
		// Set here already, so that code running before onCreate (e.g. the app's own setup)
		// finds the instance.
		instance = this;
	}

	public static BaseApp getInstance() {
		return instance;
	}

	/**
	 * Order of the start: preferences, version codes (and the data transfer of an update from
	 * an old version), stored region, REST client. Apps fill their app info before calling this.
	 */
	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();

		getPrefUtility();

		getAppVersionCodes();
		if (isUpdate() && isDataTransferUpdate()) {
			Log.i(LOG_TAG, "transfer data of version " + prevVersionCode);
			onDataTransferUpdate();
		}
		storeVersionCode();
		// creates the install date on the first start
		getInstallDate();

		loadRegion();

		ixroLorRest = new IxroLorRest(getRootUrl());
		if (region != null) {
			ixroLorRest.setModules(region.getModules());
		}
	}

	/*
	 * ********************************************************************
	 * app info
	 * ********************************************************************
	 */

	protected void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	/**
	 * The app name of the app info, or the label of the application.
	 */
	public String getAppName() {
		if (appInfo != null && !TextUtils.isEmpty(appInfo.name)) {
			return appInfo.name;
		}
		return getApplicationInfo().loadLabel(getPackageManager()).toString();
	}

	/**
	 * The version name of the app info, or the one of the installed package.
	 */
	public String getAppVersion() {
		if (appInfo != null && !TextUtils.isEmpty(appInfo.version)) {
			return appInfo.version;
		}
		PackageInfo packageInfo = getPackageInfo();
		return packageInfo != null ? packageInfo.versionName : "";
	}

	/**
	 * Release builds are told by the build settings of the app info; without them the app counts
	 * as debug build.
	 */
	public boolean isReleaseVersion() {
		return appInfo != null && appInfo.getBuildSettings() != null
				&& appInfo.getBuildSettings().getIsReleaseVersion();
	}

	public CLIENT_TYPE getClientType() {
		if (appInfo != null && appInfo.getBuildSettings() != null
				&& appInfo.getBuildSettings().getClientType() != null) {
			return appInfo.getBuildSettings().getClientType();
		}
		return CLIENT_TYPE.Android;
	}

	/**
	 * User agent sent with every request, e.g. "LeipzigMobil/1.5.3 (Android 14; Google Pixel 7)".
	 */
	public String getUserAgent() {
		String name = appInfo != null && !TextUtils.isEmpty(appInfo.internalName) ? appInfo.internalName
				: getAppName();
		String version = appInfo != null && !TextUtils.isEmpty(appInfo.internalVersion)
				? appInfo.internalVersion : getAppVersion();
		return name + "/" + version + " (" + getClientType().name() + " " + Build.VERSION.RELEASE + "; "
				+ Build.MANUFACTURER + " " + Build.MODEL + ")";
	}

	/**
	 * The id of this installation, sent to the server with every request. It is created on first
	 * use and kept in the important preferences (mirrored to a file).
	 */
	public String getClientID() {
		BasePreferencesUtility prefs = getPrefUtility();
		String clientId = prefs.getStringFromPreferences(BasePreferencesUtility.SHARED_PREF_IXROLOR_CLIENT_ID, null);
		if (TextUtils.isEmpty(clientId)) {
			clientId = UUID.randomUUID().toString();
			prefs.writeStringToPreferences(BasePreferencesUtility.SHARED_PREF_IXROLOR_CLIENT_ID, clientId);
		}
		return clientId;
	}

	/**
	 * Epoch milliseconds of the first installation. Stored on the first start; when nothing (or
	 * nothing readable) is stored, the install time of the package is taken.
	 */
	public long getInstallDate() {
		BasePreferencesUtility prefs = getPrefUtility();
		String stored = prefs.getStringFromPreferences(BasePreferencesUtility.SHARED_PREF_INSTALL_DATE, null);
		if (!TextUtils.isEmpty(stored)) {
			try {
				return Long.parseLong(stored.trim());
			} catch (NumberFormatException e) {
				Log.w(LOG_TAG, "invalid install date " + stored);
			}
		}
		PackageInfo packageInfo = getPackageInfo();
		long installDate = packageInfo != null && packageInfo.firstInstallTime > 0 ? packageInfo.firstInstallTime
				: System.currentTimeMillis();
		prefs.writeStringToPreferences(BasePreferencesUtility.SHARED_PREF_INSTALL_DATE, String.valueOf(installDate));
		return installDate;
	}

	/**
	 * Drawable of the splash screen, or -1 for none.
	 */
	public abstract int getSplashImage();

	/*
	 * ********************************************************************
	 * version codes / update detection
	 * ********************************************************************
	 */

	/**
	 * Reads the version code of the installed package and the one stored by the previous start.
	 * Old versions kept the latter in the file "version_code.dat". Nothing is written here (see
	 * storeVersionCode), so a data transfer still sees the old values.
	 */
	@SuppressWarnings("deprecation")
	protected void getAppVersionCodes() {
		PackageInfo packageInfo = getPackageInfo();
		versionCode = packageInfo != null ? packageInfo.versionCode : NO_VERSION_CODE;

		String stored = getPrefUtility().getStringFromPreferences(BasePreferencesUtility.SHARED_PREF_VERSION_CODE, null);
		if (TextUtils.isEmpty(stored)) {
			try {
				stored = new InternalFile(this).readFile(BasePreferencesUtility.FILE_VERSION_CODE);
			} catch (IOException e) {
				Log.e(LOG_TAG, "Failed to read the old version code", e);
			}
		}
		prevVersionCode = NO_VERSION_CODE;
		if (!TextUtils.isEmpty(stored)) {
			try {
				prevVersionCode = Integer.parseInt(stored.trim());
			} catch (NumberFormatException e) {
				Log.w(LOG_TAG, "invalid stored version code " + stored);
			}
		}
		Log.v(LOG_TAG, "version code " + versionCode + ", previous " + prevVersionCode);
	}

	private void storeVersionCode() {
		if (versionCode != NO_VERSION_CODE && versionCode != prevVersionCode) {
			BasePreferencesUtility prefs = getPrefUtility();
			prefs.writeStringToPreferences(BasePreferencesUtility.SHARED_PREF_VERSION_CODE, String.valueOf(versionCode));
			if (isUpdate()) {
				prefs.writeStringToPreferences(BasePreferencesUtility.SHARED_PREF_UPDATE_DATE,
						String.valueOf(System.currentTimeMillis()));
			}
		}
	}

	/**
	 * Version code of the installed app.
	 */
	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * Version code of the app that ran before this start, or NO_VERSION_CODE on a fresh install.
	 */
	protected int getPrevVersionCode() {
		return prevVersionCode;
	}

	/**
	 * True when this start follows an update of an installed app.
	 */
	public boolean isUpdate() {
		return prevVersionCode != NO_VERSION_CODE && versionCode != NO_VERSION_CODE && prevVersionCode < versionCode;
	}

	/**
	 * Whether the update comes from a version that stored its data differently; then
	 * onDataTransferUpdate moves the data. Only asked when isUpdate() is true.
	 */
	protected boolean isDataTransferUpdate() {
		return false;
	}

	/**
	 * Moves the data of an old version to the current storage. Apps whose old versions stored
	 * data differently override this.
	 */
	protected void onDataTransferUpdate() {
		Log.v(LOG_TAG, "no data to transfer");
	}

	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "Failed to read the package info", e);
			return null;
		}
	}

	/*
	 * ********************************************************************
	 * preferences, REST, event bus, user profile
	 * ********************************************************************
	 */

	/**
	 * Creates the preferences utility of the app.
	 */
	protected abstract BasePreferencesUtility createPrefUtility();

	public BasePreferencesUtility getPrefUtility() {
		if (prefUtility == null) {
			prefUtility = createPrefUtility();
		}
		return prefUtility;
	}

	public IxroLorRest rest() {
		return ixroLorRest;
	}

	/**
	 * Root of the REST API (without trailing slash).
	 */
	public abstract URL getRootUrl();

	/**
	 * Switches the REST API to another root; returns false if that failed.
	 */
	public abstract boolean setRootUrl(URL url);

	/**
	 * Root URLs the REST API may be switched to (developer infos).
	 */
	public abstract ArrayList<String> getAvailableURLs();

	/**
	 * Bus of app wide events (e.g. a received activation SMS).
	 */
	public synchronized EventBus getEventBus() {
		if (eventBus == null) {
			eventBus = new EventBus(LOG_TAG);
		}
		return eventBus;
	}

	/**
	 * The profile of the user; read from the preferences on first use.
	 */
	public synchronized UserProfile getUserProfile() {
		if (userProfile == null) {
			userProfile = UserProfile.loadFromPreferences(getPrefUtility());
		}
		return userProfile;
	}

	public synchronized void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}

	/**
	 * Payment providers loaded from the server; null until they have been loaded.
	 */
	public SupportedProviders getSupportedProviderList() {
		return supportedProviders;
	}

	public void setSupportedProviderList(SupportedProviders supportedProviders) {
		this.supportedProviders = supportedProviders;
	}

	public synchronized CampaignManager getCampaignManager() {
		if (campaignManager == null) {
			campaignManager = new CampaignManager(this);
		}
		return campaignManager;
	}

	/**
	 * Called when the user leaves the app through its last activity. The state held in memory is
	 * dropped; what is needed again is reloaded from storage (or the server) on the next use, so a
	 * following start sees the stored state, e.g. after the server was switched.
	 */
	public void onLastActivityFinished() {
		Log.v(LOG_TAG, "onLastActivityFinished");
		synchronized (this) {
			userProfile = null;
		}
		supportedProviders = null;
		loadRegion();
		if (ixroLorRest != null) {
			ixroLorRest.setModules(region != null ? region.getModules() : null);
		}
	}

	/*
	 * ********************************************************************
	 * region and sub-region
	 * ********************************************************************
	 */

	/**
	 * The chosen region, or null while none has been chosen.
	 */
	public Region getRegion() {
		return region;
	}

	/**
	 * Makes the given region the app's region and stores it. Choosing another region than before
	 * drops the stored sub-region, which belongs to the old one.
	 *
	 * @return false if the region could not be stored (nothing is changed then)
	 */
	public boolean setRegion(Region newRegion) {
		if (newRegion == null) {
			return false;
		}
		String json = newRegion.getJsonDescription();
		if (TextUtils.isEmpty(json) || !getPrefUtility().writeRegionString(json)) {
			Log.e(LOG_TAG, "Failed to store the region " + newRegion.getShortName());
			return false;
		}
		boolean changed = region == null || !TextUtils.equals(region.getShortName(), newRegion.getShortName());

		BasePreferencesUtility prefs = getPrefUtility();
		prefs.writeStringToPreferences(BasePreferencesUtility.PREF_REGION_ID, String.valueOf(newRegion.getId()));
		prefs.writeStringToPreferences(BasePrefKeys.region, newRegion.getShortName());

		region = newRegion;
		setDefaultRegionColors();
		if (ixroLorRest != null) {
			ixroLorRest.setModules(region.getModules());
		}

		if (changed) {
			setSubRegion(null);
		}
		return true;
	}

	/**
	 * Reads the stored region; region stays null if none is stored or it cannot be read.
	 */
	private void loadRegion() {
		Region storedRegion = null;
		String json = getPrefUtility().getRegionString();
		if (!TextUtils.isEmpty(json)) {
			try {
				storedRegion = RegionJSONParser.getRegion(new JSONObject(json));
			} catch (JSONException e) {
				Log.e(LOG_TAG, "Failed to read the stored region", e);
			}
		}
		region = storedRegion;
		if (region != null) {
			setDefaultRegionColors();
		}
	}

	/**
	 * Adds the colours the app needs to the region where the region brings none. Called whenever
	 * a region is set or loaded; overriding apps call super.
	 */
	protected void setDefaultRegionColors() {
		// the base library reads only colours that have a fallback of their own
	}

	/**
	 * Forgets the region (and sub-region), as if the app had never been set up. The next start
	 * of the splash screen leads to the region setup.
	 */
	public void debugDeleteRegion() {
		BasePreferencesUtility prefs = getPrefUtility();
		prefs.writeRegionString("");
		prefs.removeFromPreferences(BasePrefKeys.region);
		prefs.removeFromPreferences(BasePreferencesUtility.PREF_REGION_ID);
		setSubRegion(null);
		region = null;
		if (ixroLorRest != null) {
			ixroLorRest.setModules(null);
		}
	}

	/**
	 * The chosen sub-region; never null. Without a chosen one an empty SubRegion is returned.
	 */
	public SubRegion getSubRegion() {
		BasePreferencesUtility prefs = getPrefUtility();
		SubRegion subRegion = null;
		try {
			subRegion = prefs.getObjectFromPreferences(prefs.getPrefName(PREF_SUBREGION_OBJECT), PREF_SUBREGION_OBJECT,
					SubRegion.class);
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Failed to read the stored sub-region", e);
		}
		if (subRegion == null) {
			subRegion = new SubRegion();
			// values stored without the object (older versions)
			String id = prefs.getStringFromPreferences(BasePrefKeys.subRegion, null);
			if (!TextUtils.isEmpty(id)) {
				try {
					subRegion.setId(Integer.parseInt(id.trim()));
					subRegion.setName(prefs.getStringFromPreferences(BasePreferencesUtility.SHARED_PREF_SUBREGION_NAME, null));
				} catch (NumberFormatException e) {
					Log.w(LOG_TAG, "invalid sub-region id " + id);
				}
			}
		}
		return subRegion;
	}

	/**
	 * Stores the sub-region (null removes it). The object, its id (BasePrefKeys.subRegion) and
	 * its name (SHARED_PREF_SUBREGION_NAME) are committed together, so listeners of these keys
	 * read the new sub-region.
	 *
	 * @return true if it was stored
	 */
	public boolean setSubRegion(SubRegion subRegion) {
		BasePreferencesUtility prefs = getPrefUtility();
		SharedPreferences sharedPreferences = getSharedPreferences(prefs.getPrefName(BasePrefKeys.subRegion),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (subRegion == null) {
			editor.remove(PREF_SUBREGION_OBJECT);
			editor.remove(BasePrefKeys.subRegion);
			editor.remove(BasePreferencesUtility.SHARED_PREF_SUBREGION_NAME);
		} else {
			editor.putString(PREF_SUBREGION_OBJECT, new Gson().toJson(subRegion));
			editor.putString(BasePrefKeys.subRegion, String.valueOf(subRegion.getId()));
			editor.putString(BasePreferencesUtility.SHARED_PREF_SUBREGION_NAME, subRegion.getName());
		}
		return editor.commit();
	}

	/*
	 * ********************************************************************
	 * class map (IClassMapper)
	 * ********************************************************************
	 */

	/**
	 * The map from a requested (base) class to the class the app uses instead.
	 */
	protected Map<Class<?>, Class<?>> getClassMap() {
		return classMap;
	}

	/**
	 * Follows the class map from the requested class; a class without entry is used as it is.
	 */
	@Override
	public Class<?> getClassFor(Class<?> clazz) {
		Class<?> result = clazz;
		// a mapped class may itself be mapped; the count guards against cycles
		for (int i = 0; i <= classMap.size(); i++) {
			Class<?> mapped = classMap.get(result);
			if (mapped == null || mapped.equals(result)) {
				break;
			}
			result = mapped;
		}
		return result;
	}

	/**
	 * All classes linked with the given one by the class map: the class it is replaced by and
	 * the classes it replaces. Empty if there are none.
	 */
	@Override
	public Set<Class<?>> getMappedClassesFor(Class<?> clazz) {
		Set<Class<?>> result = new LinkedHashSet<Class<?>>();
		Class<?> replacement = getClassFor(clazz);
		if (!replacement.equals(clazz)) {
			result.add(replacement);
		}
		for (Class<?> key : classMap.keySet()) {
			if (!key.equals(clazz) && getClassFor(key).equals(clazz)) {
				result.add(key);
			}
		}
		return result;
	}

	/**
	 * Identifier under which a start fragment is stored: the name of the class the app lists,
	 * i.e. the base class when an app's subclass is given.
	 */
	public String getStartFragmentIdentifier(String fragmentClassName) {
		return getRequestedClassName(fragmentClassName);
	}

	/**
	 * Class name of a stored start fragment identifier. Identifiers stored as class names of an
	 * app's subclass are turned into the name of the listed base class as well.
	 */
	public String getStartFragmentClassName(String identifier) {
		return getRequestedClassName(identifier);
	}

	private String getRequestedClassName(String className) {
		if (className == null) {
			return null;
		}
		for (Map.Entry<Class<?>, Class<?>> entry : classMap.entrySet()) {
			if (entry.getValue().getName().equals(className)) {
				return entry.getKey().getName();
			}
		}
		return className;
	}
}
