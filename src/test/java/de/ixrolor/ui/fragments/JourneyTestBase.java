/*
 * Shared setup for the journey tests: openConnectionForm goes through the splash, the region setup
 * and the main activity, stores main and opens the form from the drawer. The other helpers read
 * main, so openConnectionForm must run first. pick and position choose drop-down entries by their
 * exact name.
 */
package de.ixrolor.ui.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;

import org.robolectric.Robolectric;

import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.LMSetupRegionActivity;
import de.ixrolor.leipzigmobil.ui.MultiModalConnectionList;
import de.ixrolor.leipzigmobil.ui.fragment.LMConnectionFragment;
import de.ixrolor.logic.LocationSearchAutoCompleteTextView;
import de.ixrolor.ui.SplashScreen;

/**
 * Starts the app, sets up the region and opens the journey planner from the drawer.
 */
public abstract class JourneyTestBase extends AppTestBase {

	/**
	 * Null until openConnectionForm sets it; content and searchFromForm read it.
	 */
	protected LMMainNavigationActivity main;

	protected LMConnectionFragment openConnectionForm() throws Exception {
		Activity splash = setup(Robolectric.buildActivity(SplashScreen.class));
		LMSetupRegionActivity setup = next(splash);
		main = next(setup);
		// The intro that main starts is taken off the queue, so later reads of the next Intent see
		// the form's own launches.
		nextStarted(main); // the app intro
		openDrawerEntry(main, ConnectionFragment.class);
		// The form may appear later than the drawer click, so the wait covers both content_frame
		// holding the form and its view existing.
		waitUntil(() -> content() instanceof LMConnectionFragment && content().getView() != null);
		return (LMConnectionFragment) content();
	}

	/** Fills the form from the type-ahead, searches and opens the connection list. */
	protected MultiModalConnectionList searchFromForm(String origin, String originName, String destination,
			String destinationName) throws Exception {
		LMConnectionFragment form = openConnectionForm();
		pick((LocationSearchAutoCompleteTextView) form.getView().findViewById(R.id.connection_origin), origin, originName);
		pick((LocationSearchAutoCompleteTextView) form.getView().findViewById(R.id.connection_destination), destination,
				destinationName);
		form.getView().findViewById(R.id.connection_search).performClick();
		// Returns the activity that main starts next, which is the connection list.
		return next(main);
	}

	protected Fragment content() {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Types into the field (unless null) and picks the entry of the drop-down with this name. */
	protected void pick(LocationSearchAutoCompleteTextView field, String typed, String name) throws Exception {
		// null skips typing; an empty string still focuses the field and sets empty text before
		// the entry is looked up.
		if (typed != null) {
			field.requestFocus();
			field.setText(typed);
		}
		waitUntil(() -> {
			// Each poll advances the main looper by 600 ms, so the type-ahead's delayed lookup can
			// fill the adapter.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)); // the type-ahead's delay
			return position(field, name) >= 0;
		});
		int position = position(field, name);
		// The listener is called directly with a null parent and view and the position as id, then
		// the looper is idled so its posted work finishes.
		field.getOnItemClickListener().onItemClick(null, null, position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	protected static int position(LocationSearchAutoCompleteTextView field, String name) {
		ListAdapter adapter = field.getAdapter();
		// Returns -1 when the adapter is null or has no item equal to name.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (name.equals(adapter.getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	protected static void check(boolean condition, String message) {
		assertTrue(message, condition);
	}
}
