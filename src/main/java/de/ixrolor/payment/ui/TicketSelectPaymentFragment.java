/*
 * Shows the two purchase options, with or without a user profile, and forwards each button click
 * to the host activity through TicketSelectPaymentListener. onAttach narrows the base listener to
 * that interface and throws a ClassCastException if the host does not implement it. setupUI
 * attaches the click handlers once the view exists.
 */
package de.ixrolor.payment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixrolor.baselib.payment.TicketTemplate;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;

public class TicketSelectPaymentFragment extends IxroLorBaseFragment {

    public interface TicketSelectPaymentListener extends IxroLorBaseListener {

        public void showTariffInfo(TicketSelectPaymentFragment fragment);

        public void buyWithoutUserProfile(TicketSelectPaymentFragment fragment);

        public void buyWithUserProfile(TicketSelectPaymentFragment fragment);

    }

    /**
     * Narrowed in onAttach and used by both button handlers, so it must be set before any click
     * arrives.
     */
    protected TicketSelectPaymentListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has
        // implemented the callback interface. If not, it throws an exception
        try {
            mListener = (TicketSelectPaymentListener) super.mListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(super.mListener
                    + " must implement TicketSelectPaymentListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ticket_select_payment_fragment, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so getView() returns the inflated layout that setupUI needs.
        setupUI();
    }

    @Override
    public String getPiwikTyp() {
        return "Ticket";
    }

    public void setTicketTemplate(TicketTemplate mTicketTemplate) {
    }

    //////////////////////////////
    // PRIVATE IMPLEMENTATION //
    //////////////////////////////

    protected void setupUI() {

        getView().findViewById(R.id.ticket_select_payment_without_profile)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity decides how an anonymous purchase proceeds; the fragment
                        // only reports the click and passes itself as the source.
                        mListener.buyWithoutUserProfile(TicketSelectPaymentFragment.this);
                    }
                });

        // This button leads to the activity's login check before the order is prepared.
        getView().findViewById(R.id.ticket_select_payment_with_profile)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.buyWithUserProfile(TicketSelectPaymentFragment.this);
                    }
                });
    }

}
