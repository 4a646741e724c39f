/*
 * Drives the home circle's management screen end to end: the management slot starts
 * ManageShortCuts for a result, the test reorders, deletes, edits and picks favorites in its list,
 * and it checks each step against HomeScreenFavorite.getAll(). The list starts with four
 * favorites, whose order the assertions spell out as position and name. The screen's result
 * reaches the main activity only through returnResult with the kept start intent, so the circle
 * shows the pick and the new order only after that call and a settle.
 */
package de.ixrolor.leipzigmobil.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;

public class ManageShortCutsTest extends HomeTestBase {

	/**
	 * Renders the stored favorites as "position name" in list order, so one assertEquals on
	 * toString checks both the order and the position field each favorite carries, e.g. "[0 Hbf, 1
	 * LVB Service, 2 Cossi, 3 Völki]" after the drag.
	 */
	private static List<String> names() {
		List<String> names = new ArrayList<String>();
		for (HomeScreenFavorite favorite : HomeScreenFavorite.getAll()) {
			names.add(favorite.position + " " + favorite.name);
		}
		return names;
	}

	/**
	 * Sends one touch event in list coordinates, with down time and event time equal; the drag
	 * below goes through the list's own touch handling, not a click on the handle.
	 */
	private static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void shortcutsAreReorderedDeletedEditedAndPicked() throws Exception {
		LMMainNavigationActivity main = startHomeAndCloseInfo();
		slot(main, MANAGE).performClick();
		// The intent is kept because the screen's result must later be handed back to main with
		// the same start intent.
		Intent manageIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		ManageShortCuts manage = setup(Robolectric.buildActivity(ManageShortCuts.class, manageIntent));
		final ListView list = (ListView) manage.findViewById(R.id.listview);
		// The rows are laid out asynchronously, so the test polls until the adapter exists and all
		// four favorites have a row.
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 4);

		// drag Völki by its handle below Cossi
		View first = list.getChildAt(0);
		View handle = first.findViewById(R.id.dragndrop_img);
		// The horizontal center of the handle, kept for all three events so that only the vertical
		// motion moves the row.
		float x = handle.getLeft() + handle.getWidth() / 2f;
		// The handle's top is relative to its row, so the row's top is added to hit the handle's
		// center in list coordinates.
		touch(list, MotionEvent.ACTION_DOWN, x, first.getTop() + handle.getTop() + handle.getHeight() / 2f);
		// Two pixels above the fourth row's bottom still lies inside that row, so the dragged row
		// drops into the last position.
		float bottom = list.getChildAt(3).getBottom() - 2;
		touch(list, MotionEvent.ACTION_MOVE, x, bottom);
		touch(list, MotionEvent.ACTION_UP, x, bottom);
		settle();
		assertEquals("[0 Hbf, 1 LVB Service, 2 Cossi, 3 Völki]", names().toString());

		// delete Cossi: its row and its picture
		String cossiImage = HomeScreenFavorite.getAll().get(2).imagePath;
		// Checking first that the picture exists makes the later assertFalse prove the delete
		// removed it.
		assertTrue(new File(cossiImage).exists());
		list.getChildAt(2).findViewById(R.id.list_item_delete).performClick();
		// The delete only happens after the confirmation dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("[0 Hbf, 1 LVB Service, 2 Völki]", names().toString());
		assertFalse(new File(cossiImage).exists());

		// edit hands over to the configuration screen
		list.getChildAt(1).findViewById(R.id.list_item_edit).performClick();
		// Edit starts ConfigureShortCut as a plain start, handing over the favorite as the
		// "object" extra and its list index.
		Intent edit = shadowOf(manage).getNextStartedActivity();
		assertEquals(ConfigureShortCut.class.getName(), edit.getComponent().getClassName());
		assertEquals("LVB Service", ((HomeScreenFavorite) edit.getParcelableExtra("object")).name);
		assertEquals(1, edit.getIntExtra("index", -1));
		// a tap asks origin or destination; the pick goes to the circle
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.set_destination).performClick();
		assertEquals("Hbf", ((HomeScreenFavorite) shadowOf(manage).getResultIntent().getParcelableExtra("favorite")).name);
		// Robolectric does not deliver one activity's result to another, so the result code and
		// intent are passed on by hand.
		returnResult(main, manageIntent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
		settle();
		assertEquals("Hbf", caption(main, DESTINATION));
		// the circle is rebuilt from the managed list
		assertEquals("Völki", ((de.ixrolor.leipzigmobil.ui.base.DragDropItem) slot(main, 3).getTag()).getFavorite().name);
	}
}
