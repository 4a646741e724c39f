/*
 * Shows a dialog asking what to do with a pending payment activation code and reports the user's
 * radio choice to an optional listener. Without payment methods, the discard option and the Cancel
 * button are hidden, so OK is the only button left. Choosing discard clears the pending code from
 * the user profile before the listener is called.
 */
package de.ixrolor.payment.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;

import de.ixrolor.baselib.logic.BaseActionBarActivity;
import de.ixrolor.uilib.R;

public class AskPendingPaymentActivation {

	public static interface DialogListener {
		/**
		 * Receives the view ID of the checked radio button, as read in the OK handler.
		 */
		public void onDialogPositiveClick(int selectedTicketRetailerID);

		public void onDialogNegativeClick();
	}

	public static AlertDialog showDialog(final BaseActionBarActivity activity, boolean hasPaymentMethods, final DialogListener listener) {

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View dialogView = activity.getLayoutInflater().inflate(R.layout.ask_pending_payment_activation_dialog, null);

		if(!hasPaymentMethods) dialogView.findViewById(R.id.payment_activation_discard).setVisibility(View.GONE);

		final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.payment_activation_radio_group);
		// Preselecting the enter-code option means OK reports a real button ID even if the user
		// never touches the group.
		radioGroup.check(R.id.payment_activation_enter_code);

		// Use the Builder class for convenient dialog construction
		AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.LMPickerStyle).setView(dialogView).setTitle(activity.getString(R.string.id_3170))
				.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						int selection = radioGroup.getCheckedRadioButtonId();
						// The clearing happens here, so listeners see the code already removed
						// when discard was chosen.
						if(selection == R.id.payment_activation_discard)
							activity.getApp().getUserProfile().clearPendingPaymentActivationCode();
						
						if(listener != null)
							listener.onDialogPositiveClick(selection);
					}
				}).setNegativeButton(activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(listener != null)
							listener.onDialogNegativeClick();
					}
				}).show();
		
		// Dialog buttons exist only after show(), which is why hiding Cancel follows the builder
		// chain.
		if(!hasPaymentMethods)
			alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
		
		return alertDialog;
	}
}
