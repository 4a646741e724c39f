/*
 * Checks the settings screen, switching the sub-region and its effect on the service and ticket
 * screens, the what's-new pager after an update, and the campaign notifications with the answers
 * they post. Tests start the app through startApp, reach settings through the drawer and click
 * preferences by finding their rows in the PreferenceFragment's list. Campaign notifications are
 * looked up by id through the shadow NotificationManager and must follow the current sub-region;
 * answers are read back with plain HTTP GETs on the backend's answers path.
 */
package de.ixrolor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import de.ixrolor.baselib.logic.RemoveNotificationService;
import de.ixrolor.baselib.util.BasePrefKeys;
import de.ixrolor.baselib.util.BasePreferencesUtility;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.LMWhatsNewActivity;
import de.ixrolor.logic.HistoryDBHelper;
import de.ixrolor.logic.objects.shortcut.ShortCut;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.ui.departure.AlarmSettingsActivity;
import de.ixrolor.ui.fragments.SettingsFragment;
import de.ixrolor.leipzigmobil.ui.fragment.LMServiceFragment;
import de.ixrolor.payment.ui.ProductGroupsFragment;
import de.ixrolor.uilib.R;

public class SettingsAndCampaignsTest extends SettingsInfoTestBase {

	/**
	 * Static so that lambdas passed to waitUntil can use it without the test instance.
	 */
	private static NotificationManager notifications() {
		return (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Null while nothing is posted under this id, which is what waitUntil polls for.
	 */
	private static Notification notification(int id) {
		return shadowOf(notifications()).getNotification(id);
	}

	private Activity openSettings(LMMainNavigationActivity main) throws Exception {
		openDrawerEntry(main, SettingsFragment.class);
		return next(main);
	}

	/**
	 * Finds the row whose adapter item is the very same Preference object, compared by identity,
	 * and clicks it so the preference's own click handling runs; a key not found in the list fails
	 * the test with its name.
	 */
	private static void clickPreference(Activity settings, String key) {
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
		Preference preference = fragment.findPreference(key);
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	@Test
	public void settingsEntriesDoWhatTheirCodeSays() throws Exception {
		LMMainNavigationActivity main = startApp();
		// One history entry is stored first so the delete-history preference has something to
		// remove.
		new HistoryDBHelper(app).addEntryToHistory(new ShortCut("Karl-Liebknecht-Straße",
				new ConnectionPoint("Karl-Liebknecht-Straße", 51.32, 12.37), System.currentTimeMillis()));
		Activity settings = openSettings(main);
		assertTrue(settings instanceof IxroLorPreferenceActivity);
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
		// The sub-region preference shows the current sub-region as its summary.
		assertEquals("Leipzig", fragment.findPreference(BasePrefKeys.subRegion).getSummary());

		clickPreference(settings, BasePrefKeys.subRegion);
		assertEquals(SetSubRegionActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		clickPreference(settings, BasePrefKeys.alarmSettings);
		assertEquals(AlarmSettingsActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

		// The confirmation dialog alone deletes nothing; only its positive button, after the
		// looper idles, empties the history.
		clickPreference(settings, BasePrefKeys.deleteHistory);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, new HistoryDBHelper(app).getHistoryFromDB().size());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, new HistoryDBHelper(app).getHistoryFromDB().size());

		// The first click stores false (read with default true, so a missing value fails) and
		// shows a new dialog; the second click stores true (read with default false).
		clickPreference(settings, BasePrefKeys.crashlytics);
		assertFalse(app.getPrefUtility().getBooleanFromPreferences(BasePrefKeys.crashlytics, true));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != confirm && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		clickPreference(settings, BasePrefKeys.crashlytics);
		assertTrue(app.getPrefUtility().getBooleanFromPreferences(BasePrefKeys.crashlytics, false));
	}

	@Test
	public void pickingASubRegionStoresItAndRefreshesTheCampaigns() throws Exception {
		LMMainNavigationActivity main = startApp();
		// The campaign for the first sub-region must be posted before the switch, so its removal
		// afterwards can be checked.
		waitUntil(() -> notification(101) != null);
		Activity settings = openSettings(main);
		clickPreference(settings, BasePrefKeys.subRegion);
		Activity setSubRegion = next(settings);

		ListView list = waitForList(setSubRegion, R.id.region_menu_listview, 2);
		// The view the adapter builds for row 1 is clicked itself rather than the list item, so
		// the click reaches that row view's own listener.
		list.getAdapter().getView(1, null, list).performClick();

		// Row 1 is the sub-region with id 2; picking it finishes the screen.
		assertEquals(2, app.getSubRegion().getId());
		assertEquals("Halle (Saale)", app.getSubRegion().getName());
		assertTrue(setSubRegion.isFinishing());
		// The refresh after the switch posts 102 and cancels 101.
		waitUntil(() -> notification(102) != null);
		assertEquals(null, notification(101));
		assertEquals("Baustelle Halle Riebeckplatz", notification(102).extras.getString(Notification.EXTRA_TITLE));

	}

	@Test
	public void theServiceScreenShowsTheSubRegionPickedThere() throws Exception {
		LMMainNavigationActivity main = startApp();
		openDrawerEntry(main, LMServiceFragment.class);
		waitForList(main, R.id.listview, 2);
		// Picking through the screen's own menu reloads the list, which drops to one category for
		// the second sub-region.
		pickSubRegion(main, 1);
		ListView categories = waitForList(main, R.id.listview, 1);
		assertEquals("Halle (Saale)", ((TextView) main.findViewById(R.id.listview_header)).getText().toString());
		assertEquals("Verkehrsmeldungen Halle", rowText(categories, 0, R.id.list_item));
	}

	@Test
	public void theTicketShopShowsTheProductGroupsOfTheSubRegionPickedThere() throws Exception {
		LMMainNavigationActivity main = startApp();
		openDrawerEntry(main, ProductGroupsFragment.class);
		waitForList(main, R.id.lv_productgroups, 3);
		pickSubRegion(main, 1);
		ListView groups = waitForList(main, R.id.lv_productgroups, 1);
		assertEquals("Halle (Saale)", ((TextView) main.findViewById(R.id.tv_region_info)).getText().toString());
		assertEquals("Einzelfahrkarten Halle", rowText(groups, 0, R.id.list_item_title));

		// Picking row 0 again must bring back the three product groups and the first sub-region's
		// name.
		pickSubRegion(main, 0);
		waitForList(main, R.id.lv_productgroups, 3);
		assertEquals("Leipzig", ((TextView) main.findViewById(R.id.tv_region_info)).getText().toString());
	}

	@Test
	public void aFailedSubRegionLoadShowsTheErrorAndOffersARefresh() throws Exception {
		LMMainNavigationActivity main = startApp();
		Activity settings = openSettings(main);
		clickPreference(settings, BasePrefKeys.subRegion);
		Intent intent = nextStarted(settings);
		// The backend stops after the intent is taken but before the activity is built, so its
		// load fails.
		backend.stop();
		Activity setSubRegion = setup(Robolectric.buildActivity(SetSubRegionActivity.class, intent));

		TextView noEntries = (TextView) setSubRegion.findViewById(R.id.no_entries);
		waitUntil(() -> noEntries.getVisibility() == View.VISIBLE && noEntries.getText().length() > 0);
		assertEquals(setSubRegion.getString(R.string.id_3210), noEntries.getText().toString());
		assertTrue(optionsMenu(setSubRegion).findItem(R.id.menu_refresh).isVisible());
		// A failed load leaves the stored sub-region at id 1.
		assertEquals(1, app.getSubRegion().getId());
	}

	@Test
	public void whatsNewIsShownOnceAfterAnUpdateAndPagedToItsEnd() throws Exception {
		startApp();
		// A stored version code one below the current one makes the restarted app see an update.
		app.getPrefUtility().writeStringToPreferences(BasePreferencesUtility.SHARED_PREF_VERSION_CODE,
				String.valueOf(app.getVersionCode() - 1));
		app.onCreate(); // the updated app starts

		Activity splash = setup(Robolectric.buildActivity(SplashScreen.class));
		Intent intent = nextStarted(splash);
		assertEquals(LMWhatsNewActivity.class.getName(), intent.getComponent().getClassName());
		LMWhatsNewActivity whatsNew = setup(Robolectric.buildActivity(LMWhatsNewActivity.class, intent));
		ViewPager pager = (ViewPager) whatsNew.findViewById(R.id.whats_new_pager);
		// Six pages; the loop checks pages 1 to 5, where only the last (5) shows the finish title
		// and all others the skip title.
		assertEquals(6, pager.getAdapter().getCount());
		for (int page = 1; page < 6; page++) {
			// false turns off smooth scrolling so the page changes at once; idling lets the
			// options menu refresh.
			pager.setCurrentItem(page, false);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals("page " + page, page == 5 ? "Fertig" : "Überspringen",
					optionsMenu(whatsNew).findItem(R.id.menu_finish_whats_new).getTitle().toString());
		}
		tapMenuItem(whatsNew, R.id.menu_finish_whats_new);
		assertEquals(Activity.RESULT_OK, shadowOf(whatsNew).getResultCode());
		// The splash screen gets the OK result and then starts the main navigation.
		returnResult(splash, intent, Activity.RESULT_OK, null);
		assertEquals(LMMainNavigationActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

		// not again for the same version
		Activity again = setup(Robolectric.buildActivity(SplashScreen.class));
		assertEquals(LMMainNavigationActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void aCampaignNotificationOpensTheCampaignWhoseAnswerReachesTheBackend() throws Exception {
		startApp();
		waitUntil(() -> notification(101) != null);
		Notification notification = notification(101);
		assertEquals("Neu: Handyticket Leipzig", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Tickets jetzt direkt in der App kaufen", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(de.ixrolor.leipzigmobil.R.drawable.icon_ixrolor_small, notification.getSmallIcon().getResId());
		assertEquals(null, notification(103)); // only for installs up to 2015
		// Only one notification is posted at this point.
		assertEquals(1, shadowOf(notifications()).size());

		// dismissing it drops its id
		assertTrue(storedIds().contains("101"));
		// The delete intent is run through RemoveNotificationService directly, with flags 0 and
		// start id 1.
		Intent dismissed = shadowOf(notification.deleteIntent).getSavedIntent();
		Robolectric.buildService(RemoveNotificationService.class, dismissed).create().startCommand(0, 1);
		// The stored id list changes asynchronously, so the check polls.
		waitUntil(() -> !storedIds().contains("101"));

		// tapping it opens the campaign; its YES answer is posted and its url opened
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		Activity campaign = setup(Robolectric.buildActivity(CampaignActivity.class, tapped));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		LinearLayout buttons = (LinearLayout) dialog.findViewById(R.id.campaign_dialog_buttons);
		// Three buttons; child 0 is the YES answer.
		assertEquals(3, buttons.getChildCount());
		Button yes = (Button) buttons.getChildAt(0);
		assertEquals("Mehr erfahren", yes.getText().toString());
		yes.performClick();

		String answers = backend.rootUrl() + "/modules/campaign/pages/101/answers";
		// Answers are listed by a GET on the same path; the posted answer must carry sub-region 1.
		waitUntil(() -> httpGet(answers).contains("\"answerType\":\"YES\""));
		assertTrue(httpGet(answers).contains("\"subregion\":\"1\""));
		Intent browser = shadowOf(campaign).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("https://www.example.org/handyticket?stats="));
		// The placeholder must be replaced in the URL that is opened.
		assertFalse(browser.getDataString().contains("<clientStats>"));
		assertTrue(campaign.isFinishing());
	}

	@Test
	public void aLaterAnswerIsPostedWithoutOpeningTheUrl() throws Exception {
		startApp();
		waitUntil(() -> notification(101) != null);
		Intent tapped = shadowOf(notification(101).contentIntent).getSavedIntent();
		Activity campaign = setup(Robolectric.buildActivity(CampaignActivity.class, tapped));
		LinearLayout buttons = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.campaign_dialog_buttons);
		// Child 1 is the LATER answer.
		assertEquals("Später", ((Button) buttons.getChildAt(1)).getText().toString());
		buttons.getChildAt(1).performClick();

		String answers = backend.rootUrl() + "/modules/campaign/pages/101/answers";
		waitUntil(() -> httpGet(answers).contains("\"answerType\":\"LATER\""));
		// A LATER answer starts no activity but still finishes the campaign screen.
		assertEquals(null, shadowOf(campaign).getNextStartedActivity());
		assertTrue(campaign.isFinishing());
	}

	/**
	 * Ids of the shown notifications, kept as a string array stored under these two names.
	 */
	private java.util.List<String> storedIds() {
		return app.getPrefUtility().getStringArrayFromPreferences("notifications", "listOfIds");
	}
}
