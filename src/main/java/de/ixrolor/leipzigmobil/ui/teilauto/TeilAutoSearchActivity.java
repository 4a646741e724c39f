/*
 * Hosts the TeilAuto station search layout and feeds the intent's extras into
 * TeilAutoSearchFragment once that fragment reports its activity as created. A station extra also
 * sets the selected city from the name and id extras. A start-time extra is rounded with
 * DateAndTime.roundMinutesToNextQuarterHour before it is passed on. The other fragment callbacks
 * do nothing.
 */
package de.ixrolor.leipzigmobil.ui.teilauto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoCity;
import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.teilauto.search.TeilAutoSearchFragment;
import de.ixrolor.logic.DateAndTime;
import de.ixrolor.logic.IxroLorActionBarActivity;

import java.util.Date;

import org.joda.time.DateTime;

/**
 * Activity um die Stationssuche für TeilAuto durchzuführen
 *
 */
public class TeilAutoSearchActivity extends IxroLorActionBarActivity implements TeilAutoSearchFragment.TeilAutoSearchListener {

    /**
     * Intent extra keys read in onFragmentActivityCreated: start time as epoch milliseconds, city
     * name, city id and a Parcelable SearchPoi station.
     */
    public static final String PARAM_START = "startDate";
    public static final String PARAM_CITY_NAME = "city_name";
    public static final String PARAM_CITY_ID = "city_id";
    public static final String PARAM_STATION = "station";

    public TeilAutoSearchActivity() {

    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teilauto_search_activity);
    }

    @Override
    public boolean onActivityResult( final Fragment fragment, final int requestCode, final int resultCode,
            final Intent data ) {
        return false;
    }

    @Override
    public void onFragmentActivityCreated( BaseFragment fragment, Bundle savedInstanceState ) {
        Bundle extras = getIntent().getExtras();
        // Only TeilAutoSearchFragment receives the extras; other fragments and intents without
        // extras are left alone.
        if ( fragment instanceof TeilAutoSearchFragment ) {
            if ( extras != null ) {
                if ( getIntent().hasExtra(PARAM_STATION) ) {
                    SearchPoi station = getIntent().getParcelableExtra(PARAM_STATION);
                    ((TeilAutoSearchFragment) fragment).setStation(station);
                    TeilAutoCity teilAutoCity = new TeilAutoCity();
                    // The city is set only together with a station; a missing name becomes "" and
                    // a missing id becomes 0.
                    teilAutoCity.setName(extras.getString(PARAM_CITY_NAME, ""));
                    teilAutoCity.setId(extras.getLong(PARAM_CITY_ID, 0L));
                    ((TeilAutoSearchFragment) fragment).setSelectedCity(teilAutoCity);
                }
                if ( getIntent().hasExtra(PARAM_START) ) {
                    // The current-time default applies only when the key exists but does not hold
                    // a long, since hasExtra was checked above.
                    long startDate = getIntent().getLongExtra(PARAM_START, new Date().getTime());
                    DateTime dateTime = new DateTime(startDate);
                    dateTime = DateAndTime.getInstance().roundMinutesToNextQuarterHour(dateTime);
                    ((TeilAutoSearchFragment) fragment).setStartTime(dateTime);
                }
            }
        }
    }

    @Override
    public void onDestroyView( BaseFragment fragment ) {

    }

    @Override
    public void userInput( BaseFragment fragment ) {

    }

    @Override
    public void onResume( BaseFragment fragment ) {

    }
}
