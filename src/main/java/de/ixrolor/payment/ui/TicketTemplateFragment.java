/*
 * Displays a ticket template before purchase: the name, a description assembled from several
 * optional template fields, the price and, when one was set, the chosen payment method. The
 * template and the payment method must be supplied through the setters before onActivityCreated,
 * where showTicketTemplate reads them once. If the template is null, nothing is filled in. A
 * non-empty order alert from the template is shown in a dialog whose button only dismisses it.
 */
package de.ixrolor.payment.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ixrolor.baselib.payment.PaymentMethod;
import de.ixrolor.baselib.payment.TicketTemplate;
import de.ixrolor.logic.IxroLorBaseFragment;
import de.ixrolor.uilib.R;

public class TicketTemplateFragment extends IxroLorBaseFragment {

    private TicketTemplate mTicketTemplate;

    /**
     * Optional; when it is null, the payment-method views stay as the layout defines them.
     */
    private PaymentMethod mPaymentMethod;

    public void setTicketTemplate(TicketTemplate ticketTemplate) {
        mTicketTemplate = ticketTemplate;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        mPaymentMethod = paymentMethod;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ticket_template_fragment, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the fields set earlier; setter calls after this point do not redraw the view.
        showTicketTemplate();
    }

    @Override
    public String getPiwikTyp() {
        return "Ticket";
    }

    //////////////////////////////
    // PRIVATE IMPLEMENTATION //
    //////////////////////////////

    private void showTicketTemplate() {
        if (mTicketTemplate != null) {
            TextView tv_productName = (TextView) getView().findViewById(
                    R.id.tv_productName);
            TextView tv_description = (TextView) getView().findViewById(
                    R.id.tv_description);
            TextView tv_price = (TextView) getView().findViewById(R.id.tv_price);

            String productName = mTicketTemplate.getName();
            if (mTicketTemplate.isJunction()) {
                // Junction templates get an extra line from R.string.id_3221 under the name.
                productName += "\n" + getString(R.string.id_3221);
            }
            tv_productName.setText(productName);

            String full_description = mTicketTemplate.getDescription();
            String optional_description = mTicketTemplate
                    .getOptionalDescription();
            String validTime = mTicketTemplate.getValidTime();
            String partner = mTicketTemplate.getCustomerContractPartner();
            String orderAlert = mTicketTemplate.getOrderAlert();

            // Each optional part is appended on its own line only when it is non-null and
            // non-empty; e.g. description "D", optional "", valid time "V" and partner null give
            // "D\nV".
            if ((optional_description != null) && (!optional_description.equals("")) )
                full_description += "\n" + optional_description;

            if ((validTime != null) && (!validTime.equals("")))
                full_description += "\n" + validTime;

            if ((partner != null) && (!partner.equals("")))
                full_description += "\n" + partner;

            tv_description.setText(full_description);

            if (mPaymentMethod != null) {
                // The literal is compared against the method name, so a null method name takes the
                // else branch.
                if ("PROVIDER_BILLING".equals(mPaymentMethod.getMethodName())) {
                    TextView paymentMethodNameView = (TextView) getView()
                            .findViewById(R.id.tv_payment_method_name);
                    TextView paymentMethodParamView = (TextView) getView()
                            .findViewById(R.id.tv_payment_method_parameter);
                    paymentMethodNameView.setText(R.string.id_2832);
                    // Provider billing shows its msisdn parameter next to the label.
                    paymentMethodParamView.setText(mPaymentMethod
                            .getParam("msisdn"));
                    paymentMethodParamView.setVisibility(View.VISIBLE);
                } else {
                    TextView paymentMethodNameView = (TextView) getView()
                            .findViewById(R.id.tv_payment_method_name);
                    TextView paymentMethodParamView = (TextView) getView()
                            .findViewById(R.id.tv_payment_method_parameter);
                    // Any other method shows the R.string.lvb_lastschrift label and hides the
                    // parameter view.
                    paymentMethodNameView.setText(R.string.lvb_lastschrift);
                    paymentMethodParamView.setVisibility(View.GONE);
                }
            }

            tv_price.setText(mTicketTemplate.getPrice());

            // An empty alert string skips the dialog.
            if (orderAlert.length() > 0 ) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                        R.style.LMPickerStyle);
                builder.setTitle(getString(R.string.id_3170))
                        .setMessage(orderAlert)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {

                                    }
                                });
                // The OK handler is empty, so clicking the button just closes the dialog.
                builder.create().show();
            }

        }
    }

}
