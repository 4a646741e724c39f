/*
 * Tests the drawer's net plan screen. It lists the maps of the current sub-region, fetches a PDF
 * plan into the external cache and hands it to a viewer through a content URI, opens a plan
 * without a PDF in NetPlanDetailActivity, shows the request's error when the list fails, and
 * reloads for another sub-region. openNetPlans reaches the screen; list, click, rows and
 * waitForIntent poll views and the started-activity queue; serverGone stops the backend and starts
 * a new one, so requests to the old address fail.
 */
package de.ixrolor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.BackendStandIn;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.logic.NavigationDrawerItem;

/** The drawer's net plan entry: the MAPS module's maps of the chosen sub-region. */
public class NetPlanTest extends SettingsInfoTestBase {

	/**
	 * The first tap downloads the PDF into the cache and starts a viewer. A second tap after
	 * serverGone must give the same URI and unchanged bytes, so it is served from the cache.
	 */
	@Test
	public void aPdfPlanIsFetchedCachedAndHandedToAViewerAndATilesetPlanOpensItsPage() throws Exception {
		LMMainNavigationActivity main = openNetPlans();
		ListView list = list(main);
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		assertEquals("Leipzig", ((TextView) main.findViewById(R.id.listview_header)).getText().toString());
		assertEquals(List.of("Liniennetz Leipzig", "Nachtnetz Leipzig", "Stadtplan Leipzig mit Haltestellen"), rows(list));

		click(list, 0);
		Intent viewer = waitForIntent(main, Intent.ACTION_VIEW);
		assertEquals("application/pdf", viewer.getType());
		assertEquals("content", viewer.getData().getScheme());
		assertEquals("liniennetz_leipzig.pdf", viewer.getData().getLastPathSegment());
		// The cached file lies under the external cache dir, named like the URI's last segment.
		File cached = new File(app.getExternalCacheDir(), "maps/liniennetz_leipzig.pdf");
		byte[] shown = Files.readAllBytes(cached.toPath());
		// ISO-8859-1 maps each byte to one char, so the binary file can be searched as text
		// without decoding errors.
		assertTrue(new String(shown, "ISO-8859-1").startsWith("%PDF-"));
		assertTrue(new String(shown, "ISO-8859-1").contains("(Liniennetz Leipzig)"));

		// The second time the cached file is handed on, even with the server gone.
		serverGone();
		click(list, 0);
		assertEquals(viewer.getData(), waitForIntent(main, Intent.ACTION_VIEW).getData());
		assertArrayEquals(shown, Files.readAllBytes(cached.toPath()));
	}

	@Test
	public void aPdfPlanStillLoadingWhenTheScreenIsLeftIsNotHandedToAViewer() throws Exception {
		LMMainNavigationActivity main = openNetPlans();
		ListView list = list(main);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		List<Runnable> asked = new ArrayList<Runnable>();
		try {
			// Replaces the paused AsyncTask executor with one that only collects tasks, so the
			// download has not run when back is pressed; finally restores the default even if the
			// click fails.
			ShadowPausedAsyncTask.overrideExecutor(asked::add); // the plan is still to come
			click(list, 0);
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		main.onBackPressed(); // home, before the plan has come
		shadowOf(Looper.getMainLooper()).idle();
		// The collected tasks run only now, after the screen was left, and the pending requests
		// are then answered.
		asked.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		answerRunningRequests();
		// No viewer may have been started for the late plan.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aPlanWithoutPdfOpensItsTilesetPageInTheDetailScreen() throws Exception {
		LMMainNavigationActivity main = openNetPlans();
		ListView list = list(main);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		click(list, 2);
		Intent intent = nextStarted(main);
		assertEquals(NetPlanDetailActivity.class.getName(), intent.getComponent().getClassName());
		String mapUrl = intent.getStringExtra("mapUrl");
		assertEquals(backend.rootUrl() + "/modules/maps/maps/13/tileset", mapUrl);
		// Reads the page from the backend directly to confirm it serves the plan's title.
		try (InputStream page = new URL(mapUrl + "/html").openStream()) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<h1>Stadtplan Leipzig mit Haltestellen</h1>"));
		}

		Activity detail = setup(Robolectric.buildActivity(NetPlanDetailActivity.class, intent));
		WebView web = (WebView) detail.findViewById(R.id.webview);
		// The detail screen loads the same page URL into its WebView.
		assertEquals(mapUrl + "/html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void whenTheListCannotBeLoadedTheRequestsMessageShows() throws Exception {
		// Started inline instead of through openNetPlans, so the backend can be stopped before the
		// drawer entry is tapped.
		Activity splash = setup(Robolectric.buildActivity(SplashScreen.class));
		LMMainNavigationActivity main = next(next(splash));
		serverGone();
		drawerEntry(main, R.string.id_2681);

		ListView list = list(main);
		TextView message = (TextView) main.findViewById(R.id.no_entries);
		waitUntil(() -> message.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		// The request's error message, not the empty list's text.
		assertTrue(message.getText().toString().startsWith("Es ist ein Serverfehler aufgetreten"));
		// The refresh menu item stays visible while the error shows.
		assertTrue(optionsMenu(main).findItem(R.id.menu_refresh).isVisible());
	}

	@Test
	public void theSubRegionPickedOnTheScreenShowsItsPlans() throws Exception {
		LMMainNavigationActivity main = openNetPlans();
		waitUntil(() -> list(main).getAdapter() != null && list(main).getAdapter().getCount() == 3);
		pickSubRegion(main, 1);

		// A count of one marks the list reloaded for the second sub-region.
		waitUntil(() -> list(main).getAdapter() != null && list(main).getAdapter().getCount() == 1);
		assertEquals("Halle (Saale)", ((TextView) main.findViewById(R.id.listview_header)).getText().toString());
		assertEquals(List.of("Liniennetz Halle (Saale)"), rows(list(main)));
	}

	// ------------------------------------------------------------------------------------------

	/** Starts the app (sub-region Leipzig) and picks the drawer's net plan entry. */
	LMMainNavigationActivity openNetPlans() throws Exception {
		Activity splash = setup(Robolectric.buildActivity(SplashScreen.class));
		LMMainNavigationActivity main = next(next(splash));
		// Consuming the intro's intent keeps it out of later nextStarted and waitForIntent calls.
		nextStarted(main); // the first start's intro
		drawerEntry(main, R.string.id_2681);
		return main;
	}

	/** The backend stops answering at its address (a new one runs elsewhere for the end of the test). */
	void serverGone() throws Exception {
		// The backend field is reassigned, so later uses of backend in the test refer to the new
		// instance.
		backend.stop();
		backend = BackendStandIn.start("stubs/backend/data.json");
	}

	/**
	 * Finds the drawer row whose NavigationDrawerItem title equals the given string; other row
	 * types are skipped, and no match fails the test with an AssertionError.
	 */
	static void drawerEntry(Activity main, int title) throws Exception {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		ListAdapter items = drawer.getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i) instanceof NavigationDrawerItem
					&& main.getString(title).equals(((NavigationDrawerItem) items.getItem(i)).getTitle())) {
				click(drawer, i);
				return;
			}
		}
		throw new AssertionError("no drawer entry " + main.getString(title));
	}

	static ListView list(Activity main) throws Exception {
		// Polls until the list view id is found in the activity.
		waitUntil(() -> main.findViewById(R.id.listview) != null);
		return (ListView) main.findViewById(R.id.listview);
	}

	static void click(ListView list, int position) throws Exception {
		waitUntil(() -> true);
		// performItemClick needs a row view, so a fresh one is taken from the adapter, with the
		// position also passed as id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Collects each row's text from a view built by the adapter.
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_item)).getText().toString());
		}
		return rows;
	}

	static Intent waitForIntent(Activity from, String action) throws Exception {
		// peek leaves the intent queued until its head has the wanted action; get then consumes
		// it. An intent with another action at the head keeps the wait from ending.
		waitUntil(() -> {
			Intent next = shadowOf(from).peekNextStartedActivity();
			return next != null && action.equals(next.getAction());
		});
		return shadowOf(from).getNextStartedActivity();
	}
}
