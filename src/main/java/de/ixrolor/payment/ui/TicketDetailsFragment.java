/*
 * Shows one purchased ticket and reacts to its options menu. The host activity must implement
 * TicketDetailsListener, which onAttach checks, and setTicket must be called before
 * onActivityCreated. At that point initTicketDetails reads the ticket to fill the layout and
 * builds the purchase-time view that onResume starts and onPause stops. Charging-time tickets get
 * a reduced layout with pass code, address and duration. Every other ticket gets the full details
 * plus an image that keeps animating, each run with a random picture and a random duration. The
 * menu hides favourite and buy-again for charging tickets and shows share only for discounted
 * ones; buy-again starts a PrepareTicketOrder that onStop cancels.
 */
package de.ixrolor.payment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixrolor.logic.IxroLorActionBarActivity;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.logic.FavoriteMenuHelper;
import de.ixrolor.logic.TicketPurchaseTimeView;
import de.ixrolor.payment.logic.PrepareTicketOrder;
import de.ixrolor.payment.objects.Ticket;
import de.ixrolor.uilib.R;

import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class TicketDetailsFragment extends IxroLorBaseFragment {

    /**
     * Callbacks the host activity must provide; the fragment hands barcode display and sharing to
     * them and does neither itself.
     */
    public interface TicketDetailsListener extends IxroLorBaseListener {

        public void showBarCode(TicketDetailsFragment source, Ticket ticket);

        public void shareTicketInfo(Ticket ticket);

    }

    private Ticket mTicket;

    /**
     * Set only when buy-again is chosen, and kept so onStop can cancel that order.
     */
    private PrepareTicketOrder prepareTicketOrder;

    /**
     * Created in initTicketDetails from the buy-time TextView and the ticket id, then started in
     * onResume and stopped in onPause, so onActivityCreated must have run first.
     */
    private TicketPurchaseTimeView purchaseTimeView;

    /**
     * Seeded from the current time and created only for non-charging tickets, the only ones that
     * animate.
     */
    private Random random = null;

    private ImageView iv_secureImage = null;

    /**
     * Reused for every run: restartAnimation changes its duration and starts it again on
     * iv_secureImage.
     */
    private Animation secureAnimation = null;

    /**
     * The same listener object as the base class holds, narrowed to TicketDetailsListener in
     * onAttach.
     */
    protected TicketDetailsListener mListener;

    public void setTicket(Ticket ticket) {
        // Must be called before the view is created, because onActivityCreated and the menu
        // callbacks read mTicket directly.
        this.mTicket = ticket;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mListener = (TicketDetailsListener) super.mListener;
        } catch (ClassCastException e) {
            // Rethrown with the listener's text in the message, so the message names the object
            // that lacks the interface.
            throw new ClassCastException(super.mListener
                    + " must implement TicketDetailsListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ticket_details_fragment, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ticket fields are filled before the button listener is attached; both steps need
        // getView(), which is available at this point.
        initTicketDetails();
        initShowBarcodeButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stop in onPause, so purchase-time updates start and stop with the fragment's
        // visibility.
        purchaseTimeView.start();
    }

    @Override
    public String getPiwikTyp() {
        return "Ticket";
    }

    @Override
    public void onPause() {
        super.onPause();
        purchaseTimeView.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (prepareTicketOrder != null) {
            // Cancels any buy-again order started from this screen once the fragment is stopped.
            prepareTicketOrder.cancel();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_ticket_details, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_favourite);
        if (item != null) {
            // The helper prepares the favourite item for this ticket first; its visibility is then
            // overridden below.
            FavoriteMenuHelper.onPrepareOptionsMenu(getApp(), item, mTicket);
            // Favoriten deaktivieren für Strom-Tickets
            final Boolean isPowerTicket = Ticket.TICKET_TYPE.CHARGING_TIME.toString()
                    .equalsIgnoreCase(mTicket.getTicketType());
            item.setVisible(!isPowerTicket);
        }
        item = menu.findItem(R.id.action_share);
        if (item != null) {
            // Sharing is offered only for discounted tickets, and the share action itself goes to
            // the listener.
            item.setVisible(mTicket.isDiscounted());
        }

        boolean canRebuy = true;
        item = menu.findItem(R.id.menu_buyagain);
        if (item != null) {
            final String ticketType = mTicket.getTicketType();
            // Charging-time tickets cannot be bought again; any other type, including a null type,
            // leaves canRebuy true.
            canRebuy = Ticket.TICKET_TYPE.CHARGING_TIME.name().equalsIgnoreCase(ticketType) ? false
                    : canRebuy;
            item.setVisible(canRebuy);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        if (item.getItemId() == R.id.menu_buyagain) {
            // The order is built from the ticket's rebuy link with the "REBUY" marker and the
            // hosting action bar activity. Keeping it in the field lets onStop cancel it.
            prepareTicketOrder = new PrepareTicketOrder(
                    mTicket.getRebuyLink(), "REBUY",
                    (IxroLorActionBarActivity) getActionBarActivity());
            prepareTicketOrder.prepareOrder();
        } else if (item.getItemId() == R.id.menu_favourite) {
            FavoriteMenuHelper.onOptionsItemSelected(getApp(), item, mTicket);
        } else if (item.getItemId() == R.id.action_share) {
            mListener.shareTicketInfo(mTicket);
        } else {
            // Items not handled here go to the base class, and its result is returned.
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    //////////////////////////////
    // PRIVATE IMPLEMENTATION //
    //////////////////////////////

    private void initTicketDetails() {
        // Must be created before onResume runs, because onResume calls start on this object.
        purchaseTimeView = new TicketPurchaseTimeView(
                (TextView) getView().findViewById(R.id.tv_buyTime),
                mTicket.getId());

        iv_secureImage = (ImageView) getView().findViewById(R.id.iv_animation);

        final String ticketType = mTicket.getTicketType();
        // The type is compared case-insensitively with the CHARGING_TIME enum name; an empty or
        // null type takes the full-ticket branch.
        if (!TextUtils.isEmpty(ticketType)
                && ticketType.equalsIgnoreCase(Ticket.TICKET_TYPE.CHARGING_TIME
                        .name())) {
            // Charging tickets hide the animation, the barcode button and the general info, and
            // show the charge-time frame instead. random and secureAnimation stay null here, so
            // restartAnimation is never reached.
            hideView(R.id.iv_animation);
            hideView(R.id.btn_showBarcode);
            hideView(R.id.animation_frame);
            hideView(R.id.ticket_details_info1);
            hideView(R.id.ticket_details_info2);
            hideView(R.id.tv_productName);
            showView(R.id.charge_time_frame);
            showTextView(R.id.tv_passCode, mTicket.getTan());
            showTextView(R.id.charge_time_buydate, "#" + mTicket.getBuyDateString());
            showTextView(R.id.charge_time_address, mTicket.getDescription() + "\n"
                    + mTicket.getAddress());
            showTextView(R.id.charge_time_duration, mTicket.getValidDescription());
            showTextView(R.id.tv_description, this.getString(R.string.id_3101));
        } else {

            String productName = mTicket.getName();
            String description = mTicket.getDescription();
            String validTo = mTicket.getValidString();
            String productPrice = mTicket.getPrice();
            String dailyCode = mTicket.getDailyCode();
            String ticketId = mTicket.getId();
            String hourlyCode = mTicket.getHourlyCode();
            // Joins the three codes with " - ", e.g. daily "A", id "7" and hourly "B" give "A - 7
            // - B".
            String passCode = String.format("%s - %s - %s", dailyCode, ticketId, hourlyCode );
            String phoneNumber = mTicket.getUserID();

            String formattedDate = mTicket.getBuyDateString();
            // When there is no preformatted string, the raw buy date is formatted as
            // day.month.year hour:minute with two-digit fields.
            if (formattedDate == null) {
                final Date purchaseDate = mTicket.getBuyDate();
                formattedDate = String.format(Locale.US, "%1$td.%1$tm.%1$tY %1$tH:%1$tM", purchaseDate);
            }
            String customer = null;
            // A name is shown only when both parts are non-empty, as "Last, First". The birthday,
            // if any, goes on a new line below it or is shown alone.
            if (StringUtils.isNotEmpty(mTicket.getCustomerFirstName())
                    && StringUtils.isNotEmpty(mTicket.getCustomerLastName())) {
                customer = mTicket.getCustomerLastName() + ", " + mTicket.getCustomerFirstName();
            }
            final Date birthDay = mTicket.getCustomerBirthday();
            if (birthDay != null) {
                final String birthDayStr = String.format(Locale.US, "%1$td.%1$tm.%1$tY", birthDay);
                if (customer != null) {
                    customer = customer + "\n" + birthDayStr;
                } else {
                    customer = birthDayStr;
                }
            }
            String checkSum = mTicket.getChecksum();
            // Produces "#<date>#<checksum>#", using the fallback date when the ticket had no date
            // string.
            String checkField = String.format("#%s#%s#", formattedDate,
                    checkSum);
            String legalNote = mTicket.getLegalNote();
            boolean isDemo = mTicket.isDemo();

            showTextView(R.id.tv_productName, productName);
            showTextView(R.id.tv_description, description);
            showTextView(R.id.tv_validTo, validTo);
            showTextView(R.id.tv_productPrice, productPrice);
            showTextView(R.id.tv_passCode, passCode);
            showTextView(R.id.tv_phoneNumber, phoneNumber);
            if (customer != null) {
                showTextView(R.id.tv_customer, customer);
            } else {
                hideView(R.id.tv_customer);
            }
            showTextView(R.id.tv_checkField, checkField);
            showTextView(R.id.tv_legalNote, legalNote);
            // The demo label is only ever made visible here, never hidden, so its default
            // visibility comes from the layout.
            if (isDemo) {
                getView().findViewById(R.id.td_tv_demo).setVisibility(
                        View.VISIBLE);
            }

            random = new Random(new Date().getTime());
            secureAnimation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.horizontal_image_animation);

            // We choose randomly the time that an animation takes place
            long durationMillis = random.nextInt(5000) + 500;
            // nextInt(5000) yields 0 to 4999, so a run lasts 500 to 5499 ms. Fill before and after
            // keep the transformation applied at both ends of each run.
            secureAnimation.setDuration(durationMillis);
            secureAnimation.setFillEnabled(true);
            secureAnimation.setFillBefore(true);
            secureAnimation.setFillAfter(true);

            secureAnimation
                    .setAnimationListener(new Animation.AnimationListener() {
                        // Listener to repeat the same animation always
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Each end at once starts a new run with another random image and
                            // duration, so the animation keeps looping.
                            restartAnimation();
                        }
                    });
            // Starts the first run; restartAnimation replaces the duration set above before
            // starting.
            restartAnimation();
        }
    }

    private void initShowBarcodeButton() {
        View btn_showBarcode = getView().findViewById(
                R.id.btn_showBarcode);
        // The listener is also set for charging tickets, even though their button was hidden in
        // initTicketDetails.
        btn_showBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment passes itself so the listener knows the source of the request.
                mListener.showBarCode(TicketDetailsFragment.this, mTicket);
            }
        });
    }

    /**
     * Restarts the animation
     */
    private void restartAnimation() {
        // we randomly change the image
        int randInt = random.nextInt(5);

        // random.nextInt(5) yields 0 to 4, so each case picks one of the five icons with equal
        // chance and the default branch is not taken.
        switch (randInt) {
        case 0:
            iv_secureImage.setImageResource(R.drawable.icon_bus);
            break;
        case 1:
            iv_secureImage.setImageResource(R.drawable.icon_tourist);
            break;
        case 2:
            iv_secureImage.setImageResource(R.drawable.icon_train);
            break;
        case 3:
            iv_secureImage.setImageResource(R.drawable.icon_tram);
            break;
        case 4:
            iv_secureImage.setImageResource(R.drawable.icon_s);
            break;
        default:
            // Do nothing
            break;
        }

        // We choose randomly the time that an animation takes place
        long durationMillis = random.nextInt(5000) + 500;
        // Each run gets a fresh duration of 500 to 5499 ms, and the fill flags are set again
        // before every start.
        secureAnimation.setDuration(durationMillis);
        secureAnimation.setFillEnabled(true);
        secureAnimation.setFillBefore(true);
        secureAnimation.setFillAfter(true);
        // When this run ends, onAnimationEnd calls back into this method.
        iv_secureImage.startAnimation(secureAnimation);
    }

}
