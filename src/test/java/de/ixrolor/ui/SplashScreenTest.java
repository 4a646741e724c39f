/*
 * Drives the app's start screen through Robolectric and checks where each start leads. A first run
 * goes from the splash through region setup to the main navigation, then to the intro, and back to
 * the main navigation, which offers the login. A later start goes straight to the main navigation,
 * or to the what's-new screen once a lower stored version code is found. A failing backend during
 * setup leaves the region unset and shows the server's message in a dialog. Each test builds its
 * activities from the intents the previous screen started, so the screens are visited in the app's
 * own order.
 */
package de.ixrolor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.appintro.AppIntroActivity;
import de.ixrolor.leipzigmobil.ui.LMLoginActivity;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.LMSetupRegionActivity;
import de.ixrolor.leipzigmobil.ui.LMWhatsNewActivity;
import de.ixrolor.baselib.util.BasePreferencesUtility;

public class SplashScreenTest extends AppTestBase {

	@Test
	public void firstRunSetsUpTheRegionAndOpensTheMainNavigation() throws Exception {
		Activity splash = setup(Robolectric.buildActivity(SplashScreen.class));

		// As used here, next gives the activity started by the one passed in, so the chain splash,
		// setup, main follows the real navigation without tapping through the screens.
		LMSetupRegionActivity setup = next(splash);
		LMMainNavigationActivity main = next(setup);

		// Region setup picks the region and sub-region without user input, so these values show
		// what setup chose on its own during the first run.
		assertEquals("MDV", app.getRegion().getShortName());
		assertEquals(1, app.getSubRegion().getId());
		assertTrue(main.getIntent().getBooleanExtra("firstStart", false));
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// A lower bound is asserted rather than an exact count, so adding drawer entries does not
		// break this check.
		assertTrue(drawer.getAdapter().getCount() > 5);

		// the intro comes first, then the main navigation takes its place and offers the login
		AppIntroActivity intro = next(main);
		intro.onDonePressed(null);
		// After the intro finishes, the main navigation is started again rather than resumed,
		// which is what the CLEAR_TOP flag checked next shows.
		Intent again = nextStarted(intro);
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The intent is replayed by hand because Robolectric does not launch started activities
		// itself.
		main = setup(Robolectric.buildActivity(LMMainNavigationActivity.class, again));
		Intent login = nextStarted(main);
		assertEquals(LMLoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("showNoLogin", false));
	}

	@Test
	public void laterStartsOpenTheMainNavigationAndAfterAnUpdateWhatsNew() throws Exception {
		startToMainNavigation();

		Activity splash = setup(Robolectric.buildActivity(SplashScreen.class));
		// The earlier run through startToMainNavigation has already stored the setup, so the
		// splash skips region setup this time.
		assertEquals(LMMainNavigationActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

		// the app starts again after an update from version 30
		app.getPrefUtility().writeStringToPreferences(BasePreferencesUtility.SHARED_PREF_VERSION_CODE, "30");
		// onCreate runs again so the app reads the stored version code "30" as if it had just been
		// started after an update.
		app.onCreate();
		splash = setup(Robolectric.buildActivity(SplashScreen.class));
		assertEquals(LMWhatsNewActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void aServerErrorDuringSetupShowsTheServersMessage() throws Exception {
		// The root URL is pointed at a path under the backend that is expected to fail, so the
		// setup screen's request gets a server error.
		app.setRootUrl(new URL(backend.rootUrl() + "/gone"));
		Activity splash = setup(Robolectric.buildActivity(SplashScreen.class));
		LMSetupRegionActivity setup = next(splash);

		// The dialog comes up after an asynchronous request, so the test waits for it instead of
		// checking right away.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, app.getRegion());
		// No activity may follow the setup screen, so the user stays on setup after the error.
		assertTrue(shadowOf(setup).peekNextStartedActivity() == null);
	}
}
