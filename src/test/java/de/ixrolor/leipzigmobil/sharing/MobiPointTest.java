package de.ixrolor.leipzigmobil.sharing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.LMSearchMapActivity;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeBookActivity;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoSearchActivity;
import de.ixrolor.ui.departure.PlaceMapTest;
import de.ixrolor.ui.views.BaseInfoWindow.INFOWINDOW_CALL_ORIGIN;

/** The mobility point's bubble on the place map (the journey form's map); its taxi button: PlaceMapTest. */
public class MobiPointTest extends SharingTestBase {

	@Test
	public void aMobilityPointsCarSharingAndBikeButtonsLeadToTheirScreens() throws Exception {
		LMMainNavigationActivity main = mainNavigation();
		Location here = new Location(LocationManager.GPS_PROVIDER); // the fix the map waits for
		here.setLatitude(51.3440);
		here.setLongitude(12.3810);
		here.setAccuracy(20);
		here.setTime(System.currentTimeMillis());
		here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		LMSearchMapActivity activity = Robolectric.buildActivity(LMSearchMapActivity.class, new Intent(main, LMSearchMapActivity.class)
				.putExtra("callOrigin", INFOWINDOW_CALL_ORIGIN.CONNECTION)).setup().get();
		MapView map = PlaceMapTest.mapView(activity);
		PlaceMapTest.frame(map);
		PlaceMapTest.zoomTo(map, 14);
		waitUntil(() -> PlaceMapTest.names(map).contains("Mobilitätsstation Wilhelm-Leuschner-Platz"));
		View point = PlaceMapTest.tap(map, "Mobilitätsstation Wilhelm-Leuschner-Platz");

		// Car sharing: the search for the point's car-sharing station.
		click(point, R.id.bubble_button4);
		Intent cars = nextStarted(activity);
		assertEquals(TeilAutoSearchActivity.class.getName(), cars.getComponent().getClassName());
		assertEquals("teilAuto Leuschnerplatz", ((SearchPoi) cars.getParcelableExtra(TeilAutoSearchActivity.PARAM_STATION)).getName());
		assertEquals(1L, cars.getLongExtra(TeilAutoSearchActivity.PARAM_CITY_ID, 0));

		// Bike: one of the station's bikes is chosen and handed to the booking screen.
		click(point, R.id.bubble_button5);
		CarSharingTest.pickInDialog(R.id.listView, "10702");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		NextBikeBookActivity book = next(activity);
		waitUntil(() -> book.findViewById(R.id.lm_nextbike_book_id) != null);
		assertEquals("10702", ((EditText) book.findViewById(R.id.lm_nextbike_book_id)).getText().toString());
	}
}
