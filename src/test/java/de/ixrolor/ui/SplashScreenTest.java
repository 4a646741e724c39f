package de.ixrolor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.appintro.AppIntroActivity;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.LMSetupRegionActivity;

public class SplashScreenTest extends AppTestBase {

	@Test
	public void firstRunSetsUpTheRegionAndOpensTheMainNavigation() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

		LMSetupRegionActivity setup = next(splash);
		LMMainNavigationActivity main = next(setup);

		assertEquals("MDV", app.getRegion().getShortName());
		assertEquals(1, app.getSubRegion().getId());
		assertTrue(main.getIntent().getBooleanExtra("firstStart", false));
		assertEquals(AppIntroActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		assertTrue(drawer.getAdapter().getCount() > 5);
	}

	@Test
	public void aServerErrorDuringSetupShowsTheServersMessage() throws Exception {
		app.setRootUrl(new URL(backend.rootUrl() + "/gone"));
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		LMSetupRegionActivity setup = next(splash);

		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, app.getRegion());
		assertTrue(shadowOf(setup).peekNextStartedActivity() == null);
	}
}
