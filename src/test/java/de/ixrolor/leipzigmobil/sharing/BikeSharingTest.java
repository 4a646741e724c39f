package de.ixrolor.leipzigmobil.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMMainNavigationActivity;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeBookFragment;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeBookingsActivity;

public class BikeSharingTest extends SharingTestBase {

	@Test
	public void aScannedBikeIsBookedAndShownInTheRentals() throws Exception {
		login("anna", "geheim");
		LMMainNavigationActivity main = mainNavigation();
		NextBikeBookFragment book = openFromDrawer(main, R.string.id_002, NextBikeBookFragment.class);
		EditText number = (EditText) book.getView().findViewById(R.id.lm_nextbike_book_id);

		// No number yet: the code's own message.
		click(book.getView(), R.id.lm_nextbike_book_action);
		waitForToast(main.getString(R.string.id_133));

		// The device's scanner answers with the code on the bike.
		click(book.getView(), R.id.lm_nextbike_qr);
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "https://nxtb.it/10003").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		assertEquals("10003", number.getText().toString());

		click(book.getView(), R.id.lm_nextbike_book_action);
		waitForToast(main.getString(R.string.id_129));
		NextBikeBookingsActivity rentals = next(main);
		ListView rows = (ListView) rentals.findViewById(R.id.listView);
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		String shown = CarSharingTest.listText(rows);
		assertTrue(shown, shown.contains("10003") && shown.contains("1,00 €"));
		assertEquals("", number.getText().toString());
	}
}
