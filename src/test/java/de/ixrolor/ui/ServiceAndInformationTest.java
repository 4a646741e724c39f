/*
 * Drives the service, contact, information and feedback screens end to end against the test
 * backend, one scenario per test, each starting from a fresh first start through startApp. Each
 * test opens a drawer entry, waits with waitForList or waitUntil for lists and texts that load
 * asynchronously, clicks rows and follows the activities they start, then checks texts that come
 * from the backend's data. WebView contents are read from Robolectric's shadow record of the last
 * loadDataWithBaseURL call, so they can be checked without rendering. Some tests stop the backend
 * or hold back AsyncTasks to reach cached or interrupted loads.
 */
package de.ixrolor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.ixrolor.leipzigmobil.ui.LMFAQActivity;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.fragment.LMContactFragment;
import de.ixrolor.leipzigmobil.ui.fragment.LMServiceFragment;
import de.ixrolor.ui.fragments.FeedbackFragment;
import de.ixrolor.ui.fragments.InfoListFragment;
import de.ixrolor.ui.news.NewsDetailScreen;
import de.ixrolor.ui.news.NewsListMenu;
import de.ixrolor.uilib.R;

public class ServiceAndInformationTest extends SettingsInfoTestBase {

	/** Opens the entry of the drawer's information list at this position (as listed: FAQ, region, terms, privacy, imprint, about). */
	private Activity openInfo(LMMainNavigationActivity main, int position) throws Exception {
		// The drawer entry is opened again on each call so that the information list is in front
		// before the row is clicked; the position is used both as list position and as item id.
		openDrawerEntry(main, InfoListFragment.class);
		ListView list = (ListView) main.findViewById(R.id.listview);
		list.performItemClick(null, position, position);
		// The activity the click started, typed by the caller's variable.
		return next(main);
	}

	/**
	 * Returns an empty string while the text view is not in the layout yet, so waitUntil
	 * predicates built on startsWith stay false instead of throwing a NullPointerException.
	 */
	private static String infoText(Activity activity) {
		TextView text = (TextView) activity.findViewById(R.id.fragment_info_text);
		return text == null ? "" : text.getText().toString();
	}

	@Test
	public void serviceListsTheNewsCategoriesOfTheSubRegionWhoseNewsOpen() throws Exception {
		LMMainNavigationActivity main = startApp();
		openDrawerEntry(main, LMServiceFragment.class);
		// Two categories are expected for the first sub-region, whose name the header must show.
		ListView categories = waitForList(main, R.id.listview, 2);
		assertEquals("Leipzig", ((TextView) main.findViewById(R.id.listview_header)).getText().toString());
		assertEquals("Verkehrsmeldungen", rowText(categories, 0, R.id.list_item));
		assertEquals("Neuigkeiten", rowText(categories, 1, R.id.list_item));

		// Row 0 is clicked only after row 1's text was checked, so both rows of the category list
		// are covered.
		categories.performItemClick(null, 0, 0);
		NewsListMenu news = next(main);
		ListView entries = waitForList(news, R.id.custom_listview, 2);
		assertEquals("Sperrung Augustusplatz", rowText(entries, 1, R.id.list_item));
		entries.performItemClick(null, 0, 0);
		NewsDetailScreen item = next(news);
		// The detail page loads its HTML asynchronously; until a load has happened
		// getLastLoadDataWithBaseURL returns null, and reading its data would throw.
		waitUntil(() -> shadowOf((WebView) item.findViewById(R.id.news_detail_text)).getLastLoadDataWithBaseURL() != null);
		assertEquals("Bauarbeiten Karl-Liebknecht-Straße",
				((TextView) item.findViewById(R.id.news_detail_headline)).getText().toString());
		String text = shadowOf((WebView) item.findViewById(R.id.news_detail_text)).getLastLoadDataWithBaseURL().data;
		// The HTML is passed as the failure message so a failed check shows what was loaded; the
		// bold tag and the link must both survive into the page.
		assertTrue(text, text.contains("<b>Umleitung</b>") && text.contains("https://www.example.org/baustellen"));
	}

	@Test
	public void contactListsTheServiceCentresWithTheirOpeningHours() throws Exception {
		LMMainNavigationActivity main = startApp();
		openDrawerEntry(main, LMContactFragment.class);
		// The contact list has two rows: row 0 leads to the service centres, row 1 to the
		// companies (see the next test).
		ListView rows = waitForList(main, R.id.listview, 2);
		rows.performItemClick(null, 0, 0);
		Activity centres = next(main);
		ListView list = waitForList(centres, R.id.custom_listview, 2);
		assertEquals("Service-Center Hauptbahnhof", rowText(list, 1, R.id.list_item_title));
		list.performItemClick(null, 0, 0);
		Activity detail = next(centres);
		assertEquals("LVB Mobilitätszentrum", ((TextView) detail.findViewById(R.id.service_details_name)).getText().toString());
		assertEquals("09:00 - 16:00", ((TextView) detail.findViewById(R.id.service_details_wert_samstag)).getText().toString());
		assertEquals("Markgrafenstraße", ((TextView) detail.findViewById(R.id.service_details_wert_haltestelle)).getText().toString());
	}

	@Test
	public void contactListsTheCompaniesWithTheirDetailsAndInfoTexts() throws Exception {
		LMMainNavigationActivity main = startApp();
		openDrawerEntry(main, LMContactFragment.class);
		waitForList(main, R.id.listview, 2).performItemClick(null, 1, 1);
		Activity companies = next(main);
		ListView list = waitForList(companies, R.id.custom_listview, 2);
		assertEquals("S-Bahn Mitteldeutschland", rowText(list, 1, R.id.list_item));
		list.performItemClick(null, 0, 0);
		Activity company = next(companies);
		assertEquals("Leipziger Verkehrsbetriebe (LVB) GmbH", ((TextView) company.findViewById(R.id.company_name)).getText().toString());
		assertEquals("04107 Leipzig", ((TextView) company.findViewById(R.id.company_adresse2)).getText().toString());
		assertEquals("Servicetelefon täglich 6 bis 22 Uhr", ((TextView) company.findViewById(R.id.company_info)).getText().toString());
		assertEquals("Fundbüro: Montag bis Freitag 9 bis 18 Uhr", ((TextView) company.findViewById(R.id.company_info2)).getText().toString());
	}

	@Test
	public void theInformationListOpensEachOfItsPages() throws Exception {
		LMMainNavigationActivity main = startApp();
		openDrawerEntry(main, InfoListFragment.class);
		ListView list = (ListView) main.findViewById(R.id.listview);
		// The order of this array must match the adapter's order; the count check catches an entry
		// added to or removed from the list.
		Class<?>[] pages = { LMFAQActivity.class, AboutRegionActivity.class, TermsActivity.class, PrivacyActivity.class,
				ImprintActivity.class, AboutIxroLorActivity.class };
		assertEquals(pages.length, list.getAdapter().getCount());
		for (int i = 0; i < pages.length; i++) {
			// Only the started intents are compared; the pages are not built here, so the clicks
			// keep going to the same list on main.
			list.performItemClick(null, i, i);
			assertEquals(pages[i].getName(), nextStarted(main).getComponent().getClassName());
		}
	}

	@Test
	public void faqListsTheQuestionsWhoseAnswersOpen() throws Exception {
		LMMainNavigationActivity main = startApp();
		// Position 0 is the FAQ; its list has three questions and row 1 is opened.
		Activity faq = openInfo(main, 0);
		ListView list = waitForList(faq, R.id.listview, 3);
		list.performItemClick(null, 1, 1);
		Activity item = next(faq);
		assertEquals(FAQItemActivity.class, item.getClass());
		assertEquals("Wo finde ich meine Tickets?", ((TextView) item.findViewById(R.id.listview_header)).getText().toString());
		assertTrue(shadowOf((WebView) item.findViewById(R.id.webview_contents)).getLastLoadDataWithBaseURL().data
				.contains("Meine Tickets"));
	}

	@Test
	public void faqLoadCancelledByLeavingIsMadeAgainOnReturn() throws Exception {
		// Collects the AsyncTask runnables instead of running them, so no load can finish while
		// the activity goes through pause, stop and restart.
		final List<Runnable> queued = new ArrayList<Runnable>();
		ActivityController<LMFAQActivity> faq;
		startApp();
		try {
			// Every AsyncTask executed inside this block goes to the queue; the finally block
			// passes null to end the override even if building the activity throws.
			ShadowPausedAsyncTask.overrideExecutor(new Executor() {
				public void execute(Runnable task) {
					queued.add(task);
				}
			});
			// setup runs create, start and resume, which queues the first load.
			faq = Robolectric.buildActivity(LMFAQActivity.class).setup();
			faq.pause().stop(); // left before the list came
			// Returning to the activity must start the load again; the list can only be filled by
			// tasks queued during this lifecycle.
			faq.restart().start().resume();
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// Each queued task runs on its own thread, iterating over a copy of the list; the test
		// passes only if these runs still fill the list with three rows after the interruption.
		for (Runnable task : new ArrayList<Runnable>(queued)) {
			new Thread(task).start();
		}
		waitForList(faq.get(), R.id.listview, 3);
	}

	@Test
	public void aboutTheAppShowsItsVersionAndOpensItsLicences() throws Exception {
		LMMainNavigationActivity main = startApp();
		// Position 5 is the about page of the app; its WebView text must contain the version the
		// app reports.
		Activity about = openInfo(main, 5);
		String text = shadowOf((WebView) about.findViewById(R.id.about_ixrolor_info)).getLastLoadDataWithBaseURL().data;
		assertTrue(text, text.contains(app.getAppVersion()));
		about.findViewById(R.id.about_ixrolor_licenses).performClick();
		// The licences button starts JSONWebViewActivity; that intent is then used to build the
		// page itself.
		Intent licences = nextStarted(about);
		assertEquals(JSONWebViewActivity.class.getName(), licences.getComponent().getClassName());

		// the licence text itself, shown as the page
		Activity page = setup(Robolectric.buildActivity(JSONWebViewActivity.class, licences));
		WebView webView = (WebView) page.findViewById(R.id.webview_contents);
		// The licence page fills its WebView asynchronously, so the check waits for a first load.
		waitUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		String shown = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		assertTrue(shown, shown.startsWith("<p><b>Lizenzen</b></p>") && shown.contains("osmdroid"));
	}

	@Test
	public void aboutTheRegionShowsItsPageWithImageAndOffersTheRegionChange() throws Exception {
		LMMainNavigationActivity main = startApp();
		// Position 1 is the region page, whose text arrives from the backend after the activity is
		// set up.
		Activity about = openInfo(main, 1);
		TextView info = (TextView) about.findViewById(R.id.about_region_info);
		waitUntil(() -> info.getText().toString().startsWith("Der Mitteldeutsche Verkehrsverbund"));
		// Index 1 of getCompoundDrawables is the top drawable, so the image must sit above the
		// text.
		assertNotNull(info.getCompoundDrawables()[1]);
		about.findViewById(R.id.about_region_change).performClick();
		assertEquals(SetRegionActivity.class.getName(), nextStarted(about).getComponent().getClassName());
	}

	@Test
	public void imprintPrivacyAndTermsShowTheServersTexts() throws Exception {
		LMMainNavigationActivity main = startApp();
		// starts[i] belongs to list row 2 + i: terms, privacy, imprint, in the list's order.
		String[] starts = { "Es gelten die Beförderungsbedingungen", "Datenschutz", "Impressum" };
		for (int i = 0; i < 3; i++) {
			openDrawerEntry(main, InfoListFragment.class);
			((ListView) main.findViewById(R.id.listview)).performItemClick(null, 2 + i, 2 + i);
			Intent intent = nextStarted(main);
			// The activity class named in the intent is built by reflection, so one loop serves
			// three page types.
			ActivityController<?> page = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			String start = starts[i];
			// start is copied into its own local because the lambda needs an effectively final
			// value; page.get() is read again on each poll.
			waitUntil(() -> infoText(page.get()).startsWith(start));
			// Only the imprint round (i == 2) checks its address line and that back finishes the
			// page.
			if (i == 2) {
				assertTrue(infoText(page.get()).contains("Prager Straße 8"));
				page.get().onBackPressed();
				assertTrue(page.get().isFinishing());
			}
			// Each page is destroyed before the next round builds the next one.
			page.pause().stop().destroy();
		}

		// shown from the cache while the next load fails
		backend.stop();
		// Row 4 is the imprint already loaded in the loop; there is no waitUntil here, so its text
		// must be in place as soon as the activity is set up.
		Activity again = openInfo(main, 4);
		assertTrue(infoText(again).startsWith("Impressum"));
	}

	@Test
	public void feedbackChecksTheFormAndHandsTheCollectedDataToTheMailApp() throws Exception {
		LMMainNavigationActivity main = startApp();
		// The shadow TelephonyManager reports this number, which the form is expected to copy once
		// the permission is granted.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("0341 9876543");
		openDrawerEntry(main, FeedbackFragment.class);
		// Opening the feedback screen requests READ_PHONE_STATE; the test grants it in the shadow
		// application and delivers the result to main itself, as no system dialog runs.
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		// Drains every intent queued so far, so later getNextStartedActivity checks see only what
		// the send button starts.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the system's permission screen
		}
		// the first grant fills the form's number and date
		assertEquals("0341 9876543", ((EditText) main.findViewById(R.id.feedback_msisdn_editText)).getText().toString());
		// Only non-empty is checked for the date, since its value depends on the clock.
		assertFalse(((EditText) main.findViewById(R.id.feedback_date_editText)).getText().toString().isEmpty());

		// Sending before any feedback text is typed must show the dialog with this string and
		// start no activity.
		main.findViewById(R.id.feedback_send_button).performClick();
		// Idling the main looper lets the dialog be shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.id_2639),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		((EditText) main.findViewById(R.id.feedback_editText)).setText("Die Abfahrten am Hauptbahnhof fehlen.");
		// With mail chosen, a send with text starts an ACTION_SEND intent to the address from the
		// resources.
		main.findViewById(R.id.feedback_mail_radioButton).performClick();
		main.findViewById(R.id.feedback_send_button).performClick();
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(main.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body holds the typed text and the line formatted from the app's name and version.
		assertTrue(body, body.contains("Die Abfahrten am Hauptbahnhof fehlen.")
				&& body.contains(main.getString(R.string.id_2647, app.getAppName(), app.getAppVersion())));
	}

	@Test
	public void feedbackByPhoneNeedsANumberOfMoreThanFiveDigits() throws Exception {
		LMMainNavigationActivity main = startApp();
		openDrawerEntry(main, FeedbackFragment.class);
		// No permission is granted in this test, so the number field is not filled by a grant and
		// is set by hand below.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the system's permission screen
		}
		((EditText) main.findViewById(R.id.feedback_editText)).setText("Bitte um Rückruf.");
		main.findViewById(R.id.feedback_phone_radioButton).performClick();
		// numbers and messages pair by index: an empty number gives id_2640, five digits give
		// id_2641.
		String[] numbers = { "", "12345" };
		int[] messages = { R.string.id_2640, R.string.id_2641 };
		for (int i = 0; i < numbers.length; i++) {
			((EditText) main.findViewById(R.id.feedback_msisdn_editText)).setText(numbers[i]);
			main.findViewById(R.id.feedback_send_button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(main.getString(messages[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		((EditText) main.findViewById(R.id.feedback_msisdn_editText)).setText("0341 123456");
		main.findViewById(R.id.feedback_send_button).performClick();
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("0341 123456"));
	}

	@Test
	public void aNewsListTheServerCannotGiveShowsItsMessageAndCloses() throws Exception {
		startApp();
		// Category 99 is not known to the backend, so the list load gets its error message back.
		Intent intent = new Intent(app, NewsListMenu.class).putExtra("URL", backend.rootUrl() + "/modules/news/categories/99/entries");
		NewsListMenu news = setup(Robolectric.buildActivity(NewsListMenu.class, intent));
		// The error dialog only appears once the asynchronous load has failed.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Unknown news category 99", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming the dialog and idling the looper must finish the news list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(news.isFinishing());
	}
}
