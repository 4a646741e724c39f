package de.ixrolor.leipzigmobil.sharing;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.logic.NavigationDrawerItem;
import de.ixrolor.ui.SplashScreen;
import de.tormetra.tafdroid.MD5;
import de.tormetra.tafdroid.server.ServerRequest;

/** Starts the app up to its main navigation and opens the car- and bike-sharing screens from the drawer. */
abstract class SharingTestBase extends AppTestBase {

	/** From the launcher through the first-run region setup to the main navigation. */
	protected LMMainNavigationActivity mainNavigation() throws Exception {
		Activity splash = setup(Robolectric.buildActivity(SplashScreen.class));
		Activity setup = next(splash);
		LMMainNavigationActivity main = next(setup);
		nextStarted(main); // the intro of the first start
		return main;
	}

	/** Taps the drawer entry with this title and returns the fragment it shows. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T openFromDrawer(LMMainNavigationActivity main, int title, Class<T> type) throws Exception {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		ListAdapter adapter = drawer.getAdapter();
		String wanted = main.getString(title);
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof NavigationDrawerItem && wanted.equals(((NavigationDrawerItem) item).getTitle())) {
				drawer.performItemClick(adapter.getView(i, null, drawer), i, adapter.getItemId(i));
			}
		}
		waitUntil(() -> shown(main, type) != null);
		return shown(main, type);
	}

	protected static <T extends Fragment> T shown(android.support.v4.app.FragmentActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getView() != null) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** Logs the user in as the login screen does: GET base/userprofiles, then the profile takes the account over. */
	protected void login(String loginName, String password) {
		String hashed = MD5.getNoHash(password);
		ServerRequest request = app.rest().base().getUserProfile(loginName, hashed);
		UserProfile profile = app.getUserProfile();
		assertTrue(request.isSuccesfullRequest() && profile.login(request.getResponse()));
		profile.setLoginName(loginName);
		profile.setPassword(hashed);
		profile.saveToPreferences();
	}

	/** The device's last fix: here, now, 10 m accurate. */
	protected void placeDeviceAt(double latitude, double longitude) {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	protected static void click(View root, int id) {
		assertTrue(root.findViewById(id).performClick());
	}

	protected static void waitForToast(String text) throws Exception {
		try {
			waitUntil(() -> ShadowToast.showedToast(text)); // a later toast may follow at once
		} catch (AssertionError e) {
			throw new AssertionError("expected toast " + text + " but saw " + ShadowToast.getTextOfLatestToast());
		}
	}
}
