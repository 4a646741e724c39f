package de.ixrolor.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.CampaignBaseActivity;
import de.ixrolor.baselib.util.BasePrefKeys;
import de.ixrolor.baselib.util.BasePreferencesUtility;
import de.ixrolor.logic.objects.IxroLorBuildSettings;
import de.ixrolor.ui.CampaignActivity;
import de.ixrolor.ui.SetRegionActivity;
import de.ixrolor.ui.SetupRegionActivity;
import de.ixrolor.ui.SplashScreen;
import de.ixrolor.util.IxroLorPreferencesUtility;
import de.tormetra.tafdroid.Log;

/**
 * Application base of the IxroLor apps. Adds to BaseApp:
 * <ul>
 * <li>the IxroLor preference files (IxroLorPreferencesUtility) and the transfer of the data of
 * old versions,</li>
 * <li>the client statistics,</li>
 * <li>the campaign notifications: refreshed whenever the stored sub-region changes, opened in
 * CampaignActivity,</li>
 * <li>the check made when the app comes to the foreground (see activityWentOnResume).</li>
 * </ul>
 */
public abstract class IxroLorBaseApp extends BaseApp {

	private static final String LOG_TAG = "IxroLorBaseApp";

	/**
	 * App info of an IxroLor app; adds the IxroLor build flags.
	 */
	public static class IxroLorAppInfo extends AppInfo {

		public IxroLorAppInfo(IxroLorBuildSettings buildSettings) {
			super(buildSettings);
		}

		@Override
		public IxroLorBuildSettings getBuildSettings() {
			return (IxroLorBuildSettings) super.getBuildSettings();
		}
	}

	private ClientStats clientStats;

	/**
	 * Kept here: SharedPreferences hold their listeners only weakly.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

	/**
	 * Number of started activities; 0 while the app is in the background.
	 */
	private int startedActivities = 0;

	/**
	 * Set when the first activity starts after the app was in the background (or not running),
	 * cleared by the next activityWentOnResume that counts.
	 */
	private boolean cameToForeground = true;

	public static IxroLorBaseApp getInstance() {
		return (IxroLorBaseApp) BaseApp.getInstance();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		clientStats = new ClientStats(this);

		// campaign notifications open the IxroLor campaign screen
		getClassMap().put(CampaignBaseActivity.class, CampaignActivity.class);
		if (appInfo != null) {
			getCampaignManager().setNotificationIcon(appInfo.icon);
		}

		// a changed sub-region is counted and refreshes the campaigns
		preferenceChangeListener = new OnSharedPreferenceChangeListener(this);
		getSharedPreferences(getPrefUtility().getPrefName(BasePrefKeys.subRegion), Context.MODE_PRIVATE)
				.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

		registerActivityLifecycleCallbacks(new ForegroundTracker());
	}

	@Override
	protected BasePreferencesUtility createPrefUtility() {
		return new IxroLorPreferencesUtility(this);
	}

	public IxroLorPreferencesUtility getIxroLorPrefUtility() {
		return (IxroLorPreferencesUtility) getPrefUtility();
	}

	/**
	 * Old versions kept their data in single files and the statistics and important values in
	 * the main preferences. They are moved to the current places here.
	 */
	@Override
	protected void onDataTransferUpdate() {
		IxroLorPreferencesUtility prefs = getIxroLorPrefUtility();
		prefs.writeFileDataToSharedPreferences();
		prefs.trimPreferences();
		prefs.writeStatisticsToSeperatePrefs();
		prefs.writeImportantToSeperatePrefs();
		prefs.writePrefsToFiles();
	}

	public ClientStats getClientStatistics() {
		if (clientStats == null) {
			clientStats = new ClientStats(this);
		}
		return clientStats;
	}

	/**
	 * Whether the developer infos are offered (build flag of the app).
	 */
	public boolean isDeveloperInfosAvailable() {
		return appInfo instanceof IxroLorAppInfo && ((IxroLorAppInfo) appInfo).getBuildSettings() != null
				&& ((IxroLorAppInfo) appInfo).getBuildSettings().getDeveloperInfosAvailable();
	}

	/**
	 * The favourite and history symbols are tinted with these colours, so a region must have
	 * them.
	 */
	@Override
	protected void setDefaultRegionColors() {
		region.setDefaultRegionColor(CustomColors.FAVORITE_COLOR_ACTIVE, "ICON",
				getResources().getColor(de.ixrolor.uilib.R.color.ixrolor_green));
		region.setDefaultRegionColor(CustomColors.FAVORITE_COLOR_INACTIVE, "ICON",
				getResources().getColor(de.ixrolor.uilib.R.color.middle_grey));
		super.setDefaultRegionColors();
	}

	/**
	 * To be called by every activity in onResume.
	 *
	 * @param activity           the resumed activity
	 * @param checkOnForeground  whether the app is to be checked when it just came to the
	 *                           foreground with this activity: without a region the app is
	 *                           restarted from the splash screen, which leads to the region setup.
	 *                           Screens opened from a widget or an alarm pass false.
	 * @param countAsForeground  false for screens shown over the app (e.g. a campaign opened from
	 *                           its notification); their resume neither makes the check nor
	 *                           uses it up
	 */
	public void activityWentOnResume(Activity activity, boolean checkOnForeground, boolean countAsForeground) {
		if (!countAsForeground) {
			return;
		}
		boolean foreground = cameToForeground;
		cameToForeground = false;
		if (foreground && checkOnForeground) {
			checkOnForeground(activity);
		}
	}

	private void checkOnForeground(Activity activity) {
		Log.v(LOG_TAG, "app came to the foreground with " + activity);
		if (getRegion() == null && !isRegionSetup(activity)) {
			Log.i(LOG_TAG, "no region, restart from the splash screen");
			Intent intent = new Intent(activity, getClassFor(SplashScreen.class));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	private boolean isRegionSetup(Activity activity) {
		return activity instanceof SetRegionActivity
				|| activity.getClass().equals(getClassFor(SetupRegionActivity.class))
				|| activity.getClass().equals(getClassFor(SetRegionActivity.class));
	}

	@Override
	public void onLastActivityFinished() {
		super.onLastActivityFinished();
		cameToForeground = true;
	}

	/**
	 * Counts the started activities to tell when the app comes to the foreground.
	 */
	private class ForegroundTracker implements ActivityLifecycleCallbacks {

		@Override
		public void onActivityStarted(Activity activity) {
			if (startedActivities == 0) {
				cameToForeground = true;
			}
			startedActivities++;
		}

		@Override
		public void onActivityStopped(Activity activity) {
			if (startedActivities > 0) {
				startedActivities--;
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
