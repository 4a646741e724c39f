/*
 * Sets up the LeipzigMobil app on top of the IxroLor base application. onCreate fills the app info
 * from AppBuildSettings, sets tracking and logging, and runs the base setup. It then registers the
 * LM subclasses in the class map and builds the REST client and the info-module configuration from
 * the root URL. The root URL is read from preferences and defaults to the release URL. setRootUrl
 * stores a new URL, rebuilds the same client and configuration, and records the URL in the list of
 * available URLs. Version codes from the previous install decide update cleanup: favourites are
 * deleted below 2, the stored URL list is dropped below 40, and 28 or lower counts as a data
 * transfer update.
 */
package de.ixrolor.leipzigmobil.app.logic;

import android.content.pm.PackageManager;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;

import de.ixrolor.baselib.server.IxroLorRest;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;
import de.ixrolor.leipzigmobil.ui.LMConnectionDetailActivity;
import de.ixrolor.leipzigmobil.ui.LMFAQActivity;
import de.ixrolor.leipzigmobil.ui.LMLoginActivity;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.LMSearchMapActivity;
import de.ixrolor.leipzigmobil.ui.LMSetupRegionActivity;
import de.ixrolor.leipzigmobil.ui.LMStationMonitorSelect;
import de.ixrolor.leipzigmobil.ui.LMWhatsNewActivity;
import de.ixrolor.leipzigmobil.ui.MultiModalConnectionList;
import de.ixrolor.leipzigmobil.ui.base.LMDrawerListItems;
import de.ixrolor.leipzigmobil.ui.fragment.LMConnectionFragment;
import de.ixrolor.leipzigmobil.ui.fragment.LMMyProfileLoginFragment;
import de.ixrolor.leipzigmobil.ui.fragment.LMMyTicketsFragment;
import de.ixrolor.leipzigmobil.ui.fragment.LMSearchMapFragment;
import de.ixrolor.leipzigmobil.ui.fragment.LMStationMonitorFragment;
import de.ixrolor.leipzigmobil.ui.payment.LMMyTicketsActivity;
import de.ixrolor.leipzigmobil.ui.payment.LM_BuyActivity;
import de.ixrolor.leipzigmobil.ui.payment.LM_LoginForPurchaseActivity;
import de.ixrolor.leipzigmobil.ui.profile.LM_MyProfileFragment;
import de.ixrolor.leipzigmobil.ui.profile.LM_MyProfileHandler;
import de.ixrolor.logic.DrawerListItems;
import de.ixrolor.logic.IxroLorBaseApp;
import de.ixrolor.logic.objects.IxroLorBuildSettings;
import de.ixrolor.payment.ui.BuyActivity;
import de.ixrolor.payment.ui.MyTicketsActivity;
import de.ixrolor.payment.ui.MyTicketsFragment;
import de.ixrolor.payment.ui.registration.LoginActivity;
import de.ixrolor.payment.ui.registration.LoginForPurchaseActivity;
import de.ixrolor.payment.ui.registration.MyProfileFragment;
import de.ixrolor.payment.ui.registration.MyProfileHandler;
import de.ixrolor.payment.ui.registration.MyProfileLoginFragment;
import de.ixrolor.ui.FAQActivity;
import de.ixrolor.ui.SetupRegionActivity;
import de.ixrolor.ui.WhatsNewActivity;
import de.ixrolor.ui.connection.ConnectionDetail;
import de.ixrolor.ui.connection.ConnectionList;
import de.ixrolor.ui.departure.SearchMapActivity;
import de.ixrolor.ui.departure.StationMonitorSelect;
import de.ixrolor.ui.fragments.ConnectionFragment;
import de.ixrolor.ui.fragments.SearchMapFragment;
import de.ixrolor.ui.fragments.StationMonitorFragment;
import de.ixrolor.ui.main.MainNavigationActivity;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.LogUtil;
import de.quavotor.android.appcore.AppCoreModule;
import de.quavotor.android.appcore.api.configuration.IAppConfiguration;
import de.quavotor.android.lm.piwik.PiwikTracker;
import de.quavotor.android.lm.piwik.TrackerInstance;
import de.quavotor.android.service.info.InfoModule;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Base application class.<br/>
 * An object of this class provides base functionality while the app runs.
 */
public class LeipzigMobilApp extends IxroLorBaseApp {
	/**
	 * Base REST URLs (doNOT end with slash!).
	 */
	public static final String APP_ROOT_URL_RELEASE = "https://transit-release.example";
	public static final String APP_ROOT_URL_TEST_1 = "https://transit-test.example";
	public static final String APP_ROOT_URL_TEST_2 = "https://transit-test.example";
	
	/**
	 * Preference keys
	 */
	private static final String PREF_STRING_URL = "rootURL";
	/**
	 * Key of the stored string array of selectable root URLs, read from the main preference file;
	 * when that array is empty the urls list below is used instead.
	 */
	private static final String PREF_STRING_URLS = "availableURLs";
	
	/**
	 * The list of urls the default configuration was made for.
	 */
	private static final ArrayList<String> urls =
			new ArrayList<String>(Arrays.asList(new String[] {APP_ROOT_URL_TEST_1, APP_ROOT_URL_TEST_2}));

	/**
	 * The URL stored by setRootUrl, else APP_ROOT_URL_RELEASE; a stored URL that does not parse
	 * falls back to the release URL, and null is returned only if that constant is invalid too.
	 */
	@Override
	public URL getRootUrl() {
		URL localUrl;
		try {
			// A missing preference yields the release URL, so a fresh install talks to the release
			// server until setRootUrl stores something else.
			localUrl = new URL(getPrefUtility().getStringFromPreferences(PREF_STRING_URL, APP_ROOT_URL_RELEASE));
		} catch (MalformedURLException e) {
			Log.e("BaseApp", "Failed to parse rootUrl", e);
			try {
				localUrl = getDefaultUrl();
			} catch (MalformedURLException e1) {
				Log.e("BaseApp", "Invalid default URL", e);
				localUrl = null;
			}
		}
		return localUrl;
	}

	/**
	 * Parses APP_ROOT_URL_RELEASE on each call; it throws only if that constant itself is
	 * malformed.
	 */
	public URL getDefaultUrl() throws MalformedURLException {
		return new URL(APP_ROOT_URL_RELEASE);		
	}

	/**
	 * Creates the app info from the build settings and fills name, version, internal ids and icon
	 * from resources. When the package manager cannot find this package, the version falls back to
	 * the internal version name, so version is never left unset.
	 */
	protected void initAppInfo(IxroLorBuildSettings buildSettings) {
		setAppInfo(new IxroLorAppInfo(buildSettings));
		appInfo.name = getString(R.string.app_name);
		try {
			appInfo.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			appInfo.version = getString(R.string.internal_version_name);
		}
		appInfo.internalName = getString(R.string.internal_app_name);
		appInfo.internalVersion = getString(R.string.internal_version_name);
		appInfo.id = getString(R.string.app_id);
		appInfo.icon = R.drawable.icon_ixrolor_small;
	}

	@Override
	protected void getAppVersionCodes() {
		super.getAppVersionCodes();
		if (isUpdate()) {
			int prevVersionCode = getPrevVersionCode();
			// delete all favs if updating from version < 2
			if (prevVersionCode < 2) {
				new Delete().from(HomeScreenFavorite.class).executeSingle();
			}
		}
	}

	@Override
	public int getSplashImage() {
		return -1; // use no splash screen
	}

	@Override
	public void onCreate() {
		// App info is filled before super.onCreate, and the class map is filled after it, so both
		// exist when the code below uses them.
		initAppInfo(new AppBuildSettings());

		TrackerInstance.setTracker(PiwikTracker.getInstance()); 

		// Logging is on exactly when isReleaseVersion reports false.
		LogUtil.setEnabled(!isReleaseVersion());

		super.onCreate();

		setLMClassesInClassMap();
		
		// Only updates qualify. For example, a previous version code of 39 removes the stored URL
		// list, while 40 keeps it.
		if (isUpdate() && getPrevVersionCode() < 40) {
			// invalidate the stored list of urls when updating from an older version
			getPrefUtility().removeFromPreferences(PREF_STRING_URLS);
		}

		// The REST client is built from the current root URL. Region modules are handed over only
		// when the base setup produced a region.
		ixroLorRest = new LeipzigMobilRest(getRootUrl());
		if (region != null) {
			ixroLorRest.setModules(region.getModules());
		}

		// The info module (imprint, privacy, terms) sends its requests with the app's root URL
		// (Retrofit wants it with a trailing '/'), user agent and client id.
		InfoModule.getInstance().startUp();
		IAppConfiguration configuration = AppCoreModule.getInstance().get(IAppConfiguration.class);
		// The configuration needs the root URL with a trailing slash, while the app's constants
		// have none, so one is appended here and again in setRootUrl.
		configuration.setRootUrl(getRootUrl() + "/");
		configuration.setUserAgent(getUserAgent());
		configuration.setClientId(getClientID());
		
		// Runs on every start: saving of transport filters is switched on and the older per-screen
		// filter keys are removed.
		getPrefUtility().writeBooleanToPreferences("save_transport_filter", true);
		getPrefUtility().removeFromPreferences("connection_pt_filter");
		getPrefUtility().removeFromPreferences("connection_iv_filter");
		getPrefUtility().removeFromPreferences("station_pt_filter");
		
		// Initial zoom/map position
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("scrollX", 8964863);
		map.put("scrollY", 5590650);
		map.put("zoomLevel", 16);
		getPrefUtility().writeMapToPreferences("de.tormetra.prefs.map", map);
		
		ActiveAndroid.initialize(this);
	}
	
	/**
	 * Treats updates from version 28 or older as data transfer updates.
	 */
	@Override
	protected boolean isDataTransferUpdate() {
		// For example, previous version 28 gives true and 29 gives false.
		int prevVersionCode = getPrevVersionCode();
		return (prevVersionCode <= 28);
	}

	/**
	 * Maps each base-library class to its LM subclass in the map returned by getClassMap. A put
	 * replaces any earlier mapping for the same key.
	 */
	private void setLMClassesInClassMap() {
		Map<Class<?>, Class<?>> map = getClassMap();
		map.put(SetupRegionActivity.class, LMSetupRegionActivity.class);
		map.put(LoginActivity.class, LMLoginActivity.class);
		map.put(LoginForPurchaseActivity.class, LM_LoginForPurchaseActivity.class);
		map.put(MyProfileLoginFragment.class, LMMyProfileLoginFragment.class);
		map.put(DrawerListItems.class, LMDrawerListItems.class);
		map.put(MainNavigationActivity.class, LMMainNavigationActivity.class);
		map.put(SearchMapFragment.class, LMSearchMapFragment.class);
		map.put(ConnectionFragment.class, LMConnectionFragment.class);
		map.put(ConnectionDetail.class, LMConnectionDetailActivity.class);
		map.put(ConnectionList.class, MultiModalConnectionList.class);
		map.put(StationMonitorFragment.class, LMStationMonitorFragment.class);
		map.put(StationMonitorSelect.class, LMStationMonitorSelect.class);
		map.put(FAQActivity.class, LMFAQActivity.class);
		map.put(WhatsNewActivity.class, LMWhatsNewActivity.class);
		map.put(SearchMapActivity.class, LMSearchMapActivity.class);
		map.put(MyProfileFragment.class, LM_MyProfileFragment.class);
		map.put(MyProfileHandler.class, LM_MyProfileHandler.class);
		map.put(MyTicketsActivity.class, LMMyTicketsActivity.class);
		map.put(MyTicketsFragment.class, LMMyTicketsFragment.class);
		map.put(BuyActivity.class, LM_BuyActivity.class);
	}

	@Override
	public ArrayList<String> getAvailableURLs() {
		ArrayList<String> localUrls = getPrefUtility().
				getStringArrayFromPreferences(getPrefUtility().getMainPrefName(), PREF_STRING_URLS);
		if(localUrls.isEmpty()) {
			localUrls = urls;
		}
		return localUrls;
	}

	@Override
	public boolean setRootUrl(URL url) {
		try {
			getPrefUtility().writeStringToPreferences(PREF_STRING_URL, url.toString());
			// Rebuilt through getRootUrl rather than from url directly, so the stored string
			// passes the same parse and fallback as at startup.
			ixroLorRest = new LeipzigMobilRest(getRootUrl());
			AppCoreModule.getInstance().get(IAppConfiguration.class).setRootUrl(getRootUrl() + "/");
			
			ArrayList<String> localURLS = getAvailableURLs();
			if(!localURLS.contains(url.toString())) {
				localURLS.add(url.toString());
				getPrefUtility().writeStringArrayToPreferences(getPrefUtility().getMainPrefName(), PREF_STRING_URLS, localURLS);
			}
			
			return true;
			
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * The stored startscreen_indicator colour is removed first so the transparent default can be
	 * set. LM defaults are registered before super adds the IxroLor ones.
	 */
	@Override
	protected void setDefaultRegionColors() {
		region.getRegionColors().remove("startscreen_indicator");
		region.setDefaultRegionColor("startscreen_indicator", "ICON",
				getResources().getColor(android.R.color.transparent));

		region.setDefaultRegionColor("list_buy", "ICON",
				getResources().getColor(R.color.lm_marker));		
		
		// handle IxroLor defaults
		super.setDefaultRegionColors();
	}

    /**
	 * Sets the IxroLorRest used by the app.
	 * @param r IxroLorRest to use.
	 */
	public void setIxroLorRest(IxroLorRest r) {
		// The given client stays in use until the next setRootUrl or onCreate replaces it.
		ixroLorRest = r;
	}

}
