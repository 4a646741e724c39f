/*
 * Hosts the taxi booking map layout. Once its TaxiBookMapFragment reports that its activity
 * exists, it copies the booking details from the launching Intent into that fragment. The string
 * constants are the Intent extra keys that callers such as the history screen fill. Most
 * FootPathMapListener callbacks here do nothing. The map tile source is built from the current
 * region's tiles URI when the region has one.
 */
package de.ixrolor.leipzigmobil.taxi.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.baselib.ui.fragments.OsmdroidMapFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.ui.fragments.FootPathMapFragment;

import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.views.MapView;

public class TaxiBookMapActivity extends IxroLorActionBarActivity implements FootPathMapFragment.FootPathMapListener {

    @Override
    public boolean onMapLongPress(OsmdroidMapFragment mapFragment, MotionEvent arg0, MapView mapView) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * Key für die X-Koordinate
     */
    public static final String KEY_X_COORDINATE = "xCoordinate";

    /**
     * Key für die Y-Koordinate
     */
    public static final String KEY_Y_COORDINATE = "yCoordinate";
    public static final String PARAM_ORIG = "orig";
    public static final String PARAM_START = "start";
    public static final String PARAM_TARGET = "target";
    public static final String PARAM_ORDER_ID = "orderId";
    public static final String PARAM_SERVICE_ORDER_ID = "serviceOrderId";
    public static final String PARAM_MESSAGE_ID = "messageId";
    public static final String PARAM_PRICE = "priceText";
    public static final String DEPARTURE_TEXT = "departureAddressText";
    public static final String DESTINATION_TEXT = "destinationAddressText";
    public static final String PARAM_ROUTE_TYPE = "routeType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.taxi_book_map_activity);
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {

        if (fragment instanceof TaxiBookMapFragment) {
            final TaxiBookMapFragment footpathFragment = (TaxiBookMapFragment) fragment;
            // getParcelableExtra yields null when the caller put no start or target, as the
            // history list does for bookings without a destination.
            footpathFragment.setOrigin((ConnectionPoint) this.getIntent().getParcelableExtra(PARAM_START));
            footpathFragment.setDestination((ConnectionPoint) this.getIntent().getParcelableExtra(PARAM_TARGET));
            // Order id and service order id arrive as strings, because callers prefix the ids with
            // an empty string before putting them.
            footpathFragment.setOrderId(this.getIntent().getExtras().getString(TaxiBookMapActivity.PARAM_ORDER_ID));
            // getInt returns 0 when the message id extra is absent.
            footpathFragment.setMessageId(this.getIntent().getExtras().getInt(TaxiBookMapActivity.PARAM_MESSAGE_ID));
            footpathFragment.setServiceOrderId(this.getIntent().getExtras().getString(TaxiBookMapActivity.PARAM_SERVICE_ORDER_ID));
            footpathFragment.setDepartureAddress(this.getIntent().getExtras().getString(DEPARTURE_TEXT));
            footpathFragment.setDestinationAddress(this.getIntent().getExtras().getString(DESTINATION_TEXT));
            footpathFragment.setPriceText(this.getIntent().getExtras().getString(PARAM_PRICE));
            // Runs after every setter above, so the booking text is built from the values just
            // copied in.
            footpathFragment.bookTextView();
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

    /**
     * Home closes this screen without setting a result, so a caller waiting in onActivityResult
     * sees no RESULT_OK from this path.
     */
    protected boolean onHomeItemSelected() {
        finish();
        return false;
    }

    @Override
    public void onMapInitialized(OsmdroidMapFragment mapFragment, MapView map) {
    }

    @Override
    public void onMapViewInitialized(OsmdroidMapFragment mapFragment, int width, int height) {
    }

    @Override
    public ITileSource getMapTileSource(OsmdroidMapFragment mapFragment) {
        // Returns null when the region has no tiles URI. Otherwise the source is named after the
        // URI's hash code, covers zoom 0 to 20 with 256 pixel PNG tiles, and uses that URI as its
        // only base URL.
        return TextUtils.isEmpty(getApp().getRegion().getTilesURI()) ? null : new XYTileSource(String.valueOf(getApp().getRegion().getTilesURI().hashCode()), 0, 20, 256, ".png", new String[]{getApp().getRegion().getTilesURI()});
    }

    @Override
    public void onRequestStoragePermissionsResult(boolean granted) {
    }

    @Override
    public void onRequestLocationPermissionsResult(boolean granted) {
    }
}
