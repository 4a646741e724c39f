/*
 * Drives the taxi booking step and requires its host to implement TaxiBookingListener, which is
 * checked on attach. A user who is not logged in is sent to the login screen, and onBookClicked
 * runs again once login returns with the user logged in. Any running booking task is cancelled
 * when the fragment pauses and at the start of each booking. A booking only goes ahead when the
 * user profile holds an active contract under the "taxi" key.
 */
package de.ixrolor.leipzigmobil.ui.taxi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.ixrolor.baselib.server.json.Contract;
import de.ixrolor.leipzigmobil.objects.taxi.AvailableTaxiTransfer;
import de.ixrolor.leipzigmobil.server.taxi.TaxiBookingTask;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.payment.ui.registration.LoginActivity;

public class TaxiBookFragment extends IxroLorBaseFragment {
    /**
     * Request code that marks the login activity's result, so onActivityResultNotHandledByListener
     * can tell it apart.
     */
    private static final int REQUEST_LOGIN_FOR_BOOK = 1;

    private AvailableTaxiTransfer availableTaxi;
    /**
     * Booking task in flight; it is cancelled and set to null both in onPause and at the start of
     * book.
     */
    private TaxiBookingTask mServerTask;
    private TaxiBookingListener bookingListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that lacks TaxiBookingListener fails right here with a ClassCastException
            // naming the listener, rather than later at booking time.
            bookingListener = (TaxiBookingListener) mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(mListener + " must implement TaxiBookingListener");
        }
    }

    public void setAvailableCar(AvailableTaxiTransfer car) {
        availableTaxi = car;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pending booking is dropped when the screen leaves the foreground, and the field is
        // cleared so the next book call starts with no task.
        if (mServerTask != null) {
            mServerTask.cancel(true);
            mServerTask = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        StringBuilder instructionsSb = new StringBuilder();
        StringBuilder additionalInfoSb = new StringBuilder();
        additionalInfoSb.append("\n").append("\n").append("\n");
    }


    @Override
    public String getPiwikTyp() {
        return "Taxi";
    }

    @Override
    public void onActivityResultNotHandledByListener(int requestCode, int resultCode, Intent data) {
        // Only the login request is handled. A successful login retries the book action, while a
        // user who is still logged out gets no further action, so the login screen is not reopened
        // in a loop.
        switch (requestCode) {
            case REQUEST_LOGIN_FOR_BOOK:
                if (getApp().getUserProfile().isLoggedIn()) {
                    onBookClicked();
                }
                break;
        }
    }

    /**
     * Null or empty text hides both the view and its parent so the whole row takes no space;
     * otherwise both are shown and the text is set. The parent is cast to View.
     */
    private void setText(TextView tv, String text) {
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
            ((View) tv.getParent()).setVisibility(View.GONE);
        }
        else {
            tv.setVisibility(View.VISIBLE);
            ((View) tv.getParent()).setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    protected void onBookClicked() {
        // Logged-out users go to the login screen, and its result comes back under
        // REQUEST_LOGIN_FOR_BOOK.
        if (!getApp().getUserProfile().isLoggedIn()) {
            Intent intent = new Intent(getActivity(), getApp().getClassFor(LoginActivity.class));
            startActivityForResult(intent, REQUEST_LOGIN_FOR_BOOK);
        }
    }

    public void book(AvailableTaxiTransfer availableTaxi, boolean bookingTextShow, String bookingText) {
        // A null or inactive taxi contract ends the call with no booking and no error.
        Contract contract = getApp().getUserProfile().getContract("taxi");
            if (contract != null && contract.isActive()) {
                if (mServerTask != null) {
                    mServerTask.cancel(true);
                    mServerTask = null;
                }

                //TODO We need a task

                mServerTask.execute();
            }
    }

    /**
     * Host callback for a finished booking, added to the base listener callbacks.
     */
    public interface TaxiBookingListener extends IxroLorBaseFragment.IxroLorBaseListener {
        void onBookingSuccess();
    }
}
