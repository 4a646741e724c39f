/*
 * Drives the connection form's origin and destination type-ahead fields through one scenario: it
 * types partial text, picks a suggestion, and checks the adapter's leading items, the type,
 * coordinates and id of the point the form stores, the text left in the field, and the activity
 * started. All steps run in order on the same form, so each pick acts on the field state left by
 * the one before.
 */
package de.ixrolor.ui.fragments;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.SelectExistingShortCutActivity;
import de.ixrolor.leipzigmobil.ui.fragment.LMConnectionFragment;
import de.ixrolor.logic.LocationSearchAutoCompleteTextView;

public class TypeAheadTest extends JourneyTestBase {

	@Test
	public void theTypeAheadOffersItsFixedItemsRefinesAddressesAndFindsContactsAndPlaces() throws Exception {
		LMConnectionFragment form = openConnectionForm();
		LocationSearchAutoCompleteTextView origin = (LocationSearchAutoCompleteTextView) form.getView().findViewById(R.id.connection_origin);
		LocationSearchAutoCompleteTextView destination = (LocationSearchAutoCompleteTextView) form.getView().findViewById(R.id.connection_destination);

		// a street without a number is refined to its houses
		pick(origin, "Karl Liebkn", "Karl-Liebknecht-Straße, Leipzig");
		// After the street is picked, the adapter must hold three fixed items at positions 0 to 2,
		// with the favourites item at position 1.
		assertEquals(app.getString(R.string.id_3410), origin.getAdapter().getItem(0));
		assertEquals(app.getString(R.string.search_from_favorites), origin.getAdapter().getItem(1));
		assertEquals(app.getString(R.string.id_2657), origin.getAdapter().getItem(2));
		// Picking a numbered address must leave a GEO origin whose latitude matches 51.328 to
		// within 1e-6.
		pick(origin, null, "Karl-Liebknecht-Straße 50, Leipzig");
		assertEquals(ConnectionPoint.CONNECTION_POINT_TYPE.GEO, form.origin.getType());
		assertEquals(51.328, form.origin.getLatitude(), 1e-6);

		// a contact's address is searched in its turn
		pick(destination, "Anna", AddressBook.NAME + ", " + AddressBook.ADDRESS);
		pick(destination, null, AddressBook.ADDRESS);
		assertEquals(51.3396, form.destination.getLatitude(), 1e-6);
		assertEquals(AddressBook.ADDRESS, destination.getText().toString());

		// a place
		pick(destination, "Gewandh", "Gewandhaus zu Leipzig");
		assertEquals(ConnectionPoint.CONNECTION_POINT_TYPE.POI, form.destination.getType());
		assertEquals("poi-2", form.destination.getStationId());

		// the favourites item opens the shortcuts
		pick(origin, "", app.getString(R.string.search_from_favorites));
		// Choosing the favourites item must make the shortcut selection activity the next one
		// started from main.
		assertEquals(SelectExistingShortCutActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}
}
