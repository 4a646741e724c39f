package de.ixrolor.leipzigmobil.ui.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Station;
import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.LMSetupRegionActivity;
import de.ixrolor.leipzigmobil.ui.base.DragDropItem;
import de.ixrolor.logic.HistoryDBHelper;
import de.ixrolor.logic.objects.shortcut.ShortCut;
import de.ixrolor.ui.SplashScreen;
import de.ixrolor.ui.departure.PlaceMapTest;

/** Starts the app up to its home screen and works the home circle as a user does. */
public abstract class HomeTestBase extends AppTestBase {

	static final int DESTINATION = 0, ORIGIN = 5, MANAGE = 9;

	protected ActivityController<LMMainNavigationActivity> mainController;

	/** Starts the app as a user does: splash, region setup, main navigation with the home screen. */
	protected LMMainNavigationActivity startHome() throws Exception {
		app.getPrefUtility().writeBooleanToPreferences("is_intro_shown", true);
		new HistoryDBHelper(app).deleteHistory(); // the app's database outlives a test

		Activity splash = setup(Robolectric.buildActivity(SplashScreen.class));
		LMSetupRegionActivity setup = next(splash);
		mainController = Robolectric.buildActivity(LMMainNavigationActivity.class, nextStarted(setup));
		return setup(mainController);
	}

	/** Starts the app and closes the home screen's first-run info overlay. */
	protected LMMainNavigationActivity startHomeAndCloseInfo() throws Exception {
		LMMainNavigationActivity main = startHome();
		shadowOf(main).clearNextStartedActivities(); // the first start's login offer
		main.findViewById(R.id.info_screen_wrong_use_favourite_close_button).performClick();
		settle();
		return main;
	}

	/** An earlier search for Südplatz, as the history lists it. */
	protected void searchedSuedplatzBefore() {
		Station station = new Station();
		station.setId("11004");
		station.setName("Leipzig, Südplatz");
		station.setLatitude(51.32852);
		station.setLongitude(12.3739);
		station.setType("ST");
		new HistoryDBHelper(app).addEntryToHistory(new ShortCut(null, new ConnectionPoint(station), System.currentTimeMillis()));
	}

	/** Taps the drawer entry that shows the given fragment class. */
	protected static void openDrawerEntry(Activity main, Class<?> fragmentClass) {
		AppTestBase.openDrawerEntry(main, fragmentClass);
		settle();
	}

	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	protected static HomeFragment home(Activity main) {
		for (Fragment f : ((LMMainNavigationActivity) main).getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFragment) {
				return (HomeFragment) f;
			}
		}
		return null;
	}

	/** The circle's slot views by slot index (0 destination, 5 origin, 9 management). */
	protected static View slot(Activity main, int index) {
		ViewGroup root = (ViewGroup) home(main).getView().findViewById(R.id.home_fragment_layout);
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child.getId() == 100 && child.getTag() instanceof DragDropItem
					&& ((DragDropItem) child.getTag()).getIndex() == index) {
				return child;
			}
		}
		return null;
	}

	protected static String caption(Activity main, int index) {
		return ((TextView) slot(main, index).findViewById(R.id.textBottom)).getText().toString();
	}

	/** Drags the slot's picture onto the target's picture, with a frame between the steps. */
	protected static void drag(View from, View to) {
		long t = SystemClock.uptimeMillis();
		from.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getLeft(), from.getTop(), 0));
		settle();
		from.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to.getLeft(), to.getTop(), 0));
		from.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to.getLeft(), to.getTop(), 0));
		settle();
	}

	protected static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
	}

	/** Waits for the place on the map, taps it and gives its bubble (the map may reload meanwhile). */
	protected static View bubble(MapView map, String name) throws Exception {
		View[] bubble = new View[1];
		waitUntil(() -> {
			try {
				bubble[0] = PlaceMapTest.tap(map, name);
			} catch (AssertionError notYet) {
				// not on the map, or closed by a reload
			}
			return bubble[0] != null;
		});
		return withIcon(bubble[0]);
	}

	/** Waits until the bubble shows its icon from the server (the download posts to the screen). */
	protected static View withIcon(View bubble) throws Exception {
		ImageView icon = (ImageView) bubble.findViewById(R.id.bubble_icon);
		waitUntil(() -> icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() <= 0);
		return bubble;
	}

	/** Waits for the activity to start the given screen; gives its intent. */
	protected static Intent started(Activity from, Class<?> screen) throws Exception {
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
				found[0] = next;
			}
			return found[0] != null;
		});
		return found[0];
	}

	protected static void search(Activity main) {
		main.findViewById(R.id.home_connection).performClick();
		settle();
	}
}
