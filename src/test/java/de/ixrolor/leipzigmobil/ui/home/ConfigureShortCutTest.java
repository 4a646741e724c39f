package de.ixrolor.leipzigmobil.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;


import java.io.File;
import java.io.FileOutputStream;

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
	public void aNewShortcutFromTheFirstFreeSlotGetsPointNameAndSquareGalleryPicture() throws Exception {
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

		// the gallery answers with a picture the test made, 300 x 200; the crop makes it square
		File picture = new File(app.getCacheDir(), "gallery.png");
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		configure.findViewById(R.id.galleryButton).performClick();
		Intent gallery = shadowOf(configure).getNextStartedActivityForResult().intent;
		shadowOf(configure).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		final ConfigureShortCut configuring = configure;
		final Intent[] cropIntents = new Intent[1];
		waitUntil(() -> { // the picture is copied in the background, then the crop opens
			Intent next = shadowOf(configuring).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getClassName().equals(CropImageActivity.class.getName())) {
				cropIntents[0] = next;
			}
			return cropIntents[0] != null;
		});
		Intent cropIntent = cropIntents[0];
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		settle();
		crop.findViewById(R.id.button_finish_crop).performClick();
		settle();
		shadowOf(configure).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		settle();

		configure.findViewById(R.id.button).performClick();
		settle();
		HomeScreenFavorite saved = HomeScreenFavorite.favoriteForPosition(HomeScreenFavorite.getAll(), 4);
		assertEquals("Süd", saved.name);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.imagePath, size);
		assertTrue(size.outWidth > 0);
		assertEquals(size.outWidth, size.outHeight);
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		shadowOf(select).receiveResult(configureIntent, shadowOf(configure).getResultCode(), shadowOf(configure).getResultIntent());
		shadowOf(main).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		settle();
		assertEquals("Süd", ((DragDropItem) slot(main, 6).getTag()).getFavorite().name);
	}
}
