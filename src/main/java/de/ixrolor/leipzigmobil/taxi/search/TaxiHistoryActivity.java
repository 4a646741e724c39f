/*
 * Shows the taxi history layout. Once the TaxiHistoryFragment reports its activity created, it
 * runs a TaxiHistoryTask. A non-empty result is handed to the fragment; otherwise a toast shows
 * the task's error message, or a no-history text when there is no message. Picking a taxi opens
 * TaxiBookMapActivity for a result, and a RESULT_OK from it makes this activity report RESULT_OK
 * and close.
 */
package de.ixrolor.leipzigmobil.taxi.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.taxi.AvailableTaxiTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiHistoryTask;
import de.ixrolor.logic.IxroLorActionBarActivity;

public class TaxiHistoryActivity extends IxroLorActionBarActivity implements TaxiHistoryFragment.TaxiHistoryListener {
    /**
     * Request code that onActivityResult checks to recognise the return from the booking map.
     */
    private static final int REQUEST_CODE_BOOK = 10;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.taxi_history_activity);
    }

    @Override
    public boolean onActivityResult(final Fragment arg0, final int arg1, final int arg2, final Intent arg3) {
        return false;
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {
        if (fragment instanceof TaxiHistoryFragment) {

            new TaxiHistoryTask(this) {

                @Override
                protected void onPostExecute(Void v) {
                    super.onPostExecute(v);

                    // A null list and an empty list are treated the same: no history to show.
                    if (historyTransfer == null || historyTransfer.isEmpty()) {

                        if(!TextUtils.isEmpty(getErrorMessage()))
                            Toast.makeText(getActivity(), getErrorMessage(), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getActivity(), TaxiHistoryActivity.this.getString(R.string.noHistory), Toast.LENGTH_LONG).show();
                    } else
                        ((TaxiHistoryFragment) fragment).setTaxiHistory(historyTransfer);
                }
            }.execute();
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
    public void onTaxiSelected(AvailableTaxiTransfer availableTaxi) {
        Intent i = new Intent(this, TaxiBookMapActivity.class);
        // Only the selected taxi's JSON text is passed, under the route type key.
        i.putExtra(TaxiBookMapActivity.PARAM_ROUTE_TYPE, availableTaxi.getJson().toString());

        this.startActivityForResult(i, REQUEST_CODE_BOOK);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from other request codes, and cancelled bookings, leave this screen open.
        if (requestCode == REQUEST_CODE_BOOK && resultCode == Activity.RESULT_OK) {
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }
    }

    @Override
    public void onServerError(String message) {
    }

    @Override
    public void onNoBookingsAvailable() {
        // Uses the same text the fragment shows to signed-out users.
        Toast.makeText(this, this.getString(R.string.my_book_taxi), Toast.LENGTH_LONG).show();
    }
}
