/*
 * Connection detail screen that answers the fragment's booking callbacks by starting the matching
 * booking activity. onBookCar passes the chosen station and the start time in milliseconds to the
 * car-sharing search. onBookTaxi passes the start, target, price and start time to the taxi
 * search.
 */
package de.ixrolor.leipzigmobil.ui;

import android.content.Intent;

import de.ixrolor.baselib.logic.objects.ConnectionObject;
import de.ixrolor.baselib.logic.objects.search.SearchPoi;
import de.ixrolor.baselib.logic.objects.teilauto.TeilAutoAdditionalInfo;
import de.ixrolor.leipzigmobil.ui.fragment.LMConnectionDetailFragment;
import de.ixrolor.leipzigmobil.ui.taxi.TaxiSearchActivity;
import de.ixrolor.leipzigmobil.ui.teilauto.TeilAutoSearchActivity;
import de.ixrolor.ui.connection.ConnectionDetail;

import org.joda.time.DateTime;

/**
 * Leipzig Mobil routing details
 */
public class LMConnectionDetailActivity extends ConnectionDetail implements
        LMConnectionDetailFragment.LMConnectionDetailListener {


	@Override
	@SuppressWarnings("unchecked")
	public void onBookCar(LMConnectionDetailFragment fragment, SearchPoi station, DateTime startTime) {
		Intent intent = new Intent(this, getClassFor(TeilAutoSearchActivity.class));
		intent.putExtra("station", station);
		intent.putExtra("startDate", startTime.getMillis());

        // City name and id are added only when the station carries car-sharing additional info.
        // Otherwise the search activity receives no city extras.
        if(station.getAdditionalInfoTransfer() instanceof TeilAutoAdditionalInfo){


            intent.putExtra("city_name", ((TeilAutoAdditionalInfo)station.getAdditionalInfoTransfer()).getCity().getName());
            intent.putExtra("city_id", (((TeilAutoAdditionalInfo)station.getAdditionalInfoTransfer()).getCity()).getId());
        }



		startActivity(intent);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onBookTaxi(LMConnectionDetailFragment fragment, SearchPoi start, SearchPoi target, ConnectionObject price, DateTime startTime) {
		Intent intent = new Intent(this, getClassFor(TaxiSearchActivity.class));
		intent.putExtra("start", start);
		intent.putExtra("target", target);
		intent.putExtra("startDate", startTime.getMillis());
		intent.putExtra("price", price);
		startActivity(intent);
	}

	/**
	 * The home item just closes this screen and reports the event as handled.
	 */
	@Override
	protected boolean onHomeItemSelected() {
		finish();
		return true;
	}
}
