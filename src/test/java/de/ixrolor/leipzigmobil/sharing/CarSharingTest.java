package de.ixrolor.leipzigmobil.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.teilauto.search.TeilAutoSearchFragment;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoAvailableCarsActivity;

public class CarSharingTest extends SharingTestBase {

	/** Picks the list entry whose text holds the name, in the latest dialog's list. */
	static void pickInDialog(int listId, String name) throws Exception {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(listId) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, list);
			if (rowText(row).contains(name)) {
				list.performItemClick(row, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError(name + " not offered");
	}

	static String rowText(android.view.View row) {
		StringBuilder sb = new StringBuilder();
		if (row instanceof TextView) {
			sb.append(((TextView) row).getText()).append('|');
		} else if (row instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) {
				sb.append(rowText(((android.view.ViewGroup) row).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	@Test
	public void searchFromTheDrawerListsTheFreeCarsOfTheChosenStation() throws Exception {
		LMMainNavigationActivity main = mainNavigation();
		TeilAutoSearchFragment search = openFromDrawer(main, R.string.id_001, TeilAutoSearchFragment.class);
		TextView classes = (TextView) search.getView().findViewById(R.id.lm_teilauto_category);
		waitUntil(() -> classes.getText().toString().contains("Transporter"));

		// No place chosen yet: the code's own message.
		click(search.getView(), R.id.lm_search_action);
		waitForToast(main.getString(R.string.id_044));

		click(search.getView(), R.id.lm_teilauto_city_frame);
		pickInDialog(R.id.teilauto_city_dialog_city_list, "Leipzig");
		click(search.getView(), R.id.lm_teilauto_station_frame);
		pickInDialog(R.id.teilauto_station_dialog_station_list, "Hauptbahnhof Ostseite");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView station = (TextView) search.getView().findViewById(R.id.lm_teilauto_station);
		waitUntil(() -> "Hauptbahnhof Ostseite".equals(station.getText().toString()));

		click(search.getView(), R.id.lm_search_action);
		Intent intent = nextStarted(main);
		assertEquals(TeilAutoAvailableCarsActivity.class.getName(), intent.getComponent().getClassName());
		TeilAutoAvailableCarsActivity cars = org.robolectric.Robolectric.buildActivity(TeilAutoAvailableCarsActivity.class, intent).setup().get();
		ListView list = (ListView) cars.findViewById(R.id.listView);
		String shown = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown += rowText(list.getAdapter().getView(i, null, list));
		}
		assertTrue(shown, shown.contains("Hauptbahnhof Ostseite") && shown.contains("VW up!") && shown.contains("Skoda Octavia Combi"));
		assertTrue(shown, !shown.contains("Renault Zoe"));
	}
}
