/*
 * Hosts the taxi search screen and fills its search fragment from the launching intent's extras
 * once that fragment's activity is created. When start, target, start date and price are all
 * present, it sets the origin, destination and start time, plus a price and a formatted pickup
 * time. Otherwise it sets only the origin, taken from the first of start, station or address that
 * is present. Without extras, or for any other fragment, nothing is set.
 */
package de.ixrolor.leipzigmobil.ui.taxi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.ixrolor.baselib.logic.objects.search.SearchAddress;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.search.SearchStation;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.taxi.search.TaxiSearchFragment;
import de.ixrolor.leipzigmobil.ui.home.ManageShortCutsFragment;
import de.ixrolor.logic.IxroLorActionBarActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;

public class TaxiSearchActivity extends IxroLorActionBarActivity implements TaxiSearchFragment.TaxiSearchListener {
    /**
     * Extra keys read in onFragmentActivityCreated: start and target carry SearchPoi parcelables,
     * startDate a millisecond long, price a ConnectionObject, station a SearchStation and address
     * a SearchAddress.
     */
    public static final String PARAM_START = "start";
    public static final String PARAM_TARGET = "target";
    public static final String PARAM_START_DATE = "startDate";
    public static final String PARAM_PRICE = "price";
    public static final String PARAM_STATION = "station";
    public static final String PARAM_ADDRESS = "address";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taxi_search_activity);
    }

    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();

        if (fragment instanceof  TaxiSearchFragment && bundle != null) {

            // The branches are tried in order, so a full set of four keys wins first, then start
            // alone, then station, then address; a missing key in the full set drops to setting
            // the origin only.
            if ( bundle.containsKey(PARAM_START) &&  bundle.containsKey(PARAM_TARGET) &&  bundle.containsKey(PARAM_START_DATE) &&  bundle.containsKey(PARAM_PRICE)) {
                // start, target, start date and price given

                SearchPoi sPoi1 = getIntent().getParcelableExtra(PARAM_START);
                ConnectionPoint cp1 = new ConnectionPoint(sPoi1);
                ((TaxiSearchFragment) fragment).setOrigin(cp1);

                SearchPoi sPoi2 = getIntent().getParcelableExtra(PARAM_TARGET);
                ConnectionPoint cp2 = new ConnectionPoint(sPoi2);
                ((TaxiSearchFragment) fragment).setDestination(cp2);

                // The current time is only a default value, because this branch is entered only
                // when the start date key is present.
                long longStartDate = getIntent().getLongExtra(PARAM_START_DATE, new Date().getTime());
                DateTime dateTime = new DateTime(longStartDate);
                ((TaxiSearchFragment) fragment).setStartTime(dateTime);

                // The pattern gives day.month.year hours:minutes on a 24-hour clock, in the
                // device's default time zone and locale.
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                String pickUpTime = formatter.format(longStartDate);
                ConnectionObject c = getIntent().getParcelableExtra(PARAM_PRICE);
                // Only the ticket price string of the passed connection is handed on to the
                // fragment.
                String taxiPrice = c.getTicketPrice();
                ((TaxiSearchFragment) fragment).setTaxiPriceAndTime(taxiPrice, pickUpTime);
            }

            else if ( bundle.containsKey(PARAM_START)) {
                // Init Only start everything else blank
                SearchPoi p = getIntent().getParcelableExtra(PARAM_START);
                ConnectionPoint cp1 = new ConnectionPoint(p);
                ((TaxiSearchFragment) fragment).setOrigin(cp1);
            }

            else if ( bundle.containsKey(PARAM_START)) {
                ManageShortCutsFragment p = (ManageShortCutsFragment) getIntent().getParcelableExtra(PARAM_START);
            }

            else if ( bundle.containsKey(PARAM_STATION)) {
                // Station and address start points are wrapped in a ConnectionPoint the same way
                // as a POI, so setOrigin receives the same type in every branch.
                SearchStation p = getIntent().getParcelableExtra(PARAM_STATION);
                ConnectionPoint cp1 = new ConnectionPoint(p);
                ((TaxiSearchFragment) fragment).setOrigin(cp1);
            }

            else if ( bundle.containsKey(PARAM_ADDRESS)) {
                SearchAddress p = getIntent().getParcelableExtra(PARAM_ADDRESS);
                ConnectionPoint cp1 = new ConnectionPoint(p);
                ((TaxiSearchFragment) fragment).setOrigin(cp1);
            }

        }
    }

    @Override
    public void userInput(BaseFragment fragment) {

    }

    @Override
    public void onResume(BaseFragment fragment) {

    }

    @Override
    public void onDestroyView(BaseFragment fragment) {

    }
}
