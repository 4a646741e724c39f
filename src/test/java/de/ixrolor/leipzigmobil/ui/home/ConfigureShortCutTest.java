package de.ixrolor.leipzigmobil.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;


import org.junit.Test;
import org.robolectric.Robolectric;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Station;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.base.DragDropItem;
import de.ixrolor.logic.HistoryDBHelper;
import de.ixrolor.logic.objects.shortcut.ShortCut;

public class ConfigureShortCutTest extends HomeTestBase {

	@Test
	public void aNewShortcutFromTheFirstFreeSlotGetsItsPointAndName() throws Exception {
		LMMainNavigationActivity main = startHomeAndCloseInfo();
		Station station = new Station();
		station.setId("11004");
		station.setName("Leipzig, Südplatz");
		station.setLatitude(51.32852);
		station.setLongitude(12.3739);
		station.setType("ST");
		new HistoryDBHelper(app).addEntryToHistory(new ShortCut(null, new ConnectionPoint(station), System.currentTimeMillis()));

		// the first free slot of the circle
		slot(main, 6).performClick();
		Intent selectIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(4, selectIntent.getIntExtra("index", -1));
		SelectShortCut select = Robolectric.buildActivity(SelectShortCut.class, selectIntent).setup().get();
		((ListView) select.findViewById(R.id.nl_listview)).performItemClick(null, 0, 0);
		Intent configureIntent = shadowOf(select).getNextStartedActivity();
		ConfigureShortCut configure = Robolectric.buildActivity(ConfigureShortCut.class, configureIntent).setup().get();
		settle();
		EditText name = (EditText) configure.findViewById(R.id.name);
		assertEquals("Leipzig, Südplatz", name.getHint().toString());
		name.setText("Süd");

		configure.findViewById(R.id.button).performClick();
		settle();
		HomeScreenFavorite saved = HomeScreenFavorite.favoriteForPosition(HomeScreenFavorite.getAll(), 4);
		assertEquals("Süd", saved.name);
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		shadowOf(select).receiveResult(configureIntent, shadowOf(configure).getResultCode(), shadowOf(configure).getResultIntent());
		shadowOf(main).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		settle();
		assertEquals("Süd", ((DragDropItem) slot(main, 6).getTag()).getFavorite().name);
	}
}
