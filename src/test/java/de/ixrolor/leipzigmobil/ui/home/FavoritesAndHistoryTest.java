/*
 * Tests that the star on a history row in SelectConnectionPoint adds that point as a favourite
 * under the "MDV" region in FavoriteDBHelper, leaving "VMS" empty, and that a second tap removes
 * it again.
 */
package de.ixrolor.leipzigmobil.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.logic.FavoriteDBHelper;

public class FavoritesAndHistoryTest extends HomeTestBase {

	@Test
	public void theHistoryStarMakesAFavouriteOfTheRegionAndTakesItBack() throws Exception {
		LMMainNavigationActivity main = startHomeAndCloseInfo();
		// Seeded before the picker opens, so its history list holds exactly the one Südplatz row.
		searchedSuedplatzBefore();

		tap(slot(main, ORIGIN));
		SelectConnectionPoint picker = setup(Robolectric.buildActivity(SelectConnectionPoint.class,
				shadowOf(main).getNextStartedActivity()));
		ListView history = (ListView) picker.findViewById(R.id.nl_listview);
		assertEquals(1, history.getAdapter().getCount());
		FavoriteDBHelper favorites = new FavoriteDBHelper(app);

		// The first tap on the star stores the point as a favourite.
		history.getChildAt(0).findViewById(R.id.fav_selector_icon).performClick();
		assertEquals(1, favorites.getFavorites("MDV").size());
		assertEquals("Leipzig, Südplatz", ((ConnectionPoint) favorites.getFavorites("MDV").get(0).getEquivalentObject()).getName());
		assertEquals(0, favorites.getFavorites("VMS").size());

		// A second tap on the same star deletes it, leaving the region empty.
		history.getChildAt(0).findViewById(R.id.fav_selector_icon).performClick();
		assertEquals(0, favorites.getFavorites("MDV").size());
	}
}
