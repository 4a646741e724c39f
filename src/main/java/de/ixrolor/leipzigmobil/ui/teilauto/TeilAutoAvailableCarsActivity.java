/*
 * Shows the list of carsharing cars that can be booked, and passes the chosen car on to booking.
 * The caller supplies the search results as a JSON array string under PARAM_AVAILABLE_CARS. When
 * the embedded fragment reports that its activity was created, the string is parsed and the
 * results are pushed into the fragment. When the fragment reports a selected car, that car goes to
 * TeilAutoBookActivity as a JSON string. A successful booking closes this screen with RESULT_OK,
 * so the result also reaches whatever started it.
 */
package de.ixrolor.leipzigmobil.ui.teilauto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.teilauto.AvailableCarTransfer;
import de.ixrolor.leipzigmobil.objects.teilauto.TeilAutoSearchResult;
import de.ixrolor.leipzigmobil.objects.teilauto.TeilAutoSearchTransferParser;
import de.ixrolor.logic.IxroLorActionBarActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TeilAutoAvailableCarsActivity //
        extends IxroLorActionBarActivity //
        implements TeilAutoAvailableCarsFragment.TeilAutoAvailableCarsListener {

    /**
     * Cars: JSONArray with objects of TeilAutoSearchResult as single string value required
     */
    public static final String PARAM_AVAILABLE_CARS = "cars";

    /**
     * Ties the booking screen's result back to onActivityResult; results carrying any other
     * request code are ignored there.
     */
    private static final int REQUEST_CODE_BOOK = 10;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teilauto_available_car_activity);
    }


    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
        // Only the cars fragment receives data; callbacks from other fragments have no effect.
        if (fragment instanceof TeilAutoAvailableCarsFragment) {
            try {
                //get available cars from intent
                JSONArray cars = new JSONArray(getIntent().getStringExtra(PARAM_AVAILABLE_CARS));
                ArrayList<TeilAutoSearchResult> availableCars = TeilAutoSearchTransferParser.getTeilAutoSearchTransferList(cars);
                //pass cars to fragment
                ((TeilAutoAvailableCarsFragment) fragment).setAvailableCars(availableCars);
            } catch (JSONException e) {
                e.printStackTrace();
            }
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
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onCarSelected(AvailableCarTransfer availableCar) {
        Intent i = new Intent(this, TeilAutoBookActivity.class);
        // The car crosses to the booking screen as the string form of its JSON, which
        // TeilAutoBookActivity parses back with AvailableCarTransferParser.
        i.putExtra(TeilAutoBookActivity.PARAM_AVAILABLE_CAR, availableCar.getJson().toString());
        startActivityForResult(i, REQUEST_CODE_BOOK);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed booking ends this screen; any non-OK result leaves the user on the list
        // to pick another car.
        if (requestCode == REQUEST_CODE_BOOK) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
