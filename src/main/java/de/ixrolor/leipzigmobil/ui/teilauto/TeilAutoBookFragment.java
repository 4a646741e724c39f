/*
 * Shows the details of one offered car and books it. The host sets the car before
 * onActivityCreated, where every detail row is filled from it; a row whose text is empty is hidden
 * together with its parent view. Pressing book first makes sure the user is logged in, opening the
 * login screen and retrying once the user returns logged in. It then checks for an active
 * carsharing contract and runs TeilAutoBookingTask. A successful task notifies the host through
 * TeilAutoBookingListener, and a failed one shows the server's error message.
 */
package de.ixrolor.leipzigmobil.ui.teilauto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.server.json.Contract;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.teilauto.AvailableCarTransfer;
import de.ixrolor.leipzigmobil.objects.teilauto.EquipmentTransfer;
import de.ixrolor.leipzigmobil.server.teilauto.TeilAutoBookingTask;
import de.ixrolor.logic.DateAndTime;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.payment.ui.registration.LoginActivity;
import de.tormetra.tafdroid.ui.CustomDialogBuilder;

public class TeilAutoBookFragment //
        extends IxroLorBaseFragment //
{

    /**
     * Request code for the login screen; its result is handled in
     * onActivityResultNotHandledByListener, which retries the booking.
     */
    private static final int REQUEST_LOGIN_FOR_BOOK = 1;
    /**
     * At most one booking request is kept; it is cancelled and dropped when the fragment pauses or
     * when a new booking starts.
     */
    private TeilAutoBookingTask mServerTask;
    private AvailableCarTransfer availableCar;


    private TeilAutoBookingListener bookingListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.teilauto_book_fragment, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casts the base class's listener, so a host without TeilAutoBookingListener fails
            // here with a descriptive exception rather than after a booking completes.
            bookingListener = (TeilAutoBookingListener) mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(mListener.toString() + " must implement TeilAutoBookingListener");
        }
    }

    public void setAvailableCar(AvailableCarTransfer availableCar) {
        this.availableCar = availableCar;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops a pending request when the screen pauses; nothing restarts it on resume, so the
        // user has to press book again.
        if (mServerTask != null) {
            mServerTask.cancel(true);
            mServerTask = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getView().findViewById(R.id.lm_teilauto_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBookClicked();
            }
        });

        TextView textViewStart = (TextView) getView().findViewById(R.id.lm_teilauto_time_start);
        TextView textViewEnd = (TextView) getView().findViewById(R.id.lm_teilauto_time_end);
        TextView car = (TextView) getView().findViewById(R.id.lm_teilauto_car);
        TextView station = (TextView) getView().findViewById(R.id.lm_teilauto_station);
        TextView pin = (TextView) getView().findViewById(R.id.lm_teilauto_pin);
        TextView licensePlate = (TextView) getView().findViewById(R.id.lm_teilauto_licenseplate);
        TextView timeCost = (TextView) getView().findViewById(R.id.lm_teilauto_timecost);
        TextView inclKm = (TextView) getView().findViewById(R.id.lm_teilauto_inclKilometers);
        TextView equipment = (TextView) getView().findViewById(R.id.lm_teilauto_equipment);
        TextView additionalInformation = (TextView) getView().findViewById(R.id.lm_teilauto_additionalinformation);

        // Start and end each show as a date string followed by a space and the time string.
        String startString = DateAndTime.getInstance().getDateString(getContext(), availableCar.getBegin(),
                true) + " " + DateAndTime.getInstance().getTimeString(getContext(), availableCar.getBegin());
        String endString = DateAndTime.getInstance().getDateString(getContext(), availableCar.getEnd(), true)
                + " " + DateAndTime.getInstance().getTimeString(getContext(), availableCar.getEnd());


        setText(textViewStart, startString);
        setText(textViewEnd, endString);
        setText(station, availableCar.getCarTransfer().getStation().getLongName());
        setText(pin, availableCar.getTankPin());
        String name = "";
        // A nonzero vehicle pool UID wraps the name in the id_061 format string; otherwise the
        // plain name is shown.
        if (availableCar.getCarTransfer().getVehiclePoolUID() != 0) {
            name = getString(R.string.id_061, availableCar.getCarTransfer().getName());
        } else {
            name = availableCar.getCarTransfer().getName();
        }
        setText(car, name);
        setText(licensePlate, availableCar.getCarTransfer().getLicensePlate());
        setText(timeCost, availableCar.getPriceTransfer().getTimeCost());
        setText(inclKm, availableCar.getPriceTransfer().getIncludedKilometers());
        StringBuilder equipmentSb = new StringBuilder();
        // The counter puts the separator before every name except the first, so equipments A, B
        // and C give "A, B, C"; no equipment gives an empty string, which hides the row.
        int i = 0;
        for (EquipmentTransfer tmpEquipment : availableCar.getCarTransfer().getEquipments()) {
            if (i != 0) {
                equipmentSb.append(", ");
            }
            equipmentSb.append(tmpEquipment.getLongName());
            i++;
        }
        setText(equipment, equipmentSb.toString());

        StringBuilder additionalInfoSb = new StringBuilder();
        // Doors, fuel type, colour and seats each go through their own format string, on separate
        // lines.
        additionalInfoSb
                .append(getString(R.string.id_036, String.valueOf(availableCar.getCarTransfer().getAdditionalInfo().getDoors())));
        additionalInfoSb.append("\n");
        additionalInfoSb.append(getString(R.string.id_037, availableCar.getCarTransfer().getAdditionalInfo().getFuelType()));
        additionalInfoSb.append("\n");

        additionalInfoSb.append(getString(R.string.id_060, availableCar.getCarTransfer().getAdditionalInfo().getColour()));
        additionalInfoSb.append("\n");

        additionalInfoSb.append(getString(R.string.id_039, String.valueOf(availableCar.getCarTransfer().getAdditionalInfo().getSeats())));
        // Zero doors discards the whole block, and the empty text then hides the row, so fuel
        // type, colour and seats are not shown either.
        if (availableCar.getCarTransfer().getAdditionalInfo().getDoors() == 0) {
            additionalInfoSb = new StringBuilder("");
        }
        setText(additionalInformation, additionalInfoSb.toString());
    }


    @Override
    public String getPiwikTyp() {
        return "Carsharing";
    }

    @Override
    public void onActivityResultNotHandledByListener(int requestCode, int resultCode, Intent data) {
        // Only the login result is acted on; coming back without a login leaves the screen
        // unchanged so the user can press book again.
        switch (requestCode) {
            case REQUEST_LOGIN_FOR_BOOK: {
                //login was successful
                if (getApp().getUserProfile().isLoggedIn()) {
                    onBookClicked();
                }
                break;
            }
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. Visibility is set on the view and on its direct
     * parent in both branches, so each row's parent should hold only that row, and repeated calls
     * can both show and hide it.
     */
    private void setText(TextView tv, String text) {
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
            ((View) tv.getParent()).setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            ((View) tv.getParent()).setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    protected void onBookClicked() {
        // A logged-out user goes to the login screen first; the booking continues in
        // onActivityResultNotHandledByListener after a successful login.
        if (!getApp().getUserProfile().isLoggedIn()) {
            Intent intent = new Intent(getActivity(), getApp().getClassFor(LoginActivity.class));
            startActivityForResult(intent, REQUEST_LOGIN_FOR_BOOK);
        } else {
            CheckBox chkBx = (CheckBox) getView().findViewById(R.id.lm_teilauto_check);

            EditText editText = (EditText) getView().findViewById(R.id.lm_teilauto_book_text);
            book(availableCar, chkBx.isChecked(), editText.getEditableText().toString());
        }
    }

    public void book(AvailableCarTransfer availableCar, boolean bookingTextShow, String bookingText) {
        // Without an active contract under the key "teilauto", no request is sent and a dialog is
        // shown instead.
        Contract contract = getApp().getUserProfile().getContract("teilauto");
        if (contract != null && contract.isActive()) {
            // Cancels any earlier request first, so an older result cannot also report success or
            // an error.
            if (mServerTask != null) {
                mServerTask.cancel(true);
                mServerTask = null;
            }
            mServerTask = new TeilAutoBookingTask(getActivity(), availableCar, bookingTextShow, bookingText) {

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // booking and serverRequest belong to the task; a null booking counts as
                    // failure, and the error text is derived from serverRequest.
                    if(booking != null) {
                        Toast.makeText(activity, R.string.id_086, Toast.LENGTH_LONG).show();
                        // TeilAutoBookActivity, as host, answers this by setting RESULT_OK and
                        // finishing.
                        bookingListener.onBookingSuccess();
                    } else{
                        String message = BaseApp.getInstance().rest().getErrorMessage(getActivity(), serverRequest);
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }

                }
            };
            mServerTask.execute();
        } else {
            new CustomDialogBuilder(getActivity(), getString(R.string.lm_no_carsharing_contract)).showDialog();
        }

    }


    /**
     * Must be implemented by the hosting activity; onAttach enforces it with a cast.
     */
    public interface TeilAutoBookingListener //
            extends IxroLorBaseListener { //
        public void onBookingSuccess();
    }

}
