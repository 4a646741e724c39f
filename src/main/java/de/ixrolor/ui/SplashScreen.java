package de.ixrolor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.util.BasePreferencesUtility;
import de.ixrolor.ui.main.MainNavigationActivity;
import de.tormetra.tafdroid.Log;

/**
 * Launcher screen. It shows the app's splash image for a moment (none if the app has none,
 * BaseApp.getSplashImage() == -1) and leads to
 * <ul>
 * <li>the region setup while no region is stored,</li>
 * <li>the "what's new" pages once after an update of the app; the main navigation follows when
 * they are closed,</li>
 * <li>the main navigation otherwise; the data and extras this screen was started with (e.g. a
 * link) are passed on.</li>
 * </ul>
 * Each target is asked from the class map, so the app's own screens are used.
 */
public class SplashScreen extends Activity {

	private static final String LOG_TAG = "SplashScreen";

	private static final int REQUEST_WHATS_NEW = 1;

	/**
	 * How long the splash image is shown (ms).
	 */
	private static final long SPLASH_DURATION = 2000;

	/**
	 * Preference key of the version code whose "what's new" pages have been shown.
	 */
	private static final String PREF_WHATS_NEW_VERSION_CODE = "whats_new_version_code";

	private static final int NO_SPLASH_IMAGE = -1;

	private static final String KEY_WAITING_FOR_WHATS_NEW = "waitingForWhatsNew";

	private final Handler handler = new Handler();

	private final Runnable routeRunnable = new Runnable() {
		@Override
		public void run() {
			route();
		}
	};

	/**
	 * Set while the "what's new" pages are shown; this screen then waits for their result.
	 */
	private boolean waitingForWhatsNew = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			waitingForWhatsNew = savedInstanceState.getBoolean(KEY_WAITING_FOR_WHATS_NEW, false);
		}
		if (waitingForWhatsNew) {
			return;
		}

		int splashImage = BaseApp.getInstance().getSplashImage();
		if (splashImage != NO_SPLASH_IMAGE) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(splashImage);
			setContentView(imageView);
			handler.postDelayed(routeRunnable, SPLASH_DURATION);
		} else {
			route();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_WAITING_FOR_WHATS_NEW, waitingForWhatsNew);
	}

	@Override
	protected void onDestroy() {
		// leaving during the splash image cancels the start
		handler.removeCallbacks(routeRunnable);
		super.onDestroy();
	}

	private void route() {
		if (isFinishing()) {
			return;
		}
		BaseApp app = BaseApp.getInstance();
		if (app.getRegion() == null) {
			Log.v(LOG_TAG, "no region, start the setup");
			startActivity(new Intent(this, app.getClassFor(SetupRegionActivity.class)));
			finish();
		} else if (isWhatsNewDue(app)) {
			Log.v(LOG_TAG, "app updated, show what's new");
			app.getPrefUtility().writeIntToPreferences(PREF_WHATS_NEW_VERSION_CODE, app.getVersionCode());
			waitingForWhatsNew = true;
			startActivityForResult(new Intent(this, app.getClassFor(WhatsNewActivity.class)), REQUEST_WHATS_NEW);
		} else {
			startMainNavigation();
		}
	}

	/**
	 * After an update, as long as the pages have not been shown for this version.
	 */
	private boolean isWhatsNewDue(BaseApp app) {
		BasePreferencesUtility prefs = app.getPrefUtility();
		return app.isUpdate()
				&& prefs.getIntegerFromPreferences(PREF_WHATS_NEW_VERSION_CODE, BaseApp.NO_VERSION_CODE) != app.getVersionCode();
	}

	private void startMainNavigation() {
		Intent intent = new Intent(this, BaseApp.getInstance().getClassFor(MainNavigationActivity.class));
		Intent launchIntent = getIntent();
		if (launchIntent != null) {
			if (launchIntent.getData() != null) {
				intent.setData(launchIntent.getData());
			}
			if (launchIntent.getExtras() != null) {
				intent.putExtras(launchIntent.getExtras());
			}
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_WHATS_NEW) {
			// finished or left with back: the app goes on in either case
			waitingForWhatsNew = false;
			startMainNavigation();
		}
	}
}
