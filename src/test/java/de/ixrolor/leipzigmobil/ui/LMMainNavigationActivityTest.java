/*
 * Robolectric tests for the main navigation activity: every drawer entry must show its fragment in
 * the content frame or start an activity, the back button must step from a screen to home, then to
 * the open drawer, then out, and re-creating the activity must keep the fragment opened from the
 * drawer. The helper content() reads whichever fragment currently fills R.id.content_frame, and
 * each test checks its result. drawFrame() draws the window once so that the drawer animation,
 * which only moves while frames are drawn, can finish.
 */
package de.ixrolor.leipzigmobil.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.home.HomeFragment;
import de.ixrolor.leipzigmobil.ui.home.ManageShortCutsFragment;
import de.ixrolor.leipzigmobil.ui.home.MapHomeFragment;
import de.ixrolor.leipzigmobil.ui.fragment.LMMyProfileLoginFragment;
import de.ixrolor.payment.ui.registration.MyProfileFragment;
import de.ixrolor.logic.NavigationDrawerItem;
import de.ixrolor.ui.SplashScreen;
import de.ixrolor.ui.fragments.ConnectionFragment;

public class LMMainNavigationActivityTest extends AppTestBase {

	/**
	 * Gives the fragment now placed in the content frame, or null while that frame is empty.
	 */
	private static Fragment content(LMMainNavigationActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Draws the whole window into a throwaway bitmap, one frame per call.
	 */
	private static void drawFrame(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a width or height of zero, which a decor view has before
		// layout, so each side is at least 1 pixel.
		decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void eachDrawerEntryOpensItsScreen() throws Exception {
		// The permission is granted before the activity starts, so every entry is opened with it
		// already held.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		LMMainNavigationActivity main = startToMainNavigation();
		assertTrue(content(main) instanceof HomeFragment);

		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		List<String> notOpened = new ArrayList<String>();
		int entries = 0;
		// Walks the adapter by position, so entries that are off screen are tried as well; headers
		// are skipped and not counted.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			NavigationDrawerItem item = (NavigationDrawerItem) drawer.getAdapter().getItem(i);
			if (item.getFragmentClass() == null) {
				continue; // a header
			}
			entries++;
			// Clearing the queue means getNextStartedActivity can only return what this click
			// started.
			shadowOf(main).clearNextStartedActivities();
			// The listener is handed position i; the view passed is always child 0, because only
			// the position is needed.
			drawer.performItemClick(drawer.getChildAt(0), i, i);
			waitUntil(() -> true);
			Intent started = shadowOf(main).getNextStartedActivity();
			Fragment shown = content(main);
			// the map is a mode of the home screen, the profile asks a logged-out user to log in, the
			// settings entry opens their activity
			Class<?> expected = item.getFragmentClass() == MapHomeFragment.class ? HomeFragment.class
					: item.getFragmentClass() == MyProfileFragment.class ? LMMyProfileLoginFragment.class
					: item.getFragmentClass();
			// An entry passes if it started an activity with a component or if the content is of
			// the expected class; failures are collected so that one assertion names them all.
			if (!(started != null && started.getComponent() != null) && !expected.isInstance(shown)) {
				notOpened.add(item.getTitle() + " showed " + shown);
			}
		}
		// At least 15 entries must have been tried, so an empty or shortened drawer cannot pass
		// the loop.
		assertTrue(entries >= 15);
		assertTrue(notOpened.toString(), notOpened.isEmpty());
	}

	@Test
	public void backGoesHomeThenOpensTheDrawerThenLeaves() throws Exception {
		LMMainNavigationActivity main = startToMainNavigation();
		openDrawerEntry(main, ManageShortCutsFragment.class);
		waitUntil(() -> content(main) instanceof ManageShortCutsFragment);

		// The first back from a non-home screen returns to home and leaves the drawer shut.
		main.onBackPressed();
		waitUntil(() -> content(main) instanceof HomeFragment);
		assertFalse(main.isNavigationDrawerOpen());

		// The second back, pressed on home, opens the drawer instead of leaving.
		main.onBackPressed();
		waitUntil(() -> {
			drawFrame(main); // the drawer slides open while frames are drawn
			return main.isNavigationDrawerOpen();
		});
		assertFalse(main.isFinishing());

		// The third back, with the drawer open, finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void turningTheDeviceKeepsTheScreenOpenedFromTheDrawer() throws Exception {
		// started as startToMainNavigation does, keeping the main screen's controller to turn it
		app.getPrefUtility().writeBooleanToPreferences("is_intro_shown", true);
		// The splash screen is set up, then the activity it leads to is followed, and that
		// activity's next started intent builds the main screen by hand.
		Activity start = next(setup(Robolectric.buildActivity(SplashScreen.class)));
		ActivityController<LMMainNavigationActivity> controller = Robolectric.buildActivity(LMMainNavigationActivity.class,
				nextStarted(start));
		LMMainNavigationActivity main = setup(controller);
		openDrawerEntry(main, ConnectionFragment.class);
		waitUntil(() -> content(main) instanceof ConnectionFragment);

		// recreate() destroys the activity and builds a new one, as a device turn does, so the
		// content must be read from controller.get() and not from the old main.
		controller.recreate();
		waitUntil(() -> true);
		Fragment shown = content(controller.get());
		assertTrue("after turning the device the content is " + shown, shown instanceof ConnectionFragment);
	}
}
