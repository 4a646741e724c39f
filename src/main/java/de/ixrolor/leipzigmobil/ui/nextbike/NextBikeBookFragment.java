/*
 * Lets a user book a bike by id. The id can be typed in, scanned from a QR code, picked on a map
 * screen or picked in an embedded surroundings fragment, and booking runs as a
 * NextBikeBookingTask. Booking and the rentals list both need a login; without one, the login
 * screen is started with a dedicated request code, and a successful result repeats the original
 * action. Only one booking task is held at a time, and it is cancelled on pause and before a new
 * booking starts. Inside a NavigationDrawerActivity the fragment embeds
 * NextBikeSurroundingFragment, receives its bike selections and forwards permission results to it.
 */
package de.ixrolor.leipzigmobil.ui.nextbike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.ixrolor.baselib.ui.fragments.BaseFragment;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.server.nextbike.NextBikeBookingTask;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.NavigationDrawerActivity;
import de.ixrolor.payment.ui.registration.LoginActivity;
import de.ixrolor.ui.departure.SearchMapActivity;
import de.ixrolor.ui.views.BaseInfoWindow;

import java.util.ArrayList;

/**
 * Fragment to show the next bike information
 */
public class NextBikeBookFragment extends IxroLorBaseFragment implements View.OnClickListener, NextBikeSurroundingFragment.NextBikeSurroundingListener {

    /**
     * Holds the booking currently running, or null when none is running.
     */
    private NextBikeBookingTask mServerTask;
    private IntentIntegrator zxingLibConfig;

    /**
     * Holds the id preset by the host activity, which is copied into the id field in
     * onActivityCreated. Setting it after that point does not update the field.
     */
    private String bikeId;
    /**
     * These request codes are told apart in onActivityResultNotHandledByListener. They must differ
     * from each other and from IntentIntegrator.REQUEST_CODE, which is handled there too.
     */
    private static final int REQUEST_CODE_SETTINGS = 1;
    private static final int REQUEST_CODE_SELECT_BIKE = 10;
    private static final int REQUEST_CODE_LOGIN_FOR_BOOKING = 11;
    private static final int REQUEST_CODE_LOGIN_FOR_RENTALS = 12;
    /**
     * Stays null unless the host is a NavigationDrawerActivity, and is replaced each time
     * addSurroundFragment runs.
     */
    private NextBikeSurroundingFragment nextBikeSurroundingFragment;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.nextbike_book_fragment, container, false);
        ((ImageButton) view.findViewById(R.id.lm_nextbike_map)).setColorFilter(Color.BLACK);
        return view;
    }

    @Override
    public String getTitle() {
        return getString(R.string.id_125);
    }

    @Override
    public String getPiwikTyp() {
        return "Bikesharing";
    }

    public void setBikeId(String pBikeId) {
        bikeId = pBikeId;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_nextbike, menu);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_info) {
            showInfoDialog();
        } else if (item.getItemId() == R.id.menu_nextbike_settings) {
            Intent i = new Intent(getActivity(), NextBikeSettingsActivity.class);
            startActivityForResult(i, REQUEST_CODE_SETTINGS);
        }
        // Every item is also passed to the superclass and its result is returned, so this method
        // never marks an item as consumed by itself.
        return super.onOptionsItemSelected(item);
    }

    private void showInfoDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle);
        builder.setTitle(R.string.id_101);

        final View layout = getActivity().getLayoutInflater().inflate(R.layout.info_dialog, null);

        TextView text = (TextView) layout.findViewById(R.id.text);
        // The phone number from id_156 is formatted by PhoneNumberUtils and inserted into id_147,
        // which is rendered as HTML.
        text.setText(Html.fromHtml(getResources().getString(R.string.id_147, PhoneNumberUtils.formatNumber(getString(R.string.id_156)))));

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(layout);

        final AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The scanner is bound to this fragment, so the scan result returns with
        // IntentIntegrator.REQUEST_CODE and is handled in the QR case below.
        zxingLibConfig = IntentIntegrator.forSupportFragment(this);
        zxingLibConfig.setBeepEnabled(true);
        getView().findViewById(R.id.lm_nextbike_book_action).setOnClickListener(this);
        getView().findViewById(R.id.lm_nextbike_qr).setOnClickListener(this);
        getView().findViewById(R.id.lm_nextbike_map).setOnClickListener(this);
        getView().findViewById(R.id.lm_nextbike_rentals).setOnClickListener(this);
        getView().findViewById(R.id.lm_nextbike_return).setOnClickListener(this);

        // This runs after onCreateView, so an id set by the host before this point appears in the
        // field.
        if (TextUtils.isEmpty(bikeId) == false) {
            ((EditText) getView().findViewById(R.id.lm_nextbike_book_id)).setText(String.valueOf(bikeId));
        }

        // Registering under the surrounding fragment's class name lets its bike selections reach
        // onBikeSelected.
        if (getActivity() instanceof NavigationDrawerActivity) {
            ((NavigationDrawerActivity) getActivity()).addFragmentListener(NextBikeSurroundingFragment.class.getName(), this);
            addSurroundFragment();
        }
    }

    /**
     * Each call builds a new instance and replaces the old one in content_frame of the child
     * manager, so returning from settings rebuilds it. The field is updated so permission results
     * go to the current instance.
     */
    private void addSurroundFragment() {
        nextBikeSurroundingFragment = new NextBikeSurroundingFragment();
        Bundle args = new Bundle();
        ArrayList<String> fragmentIdentifier = new ArrayList<>();
        fragmentIdentifier.add(nextBikeSurroundingFragment.getClass().getName());
        // The argument list holds the child's own class name under FragmentIdentifier.
        args.putStringArrayList("FragmentIdentifier", fragmentIdentifier);
        nextBikeSurroundingFragment.setArguments(args);
        getChildFragmentManager().beginTransaction().replace(R.id.content_frame, nextBikeSurroundingFragment, nextBikeSurroundingFragment.getClass().getName()).commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // forward the result to the child fragment as well
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The child exists only if addSurroundFragment has run.
        if (nextBikeSurroundingFragment != null) {
            nextBikeSurroundingFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lm_nextbike_book_action) {
            bookClicked();
        } else if (v.getId() == R.id.lm_nextbike_rentals) {
            openRentals();
        } else if (v.getId() == R.id.lm_nextbike_qr) {
            zxingLibConfig.initiateScan();
        } else if (v.getId() == R.id.lm_nextbike_map) {
            Intent intent = new Intent(getActivity(), getApp().getClassFor(SearchMapActivity.class));
            intent.putExtra("callOrigin", BaseInfoWindow.INFOWINDOW_CALL_ORIGIN.NEXTBIKE);
            // The map screen opens in bike mode; its choice returns under the "selection" extra
            // with REQUEST_CODE_SELECT_BIKE.
            startActivityForResult(intent, REQUEST_CODE_SELECT_BIKE);
        }
    }

    private void bookClicked() {
        // Without a login, the login screen is started. The REQUEST_CODE_LOGIN_FOR_BOOKING case
        // then calls bookClicked again, which reads the id field as it is at that time.
        if (!getApp().getUserProfile().isLoggedIn()) {
            Intent intent = new Intent(getActivity(), getApp().getClassFor(LoginActivity.class));
            startActivityForResult(intent, REQUEST_CODE_LOGIN_FOR_BOOKING);
        } else {
            book(((EditText) getView().findViewById(R.id.lm_nextbike_book_id)).getText().toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling and dropping the task keeps a booking from finishing and touching this view
        // while the fragment is paused.
        if (mServerTask != null) {
            mServerTask.cancel(true);
            mServerTask = null;
        }
    }

    private void book(String bikeId) {
        // A previous booking that is still running is cancelled, so only the newest request
        // reports back.
        if (mServerTask != null) {
            mServerTask.cancel(true);
            mServerTask = null;
        }
        // The id must be non-empty digits that fit an int. For example, "12345" passes and "12a"
        // fails the digit check. "99999999999" passes that check but exceeds 2147483647, so
        // parseInt throws. Each failure shows id_133.
        if (!TextUtils.isEmpty(bikeId) && TextUtils.isDigitsOnly(bikeId)) {

            try {
                // reject ids that do not fit into an int
                Integer.parseInt(bikeId);
            } catch (NumberFormatException ex) {
                Toast.makeText(getActionBarActivity(), getString(R.string.id_133), Toast.LENGTH_LONG).show();
                return;
            }

            mServerTask = new NextBikeBookingTask(getActivity(), bikeId, null) {
                @Override
                protected void onPostExecute(Void pVoid) {
                    super.onPostExecute(pVoid);
                    // bookingResult is set by the task, and a non-null value counts as success.
                    // Success clears the field, shows id_129 and opens the rentals list; null
                    // shows an error dialog instead.
                    if (bookingResult != null) {
                        ((EditText) NextBikeBookFragment.this.getView().findViewById(R.id.lm_nextbike_book_id)).setText("");
                        Toast.makeText(getActivity(), NextBikeBookFragment.this.getString(R.string.id_129), Toast.LENGTH_LONG).show();
                        openRentals();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NextBikeBookFragment.this.getContext(), R.style.LMPickerStyle);
                        builder.setTitle(R.string.id_066);
                        builder.setMessage(R.string.nextbike_book_error_message);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.create().show();
                    }
                }
            };
            mServerTask.execute();
        } else {
            Toast.makeText(getActionBarActivity(), getString(R.string.id_133), Toast.LENGTH_LONG).show();
        }
    }

    private void openRentals() {
        // Uses the same login gate as booking, resuming through REQUEST_CODE_LOGIN_FOR_RENTALS.
        if (!getApp().getUserProfile().isLoggedIn()) {
            Intent intent = new Intent(getActivity(), getApp().getClassFor(LoginActivity.class));
            startActivityForResult(intent, REQUEST_CODE_LOGIN_FOR_RENTALS);
        } else {
            Intent intent = new Intent(getActivity(), NextBikeBookingsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onActivityResultNotHandledByListener(int pRequestCode, int pResultCode, Intent pIntent) {
        super.onActivityResultNotHandledByListener(pRequestCode, pResultCode, pIntent);

        // Only RESULT_OK results are handled, so a cancelled login, scan, map or settings screen
        // changes nothing.
        if (pResultCode == Activity.RESULT_OK) {
            switch (pRequestCode) {

                case REQUEST_CODE_SETTINGS:
                    // Returning from settings with OK rebuilds the surroundings fragment.
                    addSurroundFragment();
                    break;

                // the result from map to select the bike id
                case REQUEST_CODE_SELECT_BIKE:
                    if (pIntent != null) {
                        String selectedBike = pIntent.getStringExtra("selection");
                        // An empty selection keeps the current field text.
                        if (!TextUtils.isEmpty(selectedBike)) {
                            ((EditText) getView().findViewById(R.id.lm_nextbike_book_id)).setText(selectedBike);
                        }
                    }
                    break;

                // the login result for booking
                case REQUEST_CODE_LOGIN_FOR_BOOKING:
                    // The login state is checked again rather than relying on the result code
                    // alone.
                    if (getApp().getUserProfile().isLoggedIn()) {
                        bookClicked();
                    }
                    break;

                // the login result for rentals
                case REQUEST_CODE_LOGIN_FOR_RENTALS:
                    if (getApp().getUserProfile().isLoggedIn()) {
                        openRentals();
                    }
                    break;

                // the qr code callback
                case IntentIntegrator.REQUEST_CODE:
                    IntentResult result = IntentIntegrator.parseActivityResult(pRequestCode, pResultCode, pIntent);
                    // A null parse result clears the field and shows id_137.
                    if (result == null) {
                        ((EditText) getView().findViewById(R.id.lm_nextbike_book_id)).setText("");
                        Toast.makeText(getActivity(), getString(R.string.id_137), Toast.LENGTH_LONG).show();
                        break;
                    }
                    // The id is the text after the last slash, because split drops trailing empty
                    // parts. For example, "a/b/4711" gives "4711" and "x/123/" gives "123".
                    // Content without a slash is used whole.
                    String[] subStrings = result.getContents().split("/");
                    String idString = subStrings[subStrings.length - 1];
                    // A last part that is not all digits, such as in "a/b/x1", leaves the field
                    // unchanged and shows id_137.
                    if (TextUtils.isDigitsOnly(idString)) {
                        ((EditText) getView().findViewById(R.id.lm_nextbike_book_id)).setText(idString);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.id_137), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFragmentActivityCreated(BaseFragment fragment, Bundle savedInstanceState) {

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
     * Called by the surroundings fragment when a bike is chosen. An empty id is ignored so the
     * field is not cleared.
     */
    @Override
    public void onBikeSelected(String pBikeId) {
        if (TextUtils.isEmpty(pBikeId) == false) {
            ((EditText) getView().findViewById(R.id.lm_nextbike_book_id)).setText(pBikeId);
        }
    }
}
