/*
 * Drives one scenario from start to finish. The user logs in, opens the home map, finds the main
 * station's mobility point among the requested places and uses two of its bubble buttons. The
 * car-sharing button leads through the car-sharing search to the list of free cars. After the test
 * returns to the main navigation, the bike button picks a bike in a dialog and rents it on the
 * booking screen. The bubble view from the tap is kept and clicked again later, so it must still
 * be usable after the first detour.
 */
package de.ixrolor.leipzigmobil.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.shadows.ShadowDialog;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMHomeSearchMapFragment;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.home.HomeFragment;
import de.ixrolor.leipzigmobil.ui.home.MapHomeFragment;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeBookActivity;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoAvailableCarsActivity;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoSearchActivity;
import de.ixrolor.ui.departure.PlaceMapTest;

/** The mobility point's bubble on the drawer's map; its taxi button: PlaceMapTest. */
public class MobiPointTest extends SharingTestBase {

	@Test
	public void aMobilityPointsCarsAreSearchedAndItsBikeIsRented() throws Exception {
		login("anna", "geheim123");
		LMMainNavigationActivity main = startToMainNavigation();
		main.findViewById(R.id.info_screen_wrong_use_favourite_close_button).performClick(); // the first start's hint
		openDrawerEntry(main, MapHomeFragment.class); // "Karte": the home screen with its map
		HomeFragment home = shown(main, HomeFragment.class);
		LMHomeSearchMapFragment tray = (LMHomeSearchMapFragment) home.getChildFragmentManager().findFragmentById(R.id.lm_map_fragment);
		MapView map = tray.getMapView();
		// Zoom and centre are set before the request so that the request which follows covers the
		// station; its places arrive later, hence the wait below.
		map.getController().setZoom(15);
		map.getController().setCenter(new GeoPoint(51.3446, 12.3815));
		tray.startNewRequest();
		waitUntil(() -> PlaceMapTest.names(map).contains("Mobilitätsstation Hauptbahnhof"));
		// tap returns the bubble view, and both halves below click buttons on it.
		View point = PlaceMapTest.tap(map, "Mobilitätsstation Hauptbahnhof");

		// Car sharing: the search for the point's car-sharing station finds its free cars.
		click(point, R.id.bubble_button4);
		TeilAutoSearchActivity search = next(main);
		TextView classes = (TextView) search.findViewById(R.id.lm_teilauto_category);
		// The search needs its car classes loaded first; waiting for one known class keeps the
		// search from starting too early.
		waitUntil(() -> classes.getText().toString().contains("Transporter"));
		// click looks the button up from the content root and asserts that a listener handled the
		// click.
		click(search.findViewById(android.R.id.content), R.id.lm_search_action);
		TeilAutoAvailableCarsActivity cars = next(search);
		String shown = CarSharingTest.listText((ListView) cars.findViewById(R.id.listView));
		// The list's text is the failure message, so a miss shows what was actually listed.
		assertTrue(shown, shown.contains("Hauptbahnhof Ostseite") && shown.contains("VW up!"));

		// Bike: one of the station's bikes is chosen, handed to the booking screen and rented.
		backTo(main);
		click(point, R.id.bubble_button5);
		// Bike 10002 is picked in the list dialog, and the dialog's positive button hands it on.
		CarSharingTest.pickInDialog(R.id.listView, "10002");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		NextBikeBookActivity book = next(main);
		waitUntil(() -> book.findViewById(R.id.lm_nextbike_book_id) != null);
		// The booking screen must be prefilled with exactly the bike chosen in the dialog.
		assertEquals("10002", ((EditText) book.findViewById(R.id.lm_nextbike_book_id)).getText().toString());
		click(book.findViewById(android.R.id.content), R.id.lm_nextbike_book_action);
		// If this toast never appears, waitForToast fails and names the latest toast instead.
		waitForToast(book.getString(R.string.id_129));
	}
}
