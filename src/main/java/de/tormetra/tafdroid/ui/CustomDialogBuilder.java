/*
 * Builds and shows AlertDialogs whose buttons decide what happens to the hosting Activity. Each
 * constructor stores the messages and picks a dialog type. showDialog then sets the title, the
 * HTML-parsed message and an OK button, adds Cancel for the confirm types, and shows the dialog.
 * On OK the type decides the action: call a hook, set a result and finish, or finish and start the
 * stored intent. The button handlers cast the context to Activity, so it must be one.
 */
package de.tormetra.tafdroid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.tormetra.tafdroid.LogUtil;
import de.tormetra.tafdroid.R;

import java.util.ArrayList;

public class CustomDialogBuilder extends AlertDialog.Builder {
	
	private Context mContext;
	ArrayList<String> mMessages = new ArrayList<String>();
	
	/**
	 * Read by the OK handler's switch and by showDialog to decide whether a Cancel button is
	 * added.
	 */
	private int mDialogType = ALERT_DIALOG;
	private static final int ALERT_DIALOG = 0;
	private static final int ALERT_DIALOG_WITH_RESULT = 1;
	private static final int ALERT_DIALOG_WITH_INTENT = 2;
	private static final int ALERT_DIALOG_WITH_URL = 3;
	private static final int CONFIRM_DIALOG = 4;
	private static final int CONFIRM_DIALOG_WITH_URL = 5;
	private static final int WAITING_DIALOG = 6;
	/**
	 * Used only by ALERT_DIALOG_WITH_RESULT, both on OK and on a Back cancel.
	 */
	private int mResult = android.app.Activity.RESULT_OK;
	private Intent mIntentOnOk = null;
	private Intent mIntentOnCancel = null;
	private String mTitle = "Hinweis";
	/**
	 * Set by showDialog and cleared by dismiss, so calling dismiss twice does nothing the second
	 * time.
	 */
	private AlertDialog alertDialog;
	
	
	public CustomDialogBuilder(Context context, Activity activity, boolean isCancelable) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// No message is added here, so showDialog on this builder shows no dialog.
		inflater.inflate(R.layout.waiting_dialog, (ViewGroup) activity.findViewById(R.id.waiting_dialog));
		this.mDialogType = WAITING_DIALOG;
	}

	public CustomDialogBuilder(Context context, String message) {
		super(context);
		mContext = context;
		mMessages.add(message);
		this.mDialogType = ALERT_DIALOG;
	}
	
	public CustomDialogBuilder(Context context, String message, int result) {
		super(context);
		mContext = context;
		mMessages.add(message);
		this.mResult = result;
		this.mDialogType = ALERT_DIALOG_WITH_RESULT;
	}
	
	public CustomDialogBuilder(Context context, String message, Intent intent) {
		super(context);
		mContext = context;
		mMessages.add(message);
		this.mIntentOnOk = intent;
		this.mDialogType = ALERT_DIALOG_WITH_INTENT;
	}

	public CustomDialogBuilder(Context context, String message, Intent intentOnOk, Intent intentOnCancel) {
		super(context);
		mContext = context;
		mMessages.add(message);
		this.mIntentOnOk = intentOnOk;
		this.mIntentOnCancel = intentOnCancel;
		this.mDialogType = CONFIRM_DIALOG;
	}
	
	public CustomDialogBuilder(Context context, String message, String url) {
		super(context);
		mContext = context;
		mMessages.add(message);
		// The URL becomes an ACTION_VIEW intent, which is started when OK is pressed.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		this.mIntentOnOk = intent;
		this.mDialogType = ALERT_DIALOG_WITH_URL;
	}
	
	public CustomDialogBuilder(Context context, String message, String url, Intent intentOnCancel) {
		super(context);
		mContext = context;
		mMessages.add(message);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		this.mIntentOnOk = intent;
		this.mIntentOnCancel = intentOnCancel;
		this.mDialogType = CONFIRM_DIALOG_WITH_URL;
	}
	
	public CustomDialogBuilder(Context context, ArrayList<String> messages, Intent intent) {
		super(context);
		mContext = context;
		// The list is stored as passed, and showDialog gives each entry its own dialog.
		mMessages = messages;
		this.mIntentOnOk = intent;
		this.mDialogType = ALERT_DIALOG_WITH_INTENT;
	}
	
	/**
	 * Runs on OK only for ALERT_DIALOG. It is empty here so subclasses can override it.
	 */
	protected void buttonDismissed() {
	}

	public void dismiss() {
	    if(alertDialog != null) {
	        alertDialog.dismiss();
	        alertDialog = null;
	    }
	}

	private void initNegativeButton() {
		// This cast throws if the context is not an Activity.
		final Activity dialogActivity = (Activity) mContext;
		this.setNegativeButton(mContext.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// Without a cancel intent, Cancel only closes the dialog and the activity
						// stays open.
						if (mIntentOnCancel != null) {
							dialogActivity.finish();
							dialogActivity.startActivity(mIntentOnCancel);
						}
					}
				});	
	}
	
	private void initPositiveButton() {
		final Activity dialogActivity = (Activity) mContext;
		this.setPositiveButton(mContext.getString(android.R.string.ok), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						
						switch (mDialogType) {
						case ALERT_DIALOG:
							buttonDismissed();
							break;
						case ALERT_DIALOG_WITH_RESULT:
							dialogActivity.setResult(mResult);
							dialogActivity.finish();
							break;
						case ALERT_DIALOG_WITH_INTENT:
						case ALERT_DIALOG_WITH_URL:
						case CONFIRM_DIALOG:
						case CONFIRM_DIALOG_WITH_URL:
							if (mIntentOnOk != null) {
								// The current activity is finished and replaced by the target. A
								// null intent leaves both the dialog and the activity untouched.
								dialogActivity.finish();
								dialogActivity.startActivity(mIntentOnOk);
							}
							break;
						default:;
						}
					}
				});
	}
	
	public void showDialog() {
		// A null or empty message list shows nothing.
		if (mMessages != null && mMessages.size() > 0) {
			int msgNumber = mMessages.size();
			if (msgNumber == 1) {
				setTitle(mTitle);
				setMessage(Html.fromHtml(mMessages.get(0)));
				initPositiveButton();
				if (mDialogType == CONFIRM_DIALOG
					|| mDialogType == CONFIRM_DIALOG_WITH_URL) {
					initNegativeButton();
				}
				try {
					// Any exception while showing is only logged, so the caller is not told that
					// the dialog failed.
					alertDialog = show();
					// Cancelling with Back gives the same result and finish as OK, so the caller
					// gets mResult either way.
					if (mDialogType == CustomDialogBuilder.ALERT_DIALOG_WITH_RESULT) {
						final Activity dialogActivity = (Activity) mContext;
						alertDialog.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										dialogActivity.setResult(mResult);
										dialogActivity.finish();
									}
								});
					}
				} catch (Exception e) {
					LogUtil.log(mContext, "Dialog konnte nicht angezeigt werden");
				}
			} else {
				// only the last message carries the intent, the others are plain alerts shown above it
				int cnt = msgNumber-1;
				String current_message = mMessages.get(cnt);
				CustomDialogBuilder tmpDialog 
					= new CustomDialogBuilder(mContext, current_message, mIntentOnOk);
				// Example with messages [a, b, c]. The dialog for c is shown first with
				// mIntentOnOk, then b, then a as plain alerts. Since later dialogs appear on top,
				// the user reads a first and c last. These sub-builders are always
				// ALERT_DIALOG_WITH_INTENT, so any cancel intent is not passed on.
				tmpDialog.showDialog();
				for (cnt--; cnt >= 0; cnt--) {
					String current_message1 = mMessages.get(cnt);
					CustomDialogBuilder tmpDialog1 
						= new CustomDialogBuilder(mContext, current_message1);
					tmpDialog1.showDialog();
				}
			}
		}
	}
	
}
