/*
 * Shows a busy message in a title-less Dialog built from the waiting_dialog layout. The Dialog is
 * created on the first show and reused until dismiss drops it. hide keeps it. setMessage stores
 * the text and updates the view only if the dialog already exists. show applies the text again, so
 * setMessage works before or after show. Cancelling calls onCancelled, which subclasses can
 * override.
 */
package de.tormetra.tafdroid.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import de.tormetra.tafdroid.R;

public class WaitingDialog {
	private final Context context;
	private String message;
	private Dialog waitingDialog;
	private int theme = R.style.halftransparent;

	public WaitingDialog(final Context context) {
		this.context = context;
	}

	public void setMessage(final String _message) {
		message = _message;
		setMessageView(message);
	}

	public void setTheme(final int _theme) {
		// Takes effect only when show next creates a Dialog, which happens before the first show
		// or after dismiss.
		theme = _theme;
	}

	public void show(final boolean cancelable) {

		if (waitingDialog == null) {
			waitingDialog = new Dialog(context, theme);
			waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			waitingDialog.setContentView(R.layout.waiting_dialog);
		}

		waitingDialog.setCancelable(cancelable);
		// The listener is replaced on every show.
		waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(final DialogInterface dialog) {
				onCancelled();		
			}});

		waitingDialog.show();
		setMessageView(message);
		waitingDialog.findViewById(R.id.waiting_dialog).setVisibility(View.VISIBLE);
	}

	protected void onCancelled() {
		// do nothing
	}

	public void show() {
		show(false);
	}

	public void hide() {
		if(waitingDialog != null) waitingDialog.hide();
	}
	public void dismiss() {
		if(waitingDialog != null){
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}


	private void setMessageView(final String message) {
		if(waitingDialog != null){
			final TextView messageTextView = (TextView) waitingDialog.findViewById(R.id.waiting_dialog_message);
			if ( messageTextView != null ) {
				// A null message shows as empty text.
				messageTextView.setText( message == null ? "" : message );
			}
		} 
	}

}
