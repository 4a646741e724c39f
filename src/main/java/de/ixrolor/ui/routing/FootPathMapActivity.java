/*
 * Shows a walking route on a map, using the FootPathMapFragment contained in the foot_path_map
 * layout. When the fragment reports that its activity was created, this activity passes it the
 * origin, destination and route type from its own intent extras. It also supplies the map tile
 * source from the current region's tiles URI. Most other fragment and map callbacks are empty.
 */
package de.ixrolor.ui.routing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.navigation.types.route.MapQuestParser;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.baselib.ui.fragments.OsmdroidMapFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.ui.fragments.FootPathMapFragment;
import de.ixrolor.uilib.R;

import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.views.MapView;

public class FootPathMapActivity extends IxroLorActionBarActivity implements FootPathMapFragment.FootPathMapListener {

	public final static String PARAM_ORIGIN = "origin";
	public final static String PARAM_DESTINATION = "destination";
	public final static String PARAM_ROUTE_TYPE = "routeType";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.foot_path_map);
	}

	@Override
	public void onFragmentActivityCreated(BaseFragment fragment,
			Bundle savedInstanceState) {
		// The callback receives any BaseFragment, so only a FootPathMapFragment is given the route
		// parameters.
		if(fragment instanceof FootPathMapFragment) {
			final FootPathMapFragment footpathFragment = (FootPathMapFragment) fragment;
			// A missing extra yields null, and that null is passed straight to the fragment's
			// setter.
			footpathFragment.setOrigin((ConnectionPoint) getIntent().getParcelableExtra(PARAM_ORIGIN));
			footpathFragment.setDestination((ConnectionPoint) getIntent().getParcelableExtra(PARAM_DESTINATION));
			// The route type travels as a Serializable extra, not a Parcelable like the two
			// points.
			footpathFragment.setRouteType((MapQuestParser.MapQuestRouteType) getIntent().getSerializableExtra(PARAM_ROUTE_TYPE));
		}
	}

	@Override
	public void onDestroyView(BaseFragment fragment) {

	}

	@Override
	public void userInput(BaseFragment fragment) {

	}

	@Override
	public void onResume(BaseFragment fragment) {

	}

	@Override
	protected boolean onHomeItemSelected() {
		// Pressing home closes this screen instead of navigating up.
		finish();
		return false;
	}

	@Override
	public void onRequestLocationPermissionsResult(final boolean granted) {

	}

	@Override
	public ITileSource getMapTileSource(OsmdroidMapFragment fragment) {
		// Builds a tile source only when the region has a non-empty tiles URI, and returns null
		// otherwise.
		if(!TextUtils.isEmpty(getApp().getRegion().getTilesURI())) {
			// The source name is the URI's hash code as a string, so different URIs normally get
			// different names. Tiles are 256-pixel PNGs for zoom levels 0 to 20.
			return new XYTileSource(String.valueOf(getApp().getRegion().getTilesURI().hashCode()),
				0, 20, 256, ".png", new String[]{getApp().getRegion().getTilesURI() });
		}
		return null;
	}

	@Override
	public void onMapInitialized(OsmdroidMapFragment fragment, MapView mapView) {

	}

	@Override
	public boolean onMapLongPress(OsmdroidMapFragment fragment, MotionEvent event, MapView mapview) {
		// Long presses on the map are reported as not handled.
		return false;
	}

	@Override
	public void onMapViewInitialized(OsmdroidMapFragment fragment, int width, int height) {
	}

	@Override
	public void onRequestStoragePermissionsResult(boolean granted) {

	}


}
