/*
 * Tests setting the origin by a long press on the search map. The form's map entry opens
 * LMSearchMapActivity, and a long press at a coordinate yields an address marker. The marker's
 * first bubble button returns the address to the form, and the search then starts from a GEO
 * point. addressWindow finds the opened info window by drawing the map and then walking its folder
 * overlays.
 */
package de.ixrolor.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.search.SearchAddress;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMSearchMapActivity;
import de.ixrolor.leipzigmobil.ui.fragment.LMConnectionFragment;
import de.ixrolor.logic.LocationSearchAutoCompleteTextView;
import de.ixrolor.logic.objects.PendingSearchAddress;

public class ReverseGeocodingTest extends JourneyTestBase {

	@Test
	public void theAddressOfALongPressOnTheFormsMapBecomesTheOrigin() throws Exception {
		locateDeviceAt(51.3440, 12.3810); // the user stands at Hauptbahnhof
		LMConnectionFragment form = openConnectionForm();
		LocationSearchAutoCompleteTextView origin = (LocationSearchAutoCompleteTextView) form.getView().findViewById(R.id.connection_origin);
		// Picking id_3410 with empty text starts the map screen, which is then built here from
		// that Intent.
		pick(origin, "", app.getString(R.string.id_3410));
		Intent started = nextStarted(main);
		assertEquals(LMSearchMapActivity.class.getName(), started.getComponent().getClassName());
		LMSearchMapActivity mapScreen = setup(org.robolectric.Robolectric.buildActivity(LMSearchMapActivity.class, started));
		MapView map = ((SearchMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.near_stations_content)).getMapView();
		// Idles 400 ms of looper time before the map's projection is used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

		// a long press next to Willy-Brandt-Platz 5 asks the SEARCH module's reverse look-up
		Point offset = map.getProjection().toPixels(new GeoPoint(51.34365, 12.38120), null);
		// The geo point is converted to pixels so that an ACTION_DOWN, 1500 ms of looper time and
		// an ACTION_UP at the same pixel form the long press; both events share the down time.
		long down = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, offset.x, offset.y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, offset.x, offset.y, 0));
		// The address arrives asynchronously, so the wait lasts until a resolved address marker,
		// not the pending one, has an open window.
		waitUntil(() -> addressWindow(map) != null);
		View window = addressWindow(map);
		assertEquals("Willy-Brandt-Platz 5, 04109 Leipzig", ((TextView) window.findViewById(R.id.bubble_title)).getText().toString());

		// its origin button hands the address back to the form, which searches from it
		window.findViewById(R.id.bubble_button1).performClick();
		// The map screen's result code and Intent are forwarded to main under the original Intent.
		returnResult(main, started, shadowOf(mapScreen).getResultCode(), shadowOf(mapScreen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Willy-Brandt-Platz 5, 04109 Leipzig", origin.getText().toString());
		pick((LocationSearchAutoCompleteTextView) form.getView().findViewById(R.id.connection_destination), "Südpl", "Leipzig, Südplatz");
		form.getView().findViewById(R.id.connection_search).performClick();
		Intent list = nextStarted(main);
		ConnectionPoint from = list.getParcelableExtra("origin");
		// The origin is a GEO point at 51.3437 / 12.3813; these differ from the pressed 51.34365 /
		// 12.38120 by more than the 1e-6 tolerance, so the raw press position would fail.
		assertEquals(ConnectionPoint.CONNECTION_POINT_TYPE.GEO, from.getType());
		assertEquals(51.3437, from.getLatitude(), 1e-6);
		assertEquals(12.3813, from.getLongitude(), 1e-6);
	}

	/** The open window of the looked-up address (not of the point still waiting for its answer). */
	private static View addressWindow(MapView map) {
		// Draws the map onto an off-screen bitmap of its own size before the overlays are read.
		try {
			map.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(map.getWidth(), map.getHeight(),
					android.graphics.Bitmap.Config.ARGB_8888)));
		} catch (RuntimeException e) {
			// Robolectric's canvas cannot draw some bitmaps; the markers are drawn before that.
		}
		for (Overlay overlay : map.getOverlays()) {
			// Only the children of FolderOverlays are searched; every other overlay contributes an
			// empty list.
			for (Overlay item : overlay instanceof FolderOverlay ? ((FolderOverlay) overlay).getItems() : java.util.Collections.<Overlay>emptyList()) {
				Object point = item instanceof Marker ? ((Marker) item).getRelatedObject() : null;
				// A marker counts only if its related object is a SearchAddress that is not a
				// PendingSearchAddress and its info window is open; null is returned when none
				// matches.
				if (point instanceof SearchAddress && !(point instanceof PendingSearchAddress) && ((Marker) item).getInfoWindow().isOpen()) {
					return ((Marker) item).getInfoWindow().getView();
				}
			}
		}
		return null;
	}
}
