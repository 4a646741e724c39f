/*
 * Tests that create a home-screen shortcut end to end: a free circle slot or the manager's plus
 * opens SelectShortCut, a point chosen there opens ConfigureShortCut, and a picture taken from the
 * gallery or the camera is cropped by CropImageActivity before the shortcut is saved. configure()
 * fills the fields select and configureIntent, which cropAndSave() and the tests use afterwards to
 * pass each activity's result back to the one that started it, so configure() must run first. Each
 * result is handed back by hand in reverse order: crop to configure, configure to select, select
 * to the home screen or the manager. Native graphics mode lets the 300 x 200 picture decode at its
 * real size, so the square check proves that the crop was made.
 */
package de.ixrolor.leipzigmobil.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.base.DragDropItem;

/**
 * Real pictures: Robolectric's legacy graphics decode the copied picture as 100 x 100, square before
 * the crop.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigureShortCutTest extends HomeTestBase {

	/**
	 * Set by configure(); the tests read its result after cropAndSave() to return it to the screen
	 * that opened it.
	 */
	private SelectShortCut select;
	/**
	 * The intent that opened ConfigureShortCut, needed to give ConfigureShortCut's result back to
	 * select as the answer to that request.
	 */
	private Intent configureIntent;

	/** Picks Südplatz from SelectShortCut's history and names the new shortcut "Süd". */
	private ConfigureShortCut configure(Intent selectIntent) throws Exception {
		searchedSuedplatzBefore();
		select = setup(Robolectric.buildActivity(SelectShortCut.class, selectIntent));
		((ListView) select.findViewById(R.id.nl_listview)).performItemClick(null, 0, 0);
		configureIntent = started(select, ConfigureShortCut.class);
		ConfigureShortCut configure = setup(Robolectric.buildActivity(ConfigureShortCut.class, configureIntent));
		settle();
		EditText name = (EditText) configure.findViewById(R.id.name);
		// Before any name is typed, the hint shows the chosen point's full name.
		assertEquals("Leipzig, Südplatz", name.getHint().toString());
		name.setText("Süd");
		return configure;
	}

	/** A picture the test made, 300 x 200; the crop makes it square. */
	private static void picture(OutputStream out) throws Exception {
		// Deliberately not square, 300 x 200, so a saved picture with equal sides can only come
		// from the crop.
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// PNG is lossless, so the quality argument of 100 has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// The stream is closed here, so callers, including the content resolver stream for the
		// camera test, do not close it themselves.
		out.close();
	}

	/** The picture is copied in the background, then cropped; the shortcut is saved at the index. */
	private void cropAndSave(ConfigureShortCut configure, int index) throws Exception {
		Intent crop = started(configure, CropImageActivity.class);
		CropImageActivity cropping = setup(Robolectric.buildActivity(CropImageActivity.class, crop));
		settle();
		cropping.findViewById(R.id.button_finish_crop).performClick();
		// Waiting for isFinishing ensures the result code and intent are set before they are read.
		waitUntil(() -> cropping.isFinishing()); // the crop is written in the background
		// Hands the crop's result to ConfigureShortCut, as onActivityResult would be called for
		// the crop request.
		returnResult(configure, crop, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());
		configure.findViewById(R.id.button).performClick();
		settle();
		// The shortcut is looked up by its stored index, not by its slot on the circle.
		HomeScreenFavorite saved = HomeScreenFavorite.favoriteForPosition(HomeScreenFavorite.getAll(), index);
		assertEquals("Süd", saved.name);
		// Robolectric reads the size from the file's own header, and gives 100 x 100 for no file
		assertTrue(saved.imagePath, new File(saved.imagePath).isFile());
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.imagePath, size);
		// A positive width shows that the file's own header was decoded.
		assertTrue(size.outWidth > 0);
		// Equal sides prove the 300 x 200 picture was cut to a square.
		assertEquals(size.outWidth, size.outHeight);
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		// ConfigureShortCut's result goes back to select, and the caller then returns select's
		// result to its own starter.
		returnResult(select, configureIntent, shadowOf(configure).getResultCode(), shadowOf(configure).getResultIntent());
	}

	@Test
	public void aNewShortcutFromTheFirstFreeSlotGetsPointNameAndSquareGalleryPicture() throws Exception {
		LMMainNavigationActivity main = startHomeAndCloseInfo();
		slot(main, 6).performClick(); // the first free slot of the circle
		Intent selectIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		// The new shortcut gets index 4 even though it sits in slot 6, because indices and slot
		// numbers are counted separately.
		assertEquals(4, selectIntent.getIntExtra("index", -1));
		ConfigureShortCut configure = configure(selectIntent);

		// The picture is written to the app's cache and offered back as the gallery's answer
		// through a file Uri.
		File picture = new File(app.getCacheDir(), "gallery.png");
		picture(new FileOutputStream(picture));
		configure.findViewById(R.id.galleryButton).performClick();
		Intent gallery = shadowOf(configure).getNextStartedActivityForResult().intent;
		returnResult(configure, gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		cropAndSave(configure, 4);
		returnResult(main, selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		settle();
		// Slot 6 now carries the saved favourite, so the result travelled back through every
		// screen.
		assertEquals("Süd", ((DragDropItem) slot(main, 6).getTag()).getFavorite().name);
	}

	@Test
	public void theManagersPlusMakesAShortcutWithACameraPicture() throws Exception {
		LMMainNavigationActivity main = startHomeAndCloseInfo();
		slot(main, MANAGE).performClick();
		ManageShortCuts manage = setup(Robolectric.buildActivity(ManageShortCuts.class,
				shadowOf(main).getNextStartedActivityForResult().intent));
		ListView list = (ListView) manage.findViewById(R.id.listview);
		// The manager's list first shows the four default shortcuts; the wait covers its adapter
		// being filled later.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		tapMenuItem(manage, R.id.menu_new_shortcut);
		Intent selectIntent = shadowOf(manage).getNextStartedActivityForResult().intent;
		assertEquals(SelectShortCut.class.getName(), selectIntent.getComponent().getClassName());
		assertEquals(4, selectIntent.getIntExtra("index", -1));
		ConfigureShortCut configure = configure(selectIntent);

		// the device's camera writes a picture the test made into the screen's file
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new android.content.pm.ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		Field roots = FileProvider.class.getDeclaredField("sCache"); // static: still the storage of an earlier test
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		configure.findViewById(R.id.pictureButton).performClick();
		Intent shot = shadowOf(configure).getNextStartedActivityForResult().intent;
		Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the picture through the content resolver to the output Uri, just as the
		// camera app would.
		picture(app.getContentResolver().openOutputStream(output));
		// The result carries no data, since the picture exists only in the output file.
		returnResult(configure, shot, Activity.RESULT_OK, null);
		cropAndSave(configure, 4);
		returnResult(manage, selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// The list grows from 4 to 5 once the new shortcut is saved and returned.
		waitUntil(() -> list.getAdapter().getCount() == 5);
	}
}
