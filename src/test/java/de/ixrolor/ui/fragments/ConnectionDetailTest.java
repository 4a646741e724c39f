/*
 * Tests the connection detail screen reached from a journey search from Goerdelerring to
 * Karl-Liebknecht-Straße 100. openDetail runs the search form, waits for the first connection's
 * duration to appear and opens that connection; each test then works on the detail list or its
 * options menu. position finds list rows by their kind, so no test depends on fixed row indexes.
 * findMap walks the foot-path screen's view tree to reach its MapView.
 */
package de.ixrolor.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.Section;
import de.ixrolor.baselib.logic.objects.Station;
import de.ixrolor.baselib.logic.objects.shortcut.BaseShortCut;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMConnectionDetailActivity;
import de.ixrolor.leipzigmobil.ui.MultiModalConnectionList;
import de.ixrolor.leipzigmobil.ui.connection.adapter.LM_TransportItem;
import de.ixrolor.logic.FavoriteDBHelper;
import de.ixrolor.payment.ui.ProductListActivity;
import de.ixrolor.ui.connection.adapter.ConnectionAdapterItem;
import de.ixrolor.ui.departure.StationMonitorActivity;
import de.ixrolor.ui.routing.FootPathMapActivity;

public class ConnectionDetailTest extends JourneyTestBase {

	private LMConnectionDetailActivity openDetail() throws Exception {
		MultiModalConnectionList list = searchFromForm("Goerdeler", "Leipzig, Goerdelerring", "Karl-Liebknecht 100",
				"Karl-Liebknecht-Straße 100, Leipzig");
		// The wait also requires a non-empty duration, so the row is filled with data, not just
		// inflated.
		waitUntil(() -> list.findViewById(R.id.connection_1) != null
				&& ((TextView) list.findViewById(R.id.duration_1)).getText().length() > 0);
		list.findViewById(R.id.connection_1).performClick();
		return next(list);
	}

	/**
	 * For kind WALK it matches a transport item whose Section type is WALK. Any other kind matches
	 * the first Station with a HAFAS id. It returns -1 when nothing matches.
	 */
	private static int position(ListView items, String kind) {
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			ConnectionAdapterItem item = (ConnectionAdapterItem) items.getAdapter().getItem(i);
			if ("WALK".equals(kind) ? item instanceof LM_TransportItem && "WALK".equals(((Section) item.getObject()).getSectionType())
					: item.getObject() instanceof Station && ((Station) item.getObject()).getHafasID() != null) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void theDetailShowsTheSectionsAndAStationTapOpensItsDepartureBoard() throws Exception {
		LMConnectionDetailActivity detail = openDetail();
		assertEquals("Leipzig, Goerdelerring > Karl-Liebknecht-Straße 100, Leipzig",
				((TextView) detail.findViewById(R.id.connection_header)).getText().toString());
		ListView items = (ListView) detail.findViewById(R.id.connection_detail_listview);
		assertTrue(items.getAdapter().getCount() >= 4);

		int station = position(items, "ST");
		// Position and id both pass the row index.
		items.performItemClick(items.getAdapter().getView(station, null, items), station, station);
		Intent board = nextStarted(detail);
		assertEquals(StationMonitorActivity.class.getName(), board.getComponent().getClassName());
		// The first station row with a HAFAS id opens its board for station 11003.
		assertEquals("11003", ((ConnectionPoint) board.getParcelableExtra("station")).getStationId());
	}

	@Test
	public void theDetailsMenusKeepTheRouteAsFavouriteAndOpenItsTickets() throws Exception {
		LMConnectionDetailActivity detail = openDetail();
		// onCreatePanelMenu and then onPreparePanel fill and update the menu in the order Android
		// calls them, without a real action bar.
		RoboMenu menu = new RoboMenu(detail); // the action bar's menu as the activity fills it
		detail.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		detail.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertTrue(menu.findItem(R.id.menu_ticket).isVisible());
		MenuItem favourite = menu.findItem(R.id.menu_favourite);
		assertEquals(R.drawable.ab_favorit, shadowOf(favourite.getIcon()).getCreatedFromResId());
		// The first selection stores the route as one favourite, a list of origin then
		// destination, and switches the icon to ab_favorit_aktiv. The second selection removes it
		// again.
		detail.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, favourite);
		// Favourites are read per region short name, so the query uses the app's current region.
		List<BaseShortCut> favourites = new FavoriteDBHelper(app).getFavorites(app.getRegion().getShortName());
		assertEquals(1, favourites.size());
		List<?> route = (List<?>) favourites.get(0).getEquivalentObject();
		assertEquals("Leipzig, Goerdelerring", ((ConnectionPoint) route.get(0)).getName());
		assertEquals("Karl-Liebknecht-Straße 100, Leipzig", ((ConnectionPoint) route.get(1)).getName());
		assertEquals(R.drawable.ab_favorit_aktiv, shadowOf(favourite.getIcon()).getCreatedFromResId());
		detail.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, favourite);
		assertEquals(0, new FavoriteDBHelper(app).getFavorites(app.getRegion().getShortName()).size());

		detail.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_ticket));
		Intent tickets = nextStarted(detail);
		assertEquals(ProductListActivity.class.getName(), tickets.getComponent().getClassName());
		// The ticket list opens on the payment ticketlist path with a zones query, and
		// retailChannel marks the connection screen as the caller.
		assertTrue(tickets.getStringExtra("url").endsWith("/modules/payment/ticketlist?zones=110"));
		assertEquals("CONNECTION", tickets.getStringExtra("retailChannel"));
	}

	@Test
	public void theFootPathOfAWalkIsDrawnBetweenItsEnds() throws Exception {
		// The walking route URL is pointed at the backend before the detail opens, so the foot
		// path request reaches the backend.
		app.getPrefUtility().writeStringToPreferences("mapquestURL", backend.rootUrl() + "/directions/v2/route?");
		LMConnectionDetailActivity detail = openDetail();
		ListView items = (ListView) detail.findViewById(R.id.connection_detail_listview);
		int walk = position(items, "WALK");
		items.getAdapter().getView(walk, null, items).findViewById(R.id.connection_detail_list_footpath).performClick();
		Intent footPath = nextStarted(detail);
		assertEquals(FootPathMapActivity.class.getName(), footPath.getComponent().getClassName());

		FootPathMapActivity map = setup(Robolectric.buildActivity(FootPathMapActivity.class, footPath));
		@SuppressWarnings("unchecked")
		final List<Overlay>[] overlays = new List[1];
		waitUntil(() -> {
			overlays[0] = mapOverlays(map);
			// Overlays appear once the route has loaded; a Polyline means the path is drawn.
			for (Overlay overlay : overlays[0]) {
				if (overlay instanceof Polyline) {
					return true;
				}
			}
			return false;
		});
		for (Overlay overlay : overlays[0]) {
			if (overlay instanceof Polyline) {
				List<GeoPoint> points = ((Polyline) overlay).getPoints();
				// A tolerance of 1e-5 degrees of latitude is about 1.1 m, checked for the path's
				// first and last points.
				assertEquals(51.328520, points.get(0).getLatitude(), 1e-5); // Südplatz
				assertEquals(51.32250, points.get(points.size() - 1).getLatitude(), 1e-5); // the address
				// the map frames the walk: both of its ends are in view
				MapView view = findMap(map.getWindow().getDecorView());
				// Drawing a frame lays out the map, so its bounding box reflects the zoom chosen
				// to show the walk.
				de.ixrolor.ui.departure.PlaceMapTest.frame(view);
				assertTrue(view.getBoundingBox().contains(points.get(0)));
				assertTrue(view.getBoundingBox().contains(points.get(points.size() - 1)));
			}
		}
	}

	private static List<Overlay> mapOverlays(FootPathMapActivity map) {
		return findMap(map.getWindow().getDecorView()).getOverlays();
	}

	private static MapView findMap(android.view.View view) {
		// Depth-first search that returns the first MapView in child order, or null when the tree
		// has none.
		if (view instanceof MapView) {
			return (MapView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				MapView found = findMap(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
