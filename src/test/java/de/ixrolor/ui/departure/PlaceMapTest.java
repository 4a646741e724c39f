/*
 * Exercises the place map screen under Robolectric, with the device near Leipzig Hauptbahnhof and
 * the app's requests answered by the test backend. Each test opens the map through openMap and
 * then drives it by hand. frame does Android's per-frame work by idling the main looper and
 * drawing the map, zoomTo and longPress simulate gestures, and tap calls a marker's private click
 * listener by reflection. All marker lookups go through markers, which collects Marker items from
 * every FolderOverlay. names redraws first, so each waitUntil poll sees the latest loaded places.
 * Results are read from the activity's result intent or its next started intent.
 */
package de.ixrolor.ui.departure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.search.ISearchResult;
import de.ixrolor.baselib.logic.objects.search.SearchAddress;
import de.ixrolor.leipzigmobil.AppTestBase;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMSearchMapActivity;
import de.ixrolor.logic.objects.PendingSearchAddress;
import de.ixrolor.ui.SplashScreen;
import de.ixrolor.ui.fragments.SearchMapFragment;
import de.ixrolor.ui.views.BaseInfoWindow;
import de.ixrolor.ui.views.BaseInfoWindow.INFOWINDOW_CALL_ORIGIN;

/**
 * The place map (LMSearchMapActivity with LMSearchMapFragment) as its callers open it, against the
 * places of the backend stand-in. The user stands at Leipzig Hauptbahnhof.
 */
public class PlaceMapTest extends AppTestBase {

	@Test
	public void theShownAreaGetsItsPlacesWithTheirIconsAndTheFilterHidesACategory() throws Exception {
		// With the CONNECTION origin the map shows every kind of place: stations, car sharing,
		// bikes and taxis. The STATION origin further below shows stations only.
		ActivityController<LMSearchMapActivity> controller = openMap(INFOWINDOW_CALL_ORIGIN.CONNECTION);
		// The location permission dialog pauses the screen once before the places arrive.
		controller.pause().resume();
		MapView map = mapView(controller.get());
		frame(map);

		// At zoom 15 the shown area around the device covers Hauptbahnhof and Augustusplatz but
		// not Südplatz or Connewitz, Kreuz.
		zoomTo(map, 15);
		waitUntil(() -> names(map).containsAll(Arrays.asList("Hauptbahnhof", "Augustusplatz", "teilAuto Hauptbahnhof Ostseite",
				"nextbike Hauptbahnhof Westseite", "Taxistand Hauptbahnhof")));
		assertFalse(names(map).contains("Südplatz"));
		assertFalse(names(map).contains("Connewitz, Kreuz"));
		// The stations' icon is the stand-in's square one, not the bundled pin placeholder.
		waitUntil(() -> names(map).contains("Hauptbahnhof") && square(marker(map, "Hauptbahnhof"))); // the places may be reloaded meanwhile
		// The tile URL is built from the backend root and checked only up to the zoom segment, so
		// the x and y values of the MapTile don't affect the result.
		assertTrue(((XYTileSource) map.getTileProvider().getTileSource()).getTileURLString(
				new org.osmdroid.tileprovider.MapTile(15, 17555, 10870)).startsWith(backend.rootUrl() + "/tiles/15/"));

		// frame idles the looper, so the filter panel's views exist before the label search runs.
		tapMenuItem(controller.get(), R.id.menu_filter);
		frame(map);
		TextView carSharing = filterButton(controller.get(), "teilAuto");
		// Toggling the teilAuto button hides car-sharing places only. The wait checks both sides:
		// the other kinds stay and the car-sharing place goes.
		carSharing.performClick();
		waitUntil(() -> names(map).containsAll(Arrays.asList("Hauptbahnhof", "nextbike Hauptbahnhof Westseite", "Taxistand Hauptbahnhof"))
				&& !names(map).contains("teilAuto Hauptbahnhof Ostseite"));
	}

	@Test
	public void aLongPressNamesTheAddressWhichGoesBackAsOrigin() throws Exception {
		ActivityController<LMSearchMapActivity> controller = openMap(INFOWINDOW_CALL_ORIGIN.CONNECTION);
		LMSearchMapActivity activity = controller.get();
		MapView map = mapView(activity);
		frame(map);

		// The pressed point lies a few dozen metres from the device position. The backend answers
		// with the address that appears as the window title.
		longPress(map, new GeoPoint(51.34365, 12.38120));
		// addressWindow skips pending address markers, so this waits for the resolved address and
		// its open window.
		waitUntil(() -> addressWindow(map) != null);
		View window = addressWindow(map).getView();
		assertEquals("Willy-Brandt-Platz 5, 04109 Leipzig",
				((TextView) window.findViewById(R.id.bubble_title)).getText().toString());

		// button1 returns the address as origin. The activity finishes with RESULT_ORIGIN and puts
		// a ConnectionPoint under the station extra.
		window.findViewById(R.id.bubble_button1).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(SearchMapActivity.RESULT_ORIGIN, shadowOf(activity).getResultCode());
		ConnectionPoint origin = (ConnectionPoint) shadowOf(activity).getResultIntent().getExtras().get("station");
		assertEquals("Willy-Brandt-Platz 5, 04109 Leipzig", origin.getName());
		assertEquals("MAP", shadowOf(activity).getResultIntent().getStringExtra("source"));
	}

	@Test
	public void aLongPressFarFromAnyAddressShowsTheServersMessageAndDropsThePendingPoint() throws Exception {
		ActivityController<LMSearchMapActivity> controller = openMap(INFOWINDOW_CALL_ORIGIN.CONNECTION);
		MapView map = mapView(controller.get());
		frame(map);
		zoomTo(map, 10);

		longPress(map, new GeoPoint(51.40, 12.30));
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Keine Adresse in der Nähe dieses Punktes gefunden.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After the error no marker may still hold a PendingSearchAddress; the temporary point
		// must have been removed.
		for (Marker marker : markers(map)) {
			assertFalse(marker.getRelatedObject() instanceof PendingSearchAddress);
		}
	}

	@Test
	public void placeDetailsShowDistanceMoreInformationAndTheirActions() throws Exception {
		ActivityController<LMSearchMapActivity> controller = openMap(INFOWINDOW_CALL_ORIGIN.CONNECTION);
		LMSearchMapActivity activity = controller.get();
		MapView map = mapView(activity);
		frame(map);
		zoomTo(map, 14);
		waitUntil(() -> names(map).containsAll(Arrays.asList("Hauptbahnhof", "teilAuto Hauptbahnhof Ostseite",
				"Taxistand Hauptbahnhof", "Mobilitätsstation Hauptbahnhof")));

		// A car-sharing place: what is free, and on request the details from its moreLink.
		View cars = tap(map, "teilAuto Hauptbahnhof Ostseite");
		assertEquals("2 von 2 Autos frei", text(cars, R.id.bubble_info));
		// The distance text has a trailing space. The pattern accepts 200 to 299 m from the
		// device.
		assertTrue(text(cars, R.id.bubble_distance).matches("2[0-9][0-9] m "));
		// button6 loads the details from the place's moreLink. They arrive asynchronously in
		// bubble_detail_text_1, hence the wait.
		cars.findViewById(R.id.bubble_button6).performClick();
		waitUntil(() -> text(cars, R.id.bubble_detail_text_1).length() > 0);
		assertEquals("Frei: VW up!, Skoda Octavia Combi", text(cars, R.id.bubble_detail_text_1));

		// A taxi stand: the dispatch counts the taxis waiting within 1 km (6 + 3 at two stands).
		View[] tapped = new View[1];
		// While the places reload, the taxi marker is briefly absent and marker() throws
		// AssertionError. Catching it lets waitUntil try again instead of failing.
		waitUntil(() -> { // the opened bubble may have moved the map, which then reloads its places
			try {
				tapped[0] = tap(map, "Taxistand Hauptbahnhof");
			} catch (AssertionError reloading) {
				// not yet shown again
			}
			return tapped[0] != null;
		});
		// A reload can reopen the bubble with a new view, so the text is read through openBubble
		// on every poll until the taxi count has arrived.
		waitUntil(() -> openBubble(map, "Taxistand Hauptbahnhof") != null
				&& text(openBubble(map, "Taxistand Hauptbahnhof"), R.id.bubble_info).startsWith("Taxis"));
		assertEquals("Taxis in der Nähe: 9", text(openBubble(map, "Taxistand Hauptbahnhof"), R.id.bubble_info));
		waitUntil(() -> names(map).contains("Mobilitätsstation Hauptbahnhof"));

		// A mobility point offers its car-sharing, bike and taxi places; the taxi one goes back.
		View point = tap(map, "Mobilitätsstation Hauptbahnhof");
		assertEquals(activity.getString(R.string.id_031), text(point, R.id.bubble_button4));
		assertEquals(activity.getString(R.string.id_075), text(point, R.id.bubble_button5));
		assertEquals(View.VISIBLE, point.findViewById(R.id.bubble_button9).getVisibility());
		// button9 returns the taxi place with RESULT_OK. It goes under PARAM_TAXI as an
		// ISearchResult, not under station.
		point.findViewById(R.id.bubble_button9).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Taxistand Hauptbahnhof", ((ISearchResult) shadowOf(activity).getResultIntent().getExtras()
				.get(LMSearchMapActivity.PARAM_TAXI)).getName());
	}

	@Test
	public void theActionBarSearchOpensTheDetailsOfAFarPlace() throws Exception {
		ActivityController<LMSearchMapActivity> controller = openMap(INFOWINDOW_CALL_ORIGIN.CONNECTION);
		LMSearchMapActivity activity = controller.get();
		MapView map = mapView(activity);
		frame(map);
		// Clicking the menu item's view expands the SearchView. Idling lets it be added before
		// first() walks the decor view to find it.
		activity.getWindow().getDecorView().findViewById(R.id.menu_search).performClick(); // the action bar's search icon
		shadowOf(Looper.getMainLooper()).idle();
		SearchView search = (SearchView) first(activity.getWindow().getDecorView(), SearchView.class);

		assertFalse(names(map).contains("Südplatz")); // 1.7 km away, off the shown area
		search.setQuery("Südpl", false);
		waitUntil(() -> search.getSuggestionsAdapter() != null && search.getSuggestionsAdapter().getCount() > 0);
		Cursor rows = search.getSuggestionsAdapter().getCursor();
		int position = -1;
		// Column 1 of the suggestions cursor holds the place name. The loop keeps the last
		// position named Südplatz, and position stays -1 if none matches.
		for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
			position = "Südplatz".equals(rows.getString(1)) ? rows.getPosition() : position;
		}
		assertTrue(position >= 0);
		AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
		// Calling the field's item click listener directly picks the suggestion, as a tap on it
		// would. Position and id are both the row index.
		field.getOnItemClickListener().onItemClick(null, null, position, position);
		// Choosing the far place adds its marker to the map and opens its info window, even though
		// it lay off the shown area.
		waitUntil(() -> names(map).contains("Südplatz") && marker(map, "Südplatz").getInfoWindow().isOpen());
		assertEquals("Südplatz", text(marker(map, "Südplatz").getInfoWindow().getView(), R.id.bubble_title));
	}

	@Test
	public void aStationsDetailsOpenItsDepartureBoard() throws Exception {
		ActivityController<LMSearchMapActivity> controller = openMap(INFOWINDOW_CALL_ORIGIN.CONNECTION);
		LMSearchMapActivity activity = controller.get();
		MapView map = mapView(activity);
		frame(map);
		waitUntil(() -> names(map).contains("Hauptbahnhof"));

		View station = tap(map, "Hauptbahnhof");
		assertEquals("Hauptbahnhof", text(station, R.id.bubble_title));
		// 40 to 49 m: the distance from the device at 51.3440, 12.3810 to the station marker.
		assertTrue(text(station, R.id.bubble_distance).matches("4[0-9] m "));
		assertEquals(View.VISIBLE, station.findViewById(R.id.bubble_navigation_arrow).getVisibility());
		assertEquals(View.VISIBLE, station.findViewById(R.id.bubble_button1).getVisibility());
		assertEquals(View.VISIBLE, station.findViewById(R.id.bubble_button3).getVisibility());
		// button2 opens the departure board. The class is checked by package prefix and name
		// suffix, not equality, so any class in that package whose name ends in
		// StationMonitorActivity passes.
		station.findViewById(R.id.bubble_button2).performClick();
		Intent board = nextStarted(activity);
		assertEquals(StationMonitorActivity.class.getPackage().getName(), board.getComponent().getClassName()
				.substring(0, StationMonitorActivity.class.getPackage().getName().length()));
		assertTrue(board.getComponent().getClassName().endsWith("StationMonitorActivity"));
		// Station id 13000 is Hauptbahnhof's id in the backend data.
		assertEquals("13000", ((ConnectionPoint) board.getExtras().get("station")).getStationId());
		assertEquals("MAP", board.getStringExtra("source"));
	}

	@Test
	public void forTheStationChoiceATappedStationGoesBack() throws Exception {
		ActivityController<LMSearchMapActivity> controller = openMap(INFOWINDOW_CALL_ORIGIN.STATION);
		LMSearchMapActivity activity = controller.get();
		MapView map = mapView(activity);
		frame(map);
		zoomTo(map, 15);
		// The station choice shows stations only.
		waitUntil(() -> names(map).containsAll(Arrays.asList("Augustusplatz", "Hauptbahnhof")));
		// Sorting makes the exact-list check independent of marker order. Any place of another
		// kind in the list would fail it.
		assertEquals(Arrays.asList("Augustusplatz", "Hauptbahnhof"), sorted(names(map)));

		// In the station choice, clicking the bubble view itself returns the station; no button is
		// involved.
		tap(map, "Augustusplatz").performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		ConnectionPoint station = (ConnectionPoint) shadowOf(activity).getResultIntent().getExtras().get("station");
		assertEquals("11001", station.getStationId());
		assertEquals("MAP", shadowOf(activity).getResultIntent().getStringExtra("source"));
	}

	@Test
	public void turningTheDeviceKeepsTheMapWithItsPlaces() throws Exception {
		ActivityController<LMSearchMapActivity> controller = openMap(INFOWINDOW_CALL_ORIGIN.STATION);
		frame(mapView(controller.get()));
		waitUntil(() -> names(mapView(controller.get())).contains("Hauptbahnhof"));
		SearchMapFragment before = (SearchMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.near_stations_content);

		// recreate runs the destroy and create cycle of a rotation. The identical fragment
		// instance must come back, and no second fragment may be added.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(before == controller.get().getSupportFragmentManager().findFragmentById(R.id.near_stations_content));
		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
		// the kept places are laid on the new map by a background task
		waitUntil(() -> names(mapView(controller.get())).contains("Hauptbahnhof"));
	}

	// ------------------------------------------------------------------------------------------

	/** Starts the app, then the map as its callers do (extra callOrigin), the user at Hauptbahnhof. */
	ActivityController<LMSearchMapActivity> openMap(INFOWINDOW_CALL_ORIGIN origin) throws Exception {
		// next is applied twice to get from the splash screen to the main activity, which becomes
		// the map's caller.
		Activity splash = setup(Robolectric.buildActivity(SplashScreen.class));
		Activity main = next(next(splash));
		// The position is set before the map starts, so the first view and all distances are
		// computed from it.
		locateDeviceAt(51.3440, 12.3810);
		Intent intent = new Intent(main, LMSearchMapActivity.class).putExtra("callOrigin", origin);
		ActivityController<LMSearchMapActivity> map = Robolectric.buildActivity(LMSearchMapActivity.class, intent);
		setup(map);
		return map;
	}

	public static MapView mapView(LMSearchMapActivity activity) {
		// The map is looked up on each call because recreate replaces the activity, and code
		// holding an old reference would read the old map.
		return ((SearchMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.near_stations_content)).getMapView();
	}

	/** What Android does on each frame: idle the main thread and draw the map. */
	public static void frame(MapView map) {
		// Idling before drawing runs queued UI work. Idling after runs what drawing posted, such
		// as requests for a changed area.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		try {
			// The bitmap has the view's size, so a map that is not yet laid out makes createBitmap
			// throw, and that RuntimeException is swallowed too.
			map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		} catch (RuntimeException e) {
			// Robolectric's canvas cannot draw some bitmaps; the markers are drawn before that.
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** The user zooms (pinch); the map asks for the places of the new area. */
	public static void zoomTo(MapView map, int zoom) {
		map.getController().setZoom(zoom);
		frame(map);
	}

	public static void longPress(MapView map, GeoPoint point) {
		// toPixels converts the point to screen coordinates for the current zoom and centre. The
		// events use these coordinates relative to the map view.
		Point offset = map.getProjection().toPixels(point, null);
		long down = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, offset.x, offset.y, 0));
		// Holding for 1500 ms between down and up exceeds Android's long-press timeout, so the
		// press is reported as a long press, not a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, offset.x, offset.y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	public static List<Marker> markers(MapView map) {
		List<Marker> result = new ArrayList<Marker>();
		for (Overlay overlay : map.getOverlays()) {
			// Only markers inside a FolderOverlay are collected. Markers added directly to the
			// map's overlays are not found by any helper here.
			if (overlay instanceof FolderOverlay) {
				// Copying the items first means that changes to the folder during a reload don't
				// touch the list being iterated.
				for (Overlay item : new ArrayList<Overlay>(((FolderOverlay) overlay).getItems())) {
					if (item instanceof Marker) {
						result.add((Marker) item);
					}
				}
			}
		}
		return result;
	}

	public static List<String> names(MapView map) {
		// Redrawing first lets newly loaded places appear before the names are read, which makes
		// names usable as a waitUntil condition.
		frame(map);
		List<String> names = new ArrayList<String>();
		for (Marker marker : markers(map)) {
			// Every collected marker must carry an ISearchResult as related object, or the cast
			// throws.
			names.add(((ISearchResult) marker.getRelatedObject()).getName());
		}
		return names;
	}

	static Marker marker(MapView map, String name) {
		for (Marker marker : markers(map)) {
			if (name.equals(((ISearchResult) marker.getRelatedObject()).getName())) {
				return marker;
			}
		}
		// The message lists the names currently on the map, which means another frame is drawn
		// while the failure is built.
		throw new AssertionError("no marker " + name + " in " + names(map));
	}

	/** The user taps the marker: the map runs the marker's click handler; the open window's view. */
	public static View tap(MapView map, String name) throws Exception {
		Marker marker = marker(map, name);
		// The private listener field is read by reflection and called as a touch would call it.
		// The field name must match the Marker class in use.
		Field listener = Marker.class.getDeclaredField("mOnMarkerClickListener");
		listener.setAccessible(true);
		((Marker.OnMarkerClickListener) listener.get(marker)).onMarkerClick(marker, map);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// A tap must open the info window. Its view is returned so callers can read and click the
		// bubble.
		assertTrue(marker.getInfoWindow().isOpen());
		return marker.getInfoWindow().getView();
	}

	/** The view of the place's open bubble, which a reload of the places opens anew; null while none is open. */
	static View openBubble(MapView map, String name) {
		for (Marker marker : markers(map)) {
			// Unlike marker(), this returns null instead of throwing and tolerates markers without
			// an info window, so it can be polled during reloads.
			if (name.equals(((ISearchResult) marker.getRelatedObject()).getName()) && marker.getInfoWindow() != null
					&& marker.getInfoWindow().isOpen()) {
				return marker.getInfoWindow().getView();
			}
		}
		return null;
	}

	static List<String> sorted(List<String> names) {
		// Sorts in place and returns the same list instance.
		java.util.Collections.sort(names);
		return names;
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static boolean square(Marker marker) throws Exception {
		// The icon is read from the private mIcon field. Any drawable that is not a BitmapDrawable
		// counts as not square.
		Field icon = Marker.class.getDeclaredField("mIcon");
		icon.setAccessible(true);
		if (!(icon.get(marker) instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) icon.get(marker)).getBitmap();
		return bitmap.getWidth() == bitmap.getHeight();
	}

	public static BaseInfoWindow addressWindow(MapView map) {
		for (Marker marker : markers(map)) {
			// Pending addresses are excluded, so only a resolved address with an open window
			// matches. null means none is open yet.
			if (marker.getRelatedObject() instanceof SearchAddress && !(marker.getRelatedObject() instanceof PendingSearchAddress)
					&& marker.getInfoWindow().isOpen()) {
				return (BaseInfoWindow) marker.getInfoWindow();
			}
		}
		return null;
	}

	static TextView filterButton(Activity activity, String label) {
		// Searches the filter fragment's view tree for a TextView with exactly this text. A
		// missing button fails the test here, not later with a null.
		TextView found = find(activity.findViewById(R.id.places_filter_fragment), label);
		if (found == null) {
			throw new AssertionError("no filter button " + label);
		}
		return found;
	}

	static View first(View view, Class<?> type) {
		// Depth-first and pre-order: the view itself is tested before its children, and the first
		// match in child order wins.
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static TextView find(View view, String label) {
		// The label match is exact and case-sensitive on the displayed text.
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
