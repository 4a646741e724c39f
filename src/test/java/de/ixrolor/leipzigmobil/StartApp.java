/*
 * Walks the app from the activity that the package manager resolves as its launcher to the main
 * navigation. Each started screen is followed with next, so the covered one is paused and stopped.
 * The intro and the login offer are handled only when they appear. Afterwards it opens the drawer,
 * draws the window into a bitmap, prints every visible text and writes the picture as a PNG.
 */
package de.ixrolor.leipzigmobil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.ixrolor.leipzigmobil.appintro.AppIntroActivity;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;

/**
 * The start command (see README): runs the app as a user starts it, against the backend stand-in,
 * through its first run, prints the screen it reaches and writes a picture of it to
 * target/start-screen.png. Not part of the test suite (run with -Dtest=StartApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("Backend stand-in at " + backend.rootUrl());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
		// An explicit component is set from the first launcher found, so the class can be read
		// back from the intent; with no launcher at all, get throws IndexOutOfBoundsException.
		launch.setClassName(app, launchers.get(0).activityInfo.name);
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

		Activity screen = setup(Robolectric.buildActivity(launcher, launch));
		// The loop has no bound of its own: it ends on the main navigation, or when next gives up
		// after its 15-second wait.
		while (!(screen instanceof LMMainNavigationActivity)) {
			screen = next(screen);
			System.out.println("Screen: " + screen.getClass().getName());
		}
		LMMainNavigationActivity main = (LMMainNavigationActivity) screen;
		Activity offered = next(main);
		System.out.println("Screen: " + offered.getClass().getName());
		if (offered instanceof AppIntroActivity) {
			((AppIntroActivity) offered).onDonePressed(null);
			main = next(offered);
			offered = next(main);
			System.out.println("Screen: " + offered.getClass().getName());
		}
		View withoutLogin = offered.findViewById(R.id.continue_without_login);
		if (withoutLogin != null) {
			withoutLogin.performClick();
		}
		// backTo then pauses the finished screen, restarts and resumes the main screen, and
		// destroys the one that was in front.
		waitUntil(offered::isFinishing);
		backTo(main);

		// A final copy is needed because main is reassigned above and the lambda needs an
		// effectively final variable.
		final LMMainNavigationActivity shown = main;
		shown.openNavigationDrawer();
		View decor = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		waitUntil(() -> {
			decor.draw(new Canvas(picture));
			return shown.isNavigationDrawerOpen();
		});
		// Drawn once more because the last draw in the loop ran before the open state was checked.
		decor.draw(new Canvas(picture));

		System.out.println();
		System.out.println("Title: " + main.getSupportActionBar().getTitle());
		printTexts(decor);
		File file = new File("target/start-screen.png");
		OutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
