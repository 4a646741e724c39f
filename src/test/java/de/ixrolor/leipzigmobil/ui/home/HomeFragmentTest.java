/*
 * Robolectric tests for the home screen's circle of shortcuts: placement of the default shortcuts,
 * dragging shortcuts onto origin, destination, each other or the trash, the search that opens the
 * journey list, the transport filter's result, the storage permission that has to be settled
 * before the circle is built, and the map tray with its bubbles and search suggestions. Each test
 * starts from startHomeAndCloseInfo and then checks the captions and the tags of the slots, or the
 * intents the main activity starts. snackbar() finds the permission rationale in the view tree,
 * and suggestions() reads the rows that the search view offers.
 */
package de.ixrolor.leipzigmobil.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;
import de.ixrolor.leipzigmobil.ui.LMHomeSearchMapFragment;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.LMTransportFilterActivity;
import de.ixrolor.leipzigmobil.ui.MultiModalConnectionList;
import de.ixrolor.leipzigmobil.ui.base.DragDropItem;
import de.ixrolor.ui.departure.PlaceMapTest;

public class HomeFragmentTest extends HomeTestBase {

	@Test
	public void draggedShortcutsSearchOpensTheJourneyList() throws Exception {
		LMMainNavigationActivity main = startHomeAndCloseInfo();
		// the empty table got the four default shortcuts, placed on the circle by position
		assertEquals(4, HomeScreenFavorite.count());
		// Slot numbers are circle positions: the first default sits in slot 1 and the fourth in
		// slot 4.
		assertEquals("Völki", ((DragDropItem) slot(main, 1).getTag()).getFavorite().name);
		assertEquals("Cossi", ((DragDropItem) slot(main, 4).getTag()).getFavorite().name);

		// Searching with no destination set only shows the id_331 toast and starts nothing.
		search(main);
		assertEquals(main.getString(R.string.id_331), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).peekNextStartedActivity());

		drag(slot(main, 2), slot(main, DESTINATION));
		drag(slot(main, 1), slot(main, ORIGIN));
		// Captions show the shortcut's short name, while the intent below carries the point's full
		// name.
		assertEquals("Hbf", caption(main, DESTINATION));
		assertEquals("Völki", caption(main, ORIGIN));
		search(main);

		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(MultiModalConnectionList.class.getName(), list.getComponent().getClassName());
		assertEquals("Leipzig, Völkerschlacht-denkmal", ((ConnectionPoint) list.getParcelableExtra("origin")).getName());
		assertEquals("Leipzig, Hauptbahnhof", ((ConnectionPoint) list.getParcelableExtra("destination")).getName());
		assertEquals("FAVORITE", list.getStringExtra("source"));
		assertEquals("DEP", list.getStringExtra("mode"));
		// Date 0 is sent for the search started from the circle.
		assertEquals(0L, list.getLongExtra("date", -1));
		assertEquals(-1, list.getIntExtra("favoriteCarClass", 0));
	}

	@Test
	public void everySlotOfTheCircleLiesWhollyOnTheScreen() throws Exception {
		LMMainNavigationActivity main = startHomeAndCloseInfo();
		DisplayMetrics screen = main.getResources().getDisplayMetrics();
		// Checks each of the ten slot numbers 0 to 9.
		for (int i = 0; i < 10; i++) {
			View slot = slot(main, i);
			int[] at = new int[2];
			slot.getLocationOnScreen(at);
			String where = "slot " + i + " at " + at[0] + "," + at[1] + ", " + slot.getWidth() + " x " + slot.getHeight();
			// a slot pushed past the edge is laid out narrower than its own size
			assertEquals(where, slot.getLayoutParams().width, slot.getWidth());
			assertEquals(where, slot.getLayoutParams().height, slot.getHeight());
			// The slot's top-left corner and far edges must fall within the display's pixel size.
			assertTrue(where, at[0] >= 0 && at[1] >= 0 && at[0] + slot.getWidth() <= screen.widthPixels
					&& at[1] + slot.getHeight() <= screen.heightPixels);
		}
	}

	@Test
	public void aShortcutDroppedOntoAnotherTakesThatOneAndNotTheNeighbourCheckedFirst() throws Exception {
		LMMainNavigationActivity main = startHomeAndCloseInfo();
		// slot 1 lies beside slot 2 and is checked before it
		drag(slot(main, 3), slot(main, 2));
		// The dragged shortcut becomes the origin and the one it landed on becomes the
		// destination.
		assertEquals("LVB Service", caption(main, ORIGIN));
		assertEquals("Hbf", caption(main, DESTINATION));
	}

	@Test
	public void filterResultSearchesAtOnceFromTheCurrentLocationOnceKnown() throws Exception {
		LMMainNavigationActivity main = startHomeAndCloseInfo();
		// Only the destination is set, so the origin stays the current location.
		drag(slot(main, 2), slot(main, DESTINATION));

		main.findViewById(R.id.home_transportfilter).performClick();
		Intent filter = shadowOf(main).getNextStartedActivity();
		assertEquals(LMTransportFilterActivity.class.getName(), filter.getComponent().getClassName());
		assertTrue(((ConnectionPoint) filter.getParcelableExtra("origin")).isCurrentLocation());
		assertEquals("Leipzig, Hauptbahnhof", ((ConnectionPoint) filter.getParcelableExtra("destination")).getName());

		LMTransportFilterActivity choice = setup(Robolectric.buildActivity(LMTransportFilterActivity.class, filter));
		GridView types = (GridView) choice.findViewById(R.id.connection_settings_transport_types);
		// The click on item 0 clears its type, which shows as the leading 0 of "01111" further
		// down.
		types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0); // no S-Bahn
		choice.findViewById(R.id.connection_mode_arr).performClick();
		choice.findViewById(R.id.connection_settings_apply).performClick();
		returnResult(main, filter, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		settle();
		// no fix yet: the search waits for the location
		assertEquals(main.getString(R.string.id_330), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).peekNextStartedActivity());

		// Once a fix arrives, the held-back search starts without another tap, from this position.
		locateDeviceAt(51.3397, 12.3731);
		settle();

		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(MultiModalConnectionList.class.getName(), list.getComponent().getClassName());
		ConnectionPoint origin = list.getParcelableExtra("origin");
		assertTrue(origin.isCurrentLocation());
		// The origin carries the fix's coordinates: 51.3397 comes back within 1e-6.
		assertEquals(51.3397, origin.getLatitude(), 1e-6);
		assertEquals("01111", list.getStringExtra("transportType"));
		assertEquals("ARR", list.getStringExtra("mode"));
	}

	@Test
	public void swapTrashAndEqualPointsFollowTheCircleRules() throws Exception {
		LMMainNavigationActivity main = startHomeAndCloseInfo();
		drag(slot(main, 2), slot(main, DESTINATION));
		// destination onto origin swaps; the current location does not become a destination
		drag(slot(main, DESTINATION), slot(main, ORIGIN));
		assertEquals("Hbf", caption(main, ORIGIN));
		// The destination caption is empty because the current location is not moved there.
		assertEquals("", caption(main, DESTINATION));

		drag(slot(main, 2), slot(main, DESTINATION));
		// Origin and destination are now both Hbf, so the search shows the id_3104 dialog instead
		// of starting.
		search(main);
		AlertDialog same = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.id_3104), shadowOf(same).getMessage().toString());
		same.dismiss();

		// the origin dropped on the trash falls back to the current location
		drag(slot(main, ORIGIN), main.findViewById(R.id.trashView));
		assertEquals("", caption(main, ORIGIN));
		assertEquals("Hbf", caption(main, DESTINATION));
		// a favourite dropped on the trash changes nothing
		drag(slot(main, 1), main.findViewById(R.id.trashView));
		// The favourite count stays at the four defaults.
		assertEquals(4, HomeScreenFavorite.count());

		// a tap on the destination opens the picker for it
		tap(slot(main, DESTINATION));
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SelectConnectionPoint.class.getName(), pick.getComponent().getClassName());
		// The picker is told through REQUEST_KEY which end it is choosing for.
		assertEquals(HomeFragment.REQUEST_SELECT_DESTINATION, pick.getIntExtra(HomeFragment.REQUEST_KEY, 0));
	}

	@Test
	public void theCircleIsBuiltOnceStorageIsGrantedAndTheRationaleGoesOnPause() throws Exception {
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LMMainNavigationActivity main = startHomeAndCloseInfo();
		// With storage denied, the circle is not built and there is no destination slot.
		assertNull(slot(main, DESTINATION));
		// the user grants the permission in the system dialog
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A result of 0 is PERMISSION_GRANTED, the same answer the system dialog would give.
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
		settle();
		assertNotNull(slot(main, DESTINATION));
	}

	@Test
	public void leavingTheHomeScreenDismissesTheStorageRationale() throws Exception {
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With a rationale requested, the home screen shows a snackbar instead of building the
		// circle.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		LMMainNavigationActivity main = startHomeAndCloseInfo();
		View rationale = snackbar(main.getWindow().getDecorView());
		assertNotNull(rationale);
		assertNull(slot(main, DESTINATION));

		// Pausing through the base class's controller stands for the user leaving the home screen.
		mainController.pause();
		settle();
		// dismissed without OK counts as refused: the circle is built without pictures
		assertNull(snackbar(main.getWindow().getDecorView()));
		assertNotNull(slot(main, DESTINATION));
	}

	/**
	 * Depth-first search by class name, returning the first view in child order whose class name
	 * contains "SnackbarLayout", or null when the tree has none.
	 */
	private static View snackbar(View view) {
		if (view.getClass().getName().contains("SnackbarLayout")) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = snackbar(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theMapTrayShowsNearPlacesAndHandsThemToTheCircle() throws Exception {
		LMMainNavigationActivity main = startHomeAndCloseInfo();
		openDrawerEntry(main, MapHomeFragment.class);
		// The map tray is a child fragment of the home fragment, so it is found through that
		// fragment's own manager.
		LMHomeSearchMapFragment tray = (LMHomeSearchMapFragment) home(main).getChildFragmentManager()
				.findFragmentById(R.id.lm_map_fragment);
		MapView map = tray.getMapView();
		map.getController().setZoom(15);
		map.getController().setCenter(new GeoPoint(51.3415, 12.3800));
		tray.startNewRequest();
		// Zoom 15 near this centre must load Augustusplatz, while a stop outside that view must
		// stay off the map.
		waitUntil(() -> PlaceMapTest.names(map).contains("Augustusplatz"));
		assertFalse(PlaceMapTest.names(map).contains("Connewitz, Kreuz"));

		// the station's bubble: as destination, then its departure board
		bubble(map, "Augustusplatz").findViewById(R.id.bubble_button3).performClick();
		settle();
		assertEquals("Augustusplatz", caption(main, DESTINATION));
		// The map entry is opened again before the second bubble action.
		openDrawerEntry(main, MapHomeFragment.class);
		bubble(map, "Augustusplatz").findViewById(R.id.bubble_button2).performClick();
		Intent board = shadowOf(main).getNextStartedActivity();
		assertEquals("MAP", board.getStringExtra("source"));
		assertEquals("Augustusplatz", ((ConnectionPoint) board.getParcelableExtra("station")).getName());

		// a long press names the nearest address, which becomes the origin
		PlaceMapTest.longPress(map, new GeoPoint(51.34365, 12.38120));
		waitUntil(() -> PlaceMapTest.addressWindow(map) != null);
		PlaceMapTest.addressWindow(map).getView().findViewById(R.id.bubble_button1).performClick();
		settle();
		assertEquals("Willy-Brandt-Platz 5, 04109 Leipzig", caption(main, ORIGIN));
	}

	@Test
	public void theMapTraysSearchFindsAPlaceOfTwoWordsAndAnAddressWhoseBubbleOpens() throws Exception {
		LMMainNavigationActivity main = startHomeAndCloseInfo();
		openDrawerEntry(main, MapHomeFragment.class);
		MapView map = ((LMHomeSearchMapFragment) home(main).getChildFragmentManager()
				.findFragmentById(R.id.lm_map_fragment)).getMapView();
		SearchView search = (SearchView) optionsMenu(main).findItem(R.id.menu_search).getActionView();

		// A two-word name returns exactly one suggestion, the whole phrase, not one per word.
		assertEquals(Arrays.asList("Taxistand Hauptbahnhof"), suggestions(search, "Taxistand Hauptbahnhof"));
		assertEquals(Arrays.asList("Prager Straße 200, Leipzig"), suggestions(search, "Prager Straße 200"));
		AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
		// Chooses suggestion row 0 through the field's own listener, as a tap on it would.
		field.getOnItemClickListener().onItemClick(null, null, 0, 0);
		waitUntil(() -> PlaceMapTest.addressWindow(map) != null);
		assertEquals("Prager Straße 200, Leipzig", PlaceMapTest.text(PlaceMapTest.addressWindow(map).getView(), R.id.bubble_title));
	}

	/** Types the text into the search view and gives the names that it then suggests. */
	private static List<String> suggestions(SearchView search, String text) throws Exception {
		// The adapter is kept so the wait can tell when a new one replaces it, and the new adapter
		// means the suggestions for this text have come in.
		CursorAdapter before = search.getSuggestionsAdapter();
		search.setQuery(text, false);
		waitUntil(() -> search.getSuggestionsAdapter() != before);
		List<String> names = new ArrayList<String>();
		Cursor rows = search.getSuggestionsAdapter().getCursor();
		for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
			// Column 1 of each row holds the suggested name that is collected.
			names.add(rows.getString(1));
		}
		return names;
	}
}
