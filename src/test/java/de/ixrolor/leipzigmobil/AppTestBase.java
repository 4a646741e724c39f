package de.ixrolor.leipzigmobil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendStandIn;
import de.ixrolor.baselib.logic.DataBaseHelper;
import de.ixrolor.baselib.logic.PoiIconCache;
import de.ixrolor.leipzigmobil.app.logic.LeipzigMobilApp;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.logic.NavigationDrawerItem;
import de.ixrolor.ui.SplashScreen;

/**
 * Runs the app under Robolectric against the backend stand-in, which the app reaches through its
 * stored root URL.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The controllers of the screens that the tests started, to take them through their lifecycle. */
	private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<Activity, ActivityController<?>>();

	/** Those of them that are in front, resumed. */
	private static final Map<Activity, Boolean> resumed = new WeakHashMap<Activity, Boolean>();

	protected BackendStandIn backend;
	protected LeipzigMobilApp app;

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	/**
	 * The device's address book: one contact with a postal address (the contacts provider the
	 * type-ahead asks).
	 */
	public static class AddressBook extends ContentProvider {
		public static final String NAME = "Anna Beispiel";
		public static final String ADDRESS = "Grimmaische Straße 1, Leipzig";

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.getPath().startsWith("/contacts/filter/")
					&& NAME.toLowerCase().contains(uri.getLastPathSegment().toLowerCase())) {
				cursor.addRow(new Object[] {"7", NAME});
			} else if (uri.getPath().startsWith("/data/postals") && selection.endsWith("= 7")) {
				cursor.addRow(new Object[] {ADDRESS});
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A new folder with a copy of the stand-in's data files, for a test to change. */
	protected File copyOfBackendData() throws Exception {
		// the areas' own data files are read next to the data file
		File folder = temporaryFolder.newFolder();
		for (File area : new File("stubs/backend").listFiles()) {
			if (area.getName().endsWith(".json")) {
				Files.copy(area.toPath(), new File(folder, area.getName()).toPath());
			}
		}
		return folder;
	}

	@Before
	public void startBackend() throws Exception {
		// the database helper is a process-wide singleton, but each test has a new app and database
		Field helper = DataBaseHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null);
		backend = BackendStandIn.start("stubs/backend/data.json");
		app = (LeipzigMobilApp) RuntimeEnvironment.getApplication();
		app.setRootUrl(new URL(backend.rootUrl()));
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a9c7b3d4e60");
	}

	/**
	 * Destroys the screens that the test started, as Android does when they are left: their timers
	 * and tasks then no longer reach the next test. The requests that they still run are answered
	 * first, as their user would see the answer before leaving.
	 */
	@After
	public void stopBackend() {
		answerRunningRequests();
		for (ActivityController<?> controller : new ArrayList<ActivityController<?>>(controllers.values())) {
			if (!controller.get().isDestroyed()) {
				controller.destroy();
			}
		}
		controllers.clear();
		resumed.clear();
		backend.stop();
	}

	/**
	 * Waits until the app's tasks and the map icons' download (a thread of its own) have ended and
	 * the main looper has handed on their results.
	 */
	protected static void answerRunningRequests() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 15000;
		while (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() || iconsLoading()
				|| !shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the screens' requests were not answered");
			}
			LockSupport.parkNanos(20000000);
		}
	}

	private static boolean iconsLoading() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().startsWith(PoiIconCache.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** Starts the app as a user does and goes through the first run to the main navigation. */
	protected LMMainNavigationActivity startToMainNavigation() throws Exception {
		app.getPrefUtility().writeBooleanToPreferences("is_intro_shown", true);
		return next(next(setup(Robolectric.buildActivity(SplashScreen.class))));
	}

	/** The device's GPS reports a fix at this place now. */
	protected static void locateDeviceAt(double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setAccuracy(20);
		here.setTime(System.currentTimeMillis());
		here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
	}

	/** Taps the drawer entry that shows the given fragment class. */
	protected static void openDrawerEntry(Activity main, Class<?> fragmentClass) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			Object item = drawer.getAdapter().getItem(i);
			if (item instanceof NavigationDrawerItem && fragmentClass.equals(((NavigationDrawerItem) item).getFragmentClass())) {
				drawer.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no drawer entry for " + fragmentClass);
	}

	/**
	 * The options menu that the screen and its fragments show now, built as the support action bar
	 * asks for it (its menu builds the items' action views).
	 */
	protected static Menu optionsMenu(Activity activity) {
		Menu menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Taps the item of the screen's options menu, which must show. */
	protected static void tapMenuItem(Activity activity, int itemId) {
		MenuItem item = optionsMenu(activity).findItem(itemId);
		if (item == null || !item.isVisible()) {
			throw new AssertionError("the menu shows no item " + activity.getResources().getResourceEntryName(itemId));
		}
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper, and its clock, until the condition holds; the app's tasks work on other
	 * threads.
	 */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the activity to start another screen of the app and returns its intent. */
	protected static Intent nextStarted(final Activity from) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Intent intent = shadowOf(from).peekNextStartedActivity();
				if (intent != null && intent.getComponent() == null) {
					shadowOf(from).getNextStartedActivity(); // not a screen of the app
					return false;
				}
				return intent != null;
			}
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits for the activity to start another one and starts that, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(final Activity from) throws Exception {
		Intent intent = nextStarted(from);
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return setup(Robolectric.buildActivity(type, intent));
	}

	/**
	 * Creates, starts and resumes the screen, keeping its controller for {@link #returnResult}. As
	 * on a device, the screens it covers are paused and stopped first.
	 */
	protected static <T extends Activity> T setup(ActivityController<T> controller) {
		for (Activity covered : new ArrayList<Activity>(resumed.keySet())) {
			if (!covered.isDestroyed()) {
				controllers.get(covered).pause().stop();
			}
			resumed.remove(covered);
		}
		T activity = controller.setup().get();
		controllers.put(activity, controller);
		resumed.put(activity, true);
		return activity;
	}

	/**
	 * Hands a screen the result of the screen that it started, as Android does: the finished screen
	 * in front pauses; the caller, stopped while covered, is restarted and started, gets the result
	 * and resumes; then the finished screen stops and is destroyed.
	 */
	protected static void returnResult(Activity caller, Intent request, int resultCode, Intent data) {
		backTo(caller, () -> shadowOf(caller).receiveResult(request, resultCode, data));
	}

	/** Goes back to the screen once the one in front of it has finished, as {@link #returnResult} does. */
	protected static void backTo(Activity caller) {
		backTo(caller, () -> {});
	}

	private static void backTo(Activity caller, Runnable result) {
		ActivityController<?> controller = controllers.get(caller);
		if (controller == null) {
			throw new IllegalStateException("the caller was not started through next or setup");
		}
		answerRunningRequests(); // the user sees the answers of the screen in front before leaving it
		List<Activity> front = new ArrayList<Activity>(resumed.keySet());
		front.remove(caller);
		for (Activity finished : front) {
			resumed.remove(finished);
			controllers.get(finished).pause();
		}
		if (resumed.remove(caller) != null) {
			controller.pause().stop();
		}
		controller.restart();
		result.run();
		controller.resume();
		resumed.put(caller, true);
		for (Activity finished : front) {
			controllers.get(finished).stop().destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
