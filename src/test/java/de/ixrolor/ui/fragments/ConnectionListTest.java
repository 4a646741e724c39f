/*
 * Drives the connection list end to end: each test fills the journey form through searchFromForm
 * or augustusplatzToConnewitz, waits for results, then taps rows, price fields or menu items and
 * checks the Intent each tap starts. Row and price views exist only as fixed sets of four ids, so
 * a connection's index in the fragment's list picks the matching view, and first() fails any index
 * past that page. routeMap opens a connection's detail and follows a leg's map button; the taxi
 * and car tests reuse it. Searches that depend on the individual transport filter write it to
 * preferences before the form is filled.
 */
package de.ixrolor.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;
import org.junit.Test;

import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.shortcut.BaseShortCut;
import de.ixrolor.logic.FavoriteDBHelper;
import de.ixrolor.logic.objects.shortcut.ShortCut;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Section;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.nextbike.NextBikeBookActivity;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoSearchActivity;
import de.ixrolor.leipzigmobil.ui.fragment.MultiModalConnectionListContainerFragment;
import de.ixrolor.leipzigmobil.ui.taxi.TaxiSearchActivity;
import de.ixrolor.leipzigmobil.ui.LMConnectionDetailActivity;
import de.ixrolor.leipzigmobil.ui.MultiModalConnectionList;
import de.ixrolor.baselib.navigation.types.route.MapQuestParser;
import de.ixrolor.payment.ui.ProductListActivity;
import de.ixrolor.ui.connection.adapter.ConnectionAdapterItem;
import de.ixrolor.ui.routing.FootPathMapActivity;

public class ConnectionListTest extends JourneyTestBase {

	@Test
	public void theListShowsTheConnectionsComputedForTheInputAndATicketTapOpensTheTicketList() throws Exception {
		// searchFromForm types each partial text, picks the drop-down entry with the full name for
		// both ends and returns the list activity that the search button starts.
		MultiModalConnectionList list = searchFromForm("Goerdeler", "Leipzig, Goerdelerring", "Karl-Liebknecht 100",
				"Karl-Liebknecht-Straße 100, Leipzig");
		// The duration view can exist before its text is set, so the wait needs both the view and
		// a non-empty text; otherwise the later duration comparison could run against an empty
		// string.
		waitUntil(() -> list.findViewById(R.id.duration_1) != null
				&& ((TextView) list.findViewById(R.id.duration_1)).getText().length() > 0);

		list.findViewById(R.id.connection_1).performClick();
		// The row tap starts the detail, which receives the connection as a JSON string extra; it
		// is parsed here so its fields can be compared with what the row shows.
		Intent detail = nextStarted(list);
		assertEquals(LMConnectionDetailActivity.class.getName(), detail.getComponent().getClassName());
		JSONObject connection = new JSONObject(detail.getStringExtra("connection"));
		// The first row's duration text must equal the duration field of the connection it hands
		// on.
		assertEquals(((TextView) list.findViewById(R.id.duration_1)).getText().toString(), connection.getString("duration"));
		assertEquals("Leipzig, Goerdelerring", connection.getJSONObject("departureStation").getString("name"));
		assertEquals("Karl-Liebknecht-Straße 100, Leipzig", connection.getJSONObject("arrivalAddress").getString("name"));
		// Takes the last entry of sections: the trip must end with a walk that starts at Südplatz,
		// the final stop before the street address.
		JSONObject walk = connection.getJSONArray("sections").getJSONObject(connection.getJSONArray("sections").length() - 1);
		assertEquals("WALK", walk.getString("sectionType"));
		assertEquals("Leipzig, Südplatz", walk.getJSONObject("departureStation").getString("name"));
		// The price text must be visible before the price field is tapped.
		assertEquals(View.VISIBLE, ((TextView) list.findViewById(R.id.text_price_1)).getVisibility());

		list.findViewById(R.id.price_1).performClick();
		Intent tickets = nextStarted(list);
		assertEquals(ProductListActivity.class.getName(), tickets.getComponent().getClassName());
		// The ticket list gets the connection's own ticketListLink as its url, and the suffix
		// check pins the zone query to 110.
		assertEquals(connection.getString("ticketListLink"), tickets.getStringExtra("url"));
		assertTrue(tickets.getStringExtra("url").endsWith("ticketlist?zones=110"));
		// Building the shop from that Intent loads its product groups, and the wait ends only when
		// the adapter holds exactly three.
		ProductListActivity shop = setup(Robolectric.buildActivity(ProductListActivity.class, tickets));
		ListView offered = (ListView) shop.findViewById(R.id.lv_productgroups);
		waitUntil(() -> offered.getAdapter() != null && offered.getAdapter().getCount() == 3); // the tickets valid in zone 110
	}

	/** Searches Augustusplatz to Connewitz with these individual transport modes and waits for the list's prices. */
	private MultiModalConnectionList augustusplatzToConnewitz(String ivFilter) throws Exception {
		// The preference is written before searchFromForm, so it is already set when the search
		// runs and the list opens.
		app.getPrefUtility().writeStringToPreferences("connection_iv_filter", ivFilter);
		MultiModalConnectionList list = searchFromForm("Augustuspl", "Leipzig, Augustusplatz", "Connewitz",
				"Leipzig, Connewitz, Kreuz");
		// The fragment holds the computed connections; waiting for both that list and the first
		// price view means the results are loaded and drawn.
		MultiModalConnectionListContainerFragment connections = (MultiModalConnectionListContainerFragment) list
				.getSupportFragmentManager().findFragmentById(R.id.multi_modal_connection_list_fragment);
		waitUntil(() -> connections.getConnections() != null && list.findViewById(R.id.price_1) != null);
		return list;
	}

	@Test
	public void aTaxiRideOfTheListOpensTheTaxiBooking() throws Exception {
		MultiModalConnectionList list = augustusplatzToConnewitz("001");
		MultiModalConnectionListContainerFragment connections = (MultiModalConnectionListContainerFragment) list
				.getSupportFragmentManager().findFragmentById(R.id.multi_modal_connection_list_fragment);
		// first returns an index below four, which therefore also fits the prices and rows arrays.
		int taxi = first(connections, "TAXI");
		String price = connections.getConnections().get(taxi).getTicketPrice();
		// The taxi's ticket price is a euro amount string, and the booking's price extra must
		// carry exactly the same string.
		assertTrue(price.endsWith("€"));

		// Price views exist only for the first four rows; the taxi's index selects its own price
		// view.
		int[] prices = {R.id.price_1, R.id.price_2, R.id.price_3, R.id.price_4};
		list.findViewById(prices[taxi]).performClick();
		Intent booking = nextStarted(list);
		assertEquals(TaxiSearchActivity.class.getName(), booking.getComponent().getClassName());
		// The booking receives the searched start and target as SearchPoi parcelables, named
		// exactly as they were picked in the form.
		assertEquals("Leipzig, Augustusplatz", ((SearchPoi) booking.getParcelableExtra("start")).getName());
		assertEquals("Leipzig, Connewitz, Kreuz", ((SearchPoi) booking.getParcelableExtra("target")).getName());
		assertEquals(price, ((ConnectionObject) booking.getParcelableExtra("price")).getTicketPrice());

		// the taxi leg's route map in the detail
		Intent route = routeMap(list, taxi, "TAXI");
		// The taxi leg's route is requested as the fastest MapQuest route, starting at
		// Augustusplatz.
		assertEquals(MapQuestParser.MapQuestRouteType.MQ_ROUT_TYPE_FASTEST, route.getSerializableExtra("routeType"));
		assertEquals("Leipzig, Augustusplatz", ((ConnectionPoint) route.getParcelableExtra("origin")).getName());
	}

	/** Opens the detail of the list's connection at this row and taps the map button of its leg of this kind. */
	private Intent routeMap(MultiModalConnectionList list, int row, String kind) throws Exception {
		// Clicks the row, then walks every entry of the detail list; the adapter wraps each entry
		// in a ConnectionAdapterItem, so getObject unwraps it to find the sections of the given
		// kind.
		int[] rows = {R.id.connection_1, R.id.connection_2, R.id.connection_3, R.id.connection_4};
		list.findViewById(rows[row]).performClick();
		LMConnectionDetailActivity detail = next(list);
		ListView items = (ListView) detail.findViewById(R.id.connection_detail_listview);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			Object item = ((ConnectionAdapterItem) items.getAdapter().getItem(i)).getObject();
			if (item instanceof Section && kind.equals(((Section) item).getSectionType())) {
				// getView builds a fresh row view for the position, so it works even when the
				// ListView has not laid out that row; the map button must be visible before it is
				// clicked.
				View mapButton = items.getAdapter().getView(i, null, items).findViewById(R.id.connection_detail_list_footpath);
				assertEquals(View.VISIBLE, mapButton.getVisibility());
				mapButton.performClick();
			}
		}
		// The detail, not the list, starts the map, so the next Intent is taken from the detail
		// activity.
		Intent route = nextStarted(detail);
		assertEquals(FootPathMapActivity.class.getName(), route.getComponent().getClassName());
		return route;
	}

	@Test
	public void theListsMenuSearchesAgainAndKeepsTheRouteAsFavourite() throws Exception {
		MultiModalConnectionList list = searchFromForm("Goerdeler", "Leipzig, Goerdelerring", "Südpl", "Leipzig, Südplatz");
		MultiModalConnectionListContainerFragment connections = (MultiModalConnectionListContainerFragment) list
				.getSupportFragmentManager().findFragmentById(R.id.multi_modal_connection_list_fragment);
		waitUntil(() -> connections.getConnections() != null);
		// Keeps the first result list so the refreshed one can be told apart from it.
		List<ConnectionObject> first = connections.getConnections();
		tapMenuItem(list, R.id.menu_refresh);
		// The wait compares by identity: the refresh must install a new list object, and a new
		// list of equal size is accepted.
		waitUntil(() -> connections.getConnections() != first && connections.getConnections() != null);
		// Searching the same route again must return the same number of connections.
		assertEquals(first.size(), connections.getConnections().size());

		tapMenuItem(list, R.id.menu_favourite);
		// Favourites are read per region short name; the first tap must store exactly one entry,
		// of connection type.
		List<BaseShortCut> favourites = new FavoriteDBHelper(app).getFavorites(app.getRegion().getShortName());
		assertEquals(1, favourites.size());
		assertEquals(ShortCut.SHORTCUT_TYPE_CONNECTION, favourites.get(0).getType());
		tapMenuItem(list, R.id.menu_favourite); // a second tap takes it back
		assertTrue(new FavoriteDBHelper(app).getFavorites(app.getRegion().getShortName()).isEmpty());
	}

	/** The list's first connection with a section of this kind, which must be on the first page. */
	private static int first(MultiModalConnectionListContainerFragment connections, String kind) {
		// Scans the connections in order and returns the first index that has any section of the
		// kind. A match at index four or higher fails, because only four rows have view ids. With
		// no match at all it throws an AssertionError, which fails the test.
		for (int i = 0; i < connections.getConnections().size(); i++) {
			for (Section section : connections.getConnections().get(i).getSections()) {
				if (kind.equals(section.getSectionType())) {
					assertTrue(kind + " on a later page", i < 4);
					return i;
				}
			}
		}
		throw new AssertionError("no " + kind);
	}

	@Test
	public void carAndBikeSharingTripsOfTheListOpenTheirBookingsAndTheCarsRouteMap() throws Exception {
		// With this filter the results must include both a car and a bike ride.
		MultiModalConnectionList list = augustusplatzToConnewitz("110");
		MultiModalConnectionListContainerFragment connections = (MultiModalConnectionListContainerFragment) list
				.getSupportFragmentManager().findFragmentById(R.id.multi_modal_connection_list_fragment);
		int[] prices = {R.id.price_1, R.id.price_2, R.id.price_3, R.id.price_4};

		// the car of the teilAuto station at Augustusplatz, next to the start
		int car = first(connections, "CAR");
		// As with the taxi, the car is opened by its price field; the booking gets the station as
		// a SearchPoi and the city as separate name and id extras.
		list.findViewById(prices[car]).performClick();
		Intent booking = nextStarted(list);
		assertEquals(TeilAutoSearchActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals("Augustusplatz", ((SearchPoi) booking.getParcelableExtra("station")).getName());
		assertEquals("102", ((SearchPoi) booking.getParcelableExtra("station")).getId());
		assertEquals("Leipzig", booking.getStringExtra("city_name"));
		// getLongExtra defaults to 0, so a missing city id fails the check instead of passing it.
		assertEquals(1, booking.getLongExtra("city_id", 0));

		// the bike standing at Thomaskirche, the nearest nextbike station
		list.findViewById(prices[first(connections, "BIKE")]).performClick();
		// The bike tap opens a dialog instead of an activity; the wait covers the time until its
		// list view is present.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
		ListView bikes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// Exactly one bike, 10003, is offered; selecting position 0 and then pressing the positive
		// button starts the booking with that id.
		assertEquals(1, bikes.getAdapter().getCount());
		assertEquals("10003", bikes.getAdapter().getItem(0));
		bikes.performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent bike = nextStarted(list);
		assertEquals(NextBikeBookActivity.class.getName(), bike.getComponent().getClassName());
		assertEquals("10003", bike.getStringExtra("bikeId"));

		// the car's route in the detail
		Intent route = routeMap(list, car, "CAR");
		// The car index found earlier still matches the fragment's list order, so routeMap opens
		// the same connection's detail.
		assertEquals(MapQuestParser.MapQuestRouteType.MQ_ROUT_TYPE_FASTEST, route.getSerializableExtra("routeType"));
		assertEquals("Augustusplatz", ((ConnectionPoint) route.getParcelableExtra("origin")).getName());
	}

	@Test
	public void theBikeRideInTheDetailIsLabelledWithItsDistanceAndDuration() throws Exception {
		MultiModalConnectionList list = augustusplatzToConnewitz("010"); // bike sharing only
		MultiModalConnectionListContainerFragment connections = (MultiModalConnectionListContainerFragment) list
				.getSupportFragmentManager().findFragmentById(R.id.multi_modal_connection_list_fragment);
		int[] rows = {R.id.connection_1, R.id.connection_2, R.id.connection_3, R.id.connection_4};
		// Opens the detail of the first connection that has a bike section.
		list.findViewById(rows[first(connections, "BIKE")]).performClick();
		LMConnectionDetailActivity detail = next(list);
		ListView items = (ListView) detail.findViewById(R.id.connection_detail_listview);
		String label = null;
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			Object item = ((ConnectionAdapterItem) items.getAdapter().getItem(i)).getObject();
			if (item instanceof Section && "BIKE".equals(((Section) item).getSectionType())) {
				Section bike = (Section) item;
				// The expected label fills id_710 with the section's walk distance and minutes,
				// and the header of the bike row must show exactly that text.
				label = detail.getString(R.string.id_710, bike.getWalkDistance(), bike.getWalkDurationMinutes());
				View row = items.getAdapter().getView(i, null, items);
				assertEquals(label, ((TextView) row.findViewById(R.id.cd_header_label)).getText().toString());
			}
		}
		// label stays null if no bike section was found, so this message reports it; the pattern
		// also requires whole numbers for both metres and minutes.
		assertTrue("no bike ride in the detail", label != null && label.matches("\\d+ m \\(\\d+ Min\\.\\)"));
	}
}
