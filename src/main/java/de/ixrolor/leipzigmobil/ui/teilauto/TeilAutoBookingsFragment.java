/*
 * Lists the logged-in user's car-sharing bookings and lets the user change a booking's times and
 * text, or cancel it, from a detail dialog. getBookings runs TeilAutoBookingsTask, sorts the
 * result into mBookingList and builds the list. A tap copies the entry into editableBooking and
 * opens openCarDialog. Its date and time fields open pickers whose value comes back through
 * EventBus to onEvent, guided by selectedDateText, selectedTimeText and isStartTimeSelected. The
 * save button runs checkInput and then startChangeTask, and a successful change or cancel calls
 * getBookings again. EventBus and the profile listener are registered only between onStart and
 * onStop, and onPause cancels the running tasks.
 */
package de.ixrolor.leipzigmobil.ui.teilauto;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.ixrolor.baselib.logic.objects.UserProfile;
import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.objects.teilauto.AvailableCarTransfer;
import de.ixrolor.leipzigmobil.server.teilauto.TeilAutoBookingsTask;
import de.ixrolor.leipzigmobil.server.teilauto.TeilAutoCancelTask;
import de.ixrolor.leipzigmobil.server.teilauto.TeilAutoChangeBookingTask;
import de.ixrolor.leipzigmobil.teilauto.TeilAutoDateAndTimeDialogProvider;
import de.ixrolor.logic.DateAndTime;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Fragment zum Anzeigen der vom Nutzer getätigten Buchungen
 *
 */
public class TeilAutoBookingsFragment extends IxroLorBaseFragment {

    protected static final int REQUEST_TIME_START = 1;
    protected static final int REQUEST_TIME_END = 2;

    /**
     * Bookings from the last successful load, sorted in place; the adapter shows this list and
     * item clicks index into it, so list positions and indices match.
     */
    private ArrayList<AvailableCarTransfer> mBookingList;
    /**
     * At most one task of each kind is kept; starting a new one cancels the one held, and onPause
     * cancels and clears all three.
     */
    private TeilAutoBookingsTask mServerTask;
    private TeilAutoCancelTask mCancelTask;
    /**
     * Copy of the booking shown in the detail dialog. It is set on item click before the dialog
     * opens, changed by onEvent and checkInput, and reset to null once the change task finishes.
     */
    private AvailableCarTransfer editableBooking;
    /**
     * Only one of these two views is non-null after a field tap, so onEvent rewrites just the
     * tapped field; both stay null until the first tap.
     */
    private TextView selectedDateText;
    private TextView selectedTimeText;
    /**
     * Chooses whether onEvent writes the picked value into begin or end of editableBooking.
     */
    private boolean isStartTimeSelected;
    /**
     * The host activity, cast in onAttach; told when the list is empty or loading fails.
     */
    private TeilAutoBookingsListener bookingsListener;
    private String title;
    /**
     * Created in onActivityCreated, added to the user profile in onStart and removed in onStop.
     */
    private UserProfile.UserProfileListener userProfileListener;
    private TeilAutoChangeBookingTask mChangeBookingTask;

    public TeilAutoBookingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.teilauto_bookings_fragment, container, false);
        return view;

    }

    @Override
    public String getTitle() {
        if ( title == null ) {
            title = getString(R.string.id_099);
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getPiwikTyp() {
        return "Carsharing";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            bookingsListener = (TeilAutoBookingsListener) mListener;

        } catch (ClassCastException e) {
            throw new ClassCastException(mListener
                    + " must implement TeilAutoBookingsListener");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userProfileListener = new UserProfile.UserProfileListener() {
            @Override
            public void onLoginStateChanged( boolean loggedIn ) {
                mBookingList = null;
                getBookings();
            }

            @Override
            public void onPaymentConfigurationChanged() {

            }
        };
        getBookings();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        getApp().getUserProfile().addListener(userProfileListener);
        getBookings();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        getApp().getUserProfile().removeListener(userProfileListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        if ( mServerTask != null ) {
            mServerTask.cancel(true);
            mServerTask = null;
        }
        if ( mCancelTask != null ) {
            mCancelTask.cancel(true);
            mCancelTask = null;
        }
        if ( mChangeBookingTask != null ) {
            mChangeBookingTask.cancel(true);
            mChangeBookingTask = null;
        }
    }

    /**
     * Receives the value chosen in the date or time picker through EventBus. It needs
     * editableBooking to be set, which holds while the detail dialog is open. Only the text view of
     * the picked field is remembered, and it gets the full value.
     */
    public void onEvent( DateTime event ) {
        if ( isStartTimeSelected ) {
            editableBooking.setBegin(event);
        } else {
            editableBooking.setEnd(event);
        }
        if ( selectedDateText != null ) {
            selectedDateText.setText(DateAndTime.getInstance().getDateString(
                    getContext(), event, true));
        }

        if ( selectedTimeText != null ) {
            selectedTimeText.setText(DateAndTime.getInstance().getTimeString(
                    getContext(), event));
        }
    }

    /**
     * TeilAutoCancelTask sends the cancel request. A failed request shows the server's error
     * message. A request that reached the server shows one of two messages depending on the task's
     * success flag, and only on success is the list reloaded.
     */
    private void cancelBooking( AvailableCarTransfer car ) {
        if ( mCancelTask != null ) {
            mCancelTask.cancel(true);
            mCancelTask = null;
        }
        mCancelTask = new TeilAutoCancelTask(getActivity(), car) {
            @Override
            protected void onPostExecute( Void result ) {
                super.onPostExecute(result);
                if ( serverRequest.isSuccesfullRequest() ) {
                    if ( success ) {
                        Toast.makeText(getActionBarActivity(), getString(R.string.id_057), Toast.LENGTH_LONG).show();
                        getBookings();

                    } else {
                        Toast.makeText(getActionBarActivity(), getString(R.string.id_058), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActionBarActivity(), serverRequest.getResponseErrorMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        };
        mCancelTask.execute();
    }

    private void openCarDialog() {
        //noinspection ResourceType
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LMPickerStyle);
        builder.setTitle(editableBooking.getCarTransfer().getName());
        builder.setCancelable(false);
        final View inflate = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_booking_detail, null, false);
        final TextView dateBegin = (TextView) inflate.findViewById(R.id.dialog_booking_detail_date_start);
        dateBegin.setText(DateAndTime.getInstance().getDateString(getContext(),
                editableBooking.getBegin(), true));
        dateBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // A date tap clears selectedTimeText, so onEvent rewrites only this date text,
                // although it stores the full picked DateTime in begin.
                selectedDateText = dateBegin;
                selectedTimeText = null;
                isStartTimeSelected = true;
                TeilAutoDateAndTimeDialogProvider.getInstance().setDateTime(editableBooking.getBegin());
                TeilAutoDateAndTimeDialogProvider.getInstance().showDateDialog(getContext());
            }
        });
        final TextView timeBegin = (TextView) inflate.findViewById(R.id.dialog_booking_detail_time_start);
        timeBegin.setText(DateAndTime.getInstance().getTimeString(getContext(),
                editableBooking.getBegin()));
        timeBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                selectedTimeText = timeBegin;
                selectedDateText = null;
                isStartTimeSelected = true;
                TeilAutoDateAndTimeDialogProvider.getInstance().setDateTime(editableBooking.getBegin());
                TeilAutoDateAndTimeDialogProvider.getInstance().showTimeDialog(getContext());
            }
        });
        final TextView dateEnd = (TextView) inflate.findViewById(R.id.dialog_booking_detail_date_end);
        dateEnd.setText(DateAndTime.getInstance().getDateString(getContext(),
                editableBooking.getEnd(), true));
        dateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                selectedDateText = dateEnd;
                selectedTimeText = null;
                isStartTimeSelected = false;
                TeilAutoDateAndTimeDialogProvider.getInstance().setDateTime(editableBooking.getEnd());
                TeilAutoDateAndTimeDialogProvider.getInstance().showDateDialog(getContext());
            }
        });
        final TextView timeEnd = (TextView) inflate.findViewById(R.id.dialog_booking_detail_time_end);
        timeEnd.setText(DateAndTime.getInstance().getTimeString(getContext(),
                editableBooking.getEnd()));
        timeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                selectedTimeText = timeEnd;
                selectedDateText = null;
                isStartTimeSelected = false;
                TeilAutoDateAndTimeDialogProvider.getInstance().setDateTime(editableBooking.getEnd());
                TeilAutoDateAndTimeDialogProvider.getInstance().showTimeDialog(getContext());
            }
        });
        builder.setView(inflate);
        // A running booking gets no cancel button, so it can only be changed or left as it is.
        if ( !editableBooking.isRunning() ) {
            builder.setNegativeButton(R.string.id_055, new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    // The edited copy is passed, so any unsaved time changes travel with the
                    // cancel request.
                    cancelBooking(editableBooking);
                    dialog.dismiss();
                }
            });
        }

        builder.setPositiveButton(R.string.id_080, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                // After a failed check the dialog is rebuilt from editableBooking, now cut to
                // whole minutes. A fresh view is inflated, so text typed into the booking text
                // field is not carried into the new dialog.
                if ( checkInput() ) {
                    // The booking text is read from this dialog's view before it is dismissed.
                    startChangeTask(((EditText) inflate.findViewById(R.id.dialog_booking_detail_booking_text))
                            .getText().toString());
                    dialog.dismiss();
                } else {
                    openCarDialog();
                }
            }
        });

        builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int which ) {
                // editableBooking keeps the unsaved copy until the next item click replaces it.
                dialog.dismiss();
            }
        });

        // Back dismisses the dialog, all other keys are consumed.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
                if ( keyCode == KeyEvent.KEYCODE_BACK ) {
                    dialog.dismiss();
                }
                return true;
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Returns true only when the end lies after now and strictly after the begin, and the begin
     * lies after now unless the booking is running. Example at 12:00: begin 13:00 and end 12:30
     * fails on order, and the same begin and end fails as well. A running booking from 09:00 to
     * 14:00 passes, but moving its end to 11:00 fails. A failure shows a toast and returns false.
     */
    private boolean checkInput() {
        boolean result = false;
        // Seconds and milliseconds are cut from editableBooking itself, not from a copy used for
        // the checks. For example, 10:15:42.300 becomes 10:15:00.000.
        editableBooking.setBegin(editableBooking.getBegin().withMillisOfSecond(0).withSecondOfMinute(0));
        editableBooking.setEnd(editableBooking.getEnd().withMillisOfSecond(0).withSecondOfMinute(0));
        boolean beginInPast = editableBooking.getBegin().isBeforeNow();
        boolean endInPast = editableBooking.getEnd().isBeforeNow();
        boolean endAfterBegin = editableBooking.getEnd().isAfter(editableBooking.getBegin());
        // A running booking began in the past; only its end may still be moved.
        boolean isChecked = (!beginInPast || editableBooking.isRunning()) && !endInPast && endAfterBegin;
        if ( !isChecked ) {
            Toast.makeText(getActivity(), getString(R.string.id_045), Toast.LENGTH_LONG).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * TeilAutoChangeBookingTask sends editableBooking and the booking text. When it finishes,
     * editableBooking is cleared whatever the outcome. Success shows a short toast and reloads the
     * list, and failure shows the message from rest().getErrorMessage.
     */
    private void startChangeTask( String bookingText ) {
        if ( mChangeBookingTask != null ) {
            mChangeBookingTask.cancel(true);
            mChangeBookingTask = null;
        }
        mChangeBookingTask = new TeilAutoChangeBookingTask(getActivity(),
                editableBooking, bookingText) {
            @Override
            protected void onPostExecute( Void result ) {
                super.onPostExecute(result);
                editableBooking = null;
                if ( serverRequest.isSuccesfullRequest() ) {
                    Toast.makeText(appContext, getString(R.string.id_082),
                            Toast.LENGTH_SHORT).show();
                    getBookings();
                } else {
                    String message = rest().getErrorMessage(getActivity(),
                            serverRequest);
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                }
            }
        };
        mChangeBookingTask.execute();
    }

    /**
     * Cancels any pending load first. When logged out, no request is made, and the no-entries
     * message replaces the list. Otherwise the task result picks one of three outcomes.
     */
    private void getBookings() {
        if ( mServerTask != null ) {
            mServerTask.cancel(true);
            mServerTask = null;
        }
        if ( !getApp().getUserProfile().isLoggedIn() ) {
            showNoEntries(R.string.id_056);
            (getView().findViewById(R.id.listView)).setVisibility(View.GONE);
        } else {
            mServerTask = new TeilAutoBookingsTask(getActivity()) {
                @Override
                protected void onPostExecute( Void result ) {
                    super.onPostExecute(result);
                    mBookingList = resultList;
                    // A non-empty result is sorted by AvailableCarTransfer's natural order before
                    // the list is built.
                    if ( mBookingList != null && !mBookingList.isEmpty() ) {
                        Collections.sort(mBookingList);
                        initListView();
                    } else if ( mBookingList != null && mBookingList.isEmpty() ) {
                        showNoEntries(R.string.id_056);
                        (getView().findViewById(R.id.listView)).setVisibility(View.GONE);
                        bookingsListener.onNoBookingsAvailable();
                    } else {
                        String message = rest().getErrorMessage(getActivity(), serverRequest);
                        Toast.makeText(TeilAutoBookingsFragment.this.getContext(), message, Toast.LENGTH_LONG).show();
                        showNoEntries(message);
                        bookingsListener.onServerError(message);
                    }
                }
            };
            mServerTask.execute();
        }
    }

    private void initListView() {
        // A new adapter over mBookingList is set on each load, and the no-entries view is hidden
        // again.
        hideNoEntries();
        ListView list = (ListView) getView().findViewById(R.id.listView);
        list.setVisibility(View.VISIBLE);
        TeilAutoBookingsAdapter adapter = new TeilAutoBookingsAdapter(getActivity(), mBookingList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                // The dialog works on the object clone() returns, so setBegin and setEnd during
                // editing do not act on the entry the list shows.
                editableBooking = mBookingList.get(position).clone();
                openCarDialog();
            }
        });
    }

    /**
     * Fills one row for each booking, reusing convertView when the list passes one in.
     */
    private class TeilAutoBookingsAdapter extends ArrayAdapter<AvailableCarTransfer> {
        private Activity activity;

        public TeilAutoBookingsAdapter( Activity activity,
                List<AvailableCarTransfer> resultList ) {
            super(activity, R.layout.list_item_teilauto_booking, resultList);
            this.activity = activity;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            View view;
            if ( convertView == null ) {
                view = activity.getLayoutInflater().inflate(R.layout.list_item_teilauto_booking,
                        parent, false);
            } else {
                view = convertView;
            }
            final AvailableCarTransfer car = getItem(position);
            TextView name = (TextView) view.findViewById(R.id.teilauto_car);
            TextView price = (TextView) view.findViewById(R.id.teilauto_price);
            TextView textViewBegin = (TextView) view.findViewById(R.id.teilauto_start);
            TextView textViewEnd = (TextView) view.findViewById(R.id.teilauto_end);
            TextView license = (TextView) view.findViewById(R.id.teilauto_license);
            TextView tankpin = (TextView) view.findViewById(R.id.teilauto_tankpin);
            TextView station = (TextView) view.findViewById(R.id.teilauto_station);
            name.setText(car.getCarTransfer().getName());
            // The time cost comes first, and the included kilometres are appended after a space.
            // With both null the text is empty; with only kilometres it starts with a space.
            String priceString = "";
            if ( car.getPriceTransfer().getTimeCost() != null ) {
                priceString = car.getPriceTransfer().getTimeCost();
            }

            if ( car.getPriceTransfer().getIncludedKilometers() != null ) {
                priceString = priceString + " "
                        + getString(R.string.inclFormat, car.getPriceTransfer().getIncludedKilometers());
            }
            price.setText(priceString);
            textViewBegin.setText(getString(R.string.id_801,
                    DateAndTime.getInstance().getDateString(getContext(), car.getBegin(), true)
                            + " " + DateAndTime.getInstance().getTimeString(getContext(), car.getBegin())));
            textViewEnd.setText(getString(R.string.id_802,
                    DateAndTime.getInstance().getDateString(getContext(), car.getEnd(), true)
                            + " " + DateAndTime.getInstance().getTimeString(getContext(), car.getEnd())));
            license.setText(getString(R.string.id_803, car.getCarTransfer().getLicensePlate()));
            String tankPin = car.getTankPin();
            // A null or empty tank PIN is shown as "-".
            String tankPinText = getString(R.string.id_804, TextUtils.isEmpty(tankPin) ? "-" : tankPin);
            tankpin.setText(tankPinText);
            station.setText(getString(R.string.id_800, car.getCarTransfer().getStation().getLongName()));
            return view;
        }
    }

    /**
     * Must be implemented by the activity hosting this fragment; onServerError gets the message
     * from a failed load.
     */
    public interface TeilAutoBookingsListener extends IxroLorBaseFragment.IxroLorBaseListener {

        void onServerError( String message );

        void onNoBookingsAvailable();
    }
}
