/*
 * Base for the app's background server calls, wrapping each request with UI feedback. Before
 * execution it can show a cancellable waiting dialog or a toast; without a dialog it shows the
 * action bar progress indicator and disables the activity's content views. onTaskFinished undoes
 * this after completion or cancellation. On completion, a failed request's error text is fetched
 * into errorMessage and an optional success toast is shown. setMessage, setDialogTheme and
 * disableViewGroup must be called before execute to take effect.
 */
package server;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import de.ixrolor.baselib.logic.BaseActionBarActivity;
import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.server.BaseServerTask;
import de.tormetra.tafdroid.ui.ViewTools;
import de.tormetra.tafdroid.ui.WaitingDialog;

/**
 * Basic handling for server issues.
 * 
 */
public abstract class ServerTask extends BaseServerTask {

	protected static final String LOG_TAG = "ServerTask";
	/**
	 * Package-private, and set only when a non-null request failed.
	 */
	String errorMessage;

	private ViewGroup viewGroup;
	private WaitingDialog waitingDialog = null;
	private int dialogTheme = 0;
	private Toast toastMessage = null;
	private MessageType messageType;
	private String message = null;
	private String successMessage = null;

	public ServerTask(Activity activity) {
		super(activity);
		try {
			// The first child of the content frame is the activity's root view; lookup errors are
			// only printed, leaving viewGroup null so no views get disabled.
			viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// A null message skips both dialog and toast, so the progress-indicator branch below runs.
		if (message != null) {
			switch (messageType) {
			case SHOW_DIALOG:
				waitingDialog = new WaitingDialog(activity) {
					@Override
					protected void onCancelled() {
						super.onCancelled();
						// Cancelling the dialog cancels the task itself, which leads to
						// onCancelled and onTaskFinished.
						ServerTask.this.cancel(true);
					}
				};
				waitingDialog.setTheme(dialogTheme);
				waitingDialog.setMessage(message);
				waitingDialog.show(true);

				// show alternative message for blind people
				AccessibilityManager am = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
				// With accessibility enabled, the message is also shown as a short toast next to
				// the dialog.
				if (am.isEnabled()) {
					toastMessage = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
					toastMessage.show();
				}

				break;
			case SHOW_TOAST_MESSAGE:
				if (!TextUtils.isEmpty(message)) {
					toastMessage = Toast.makeText(activity, message, Toast.LENGTH_LONG);
					toastMessage.show();
				}
				break;

			default:
				break;
			}
		}

		// Applies to every case except a shown dialog: toast, no message, or any other type.
		if (waitingDialog == null) {
			if (activity instanceof BaseActionBarActivity) {
				((BaseActionBarActivity) activity).setSupportProgressBarIndeterminateVisibility(true);
				if (viewGroup != null) {
					ViewTools.setViewGroupEnabled(false, viewGroup, R.id.homeLayout);
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The error message is resolved before onTaskFinished, so subclass overrides can already
		// read getErrorMessage.
		if (serverRequest != null && !serverRequest.isSuccesfullRequest()) {
			errorMessage = BaseApp.getInstance().rest().getErrorMessage(appContext, serverRequest);
		}
		onTaskFinished();
		// show message on success
		if (serverRequest != null && serverRequest.isSuccesfullRequest() && !TextUtils.isEmpty(successMessage)) {
			toastMessage = Toast.makeText(activity, successMessage, Toast.LENGTH_SHORT);
			toastMessage.show();
		}
	}

	@Override
	protected void onCancelled(Void result) {
		super.onCancelled(result);
		onTaskFinished();
	}

	/**
	 * Task finished. Overwrite if you need to get notification.
	 */
	protected void onTaskFinished() {
		// Mirrors onPreExecute: views and the indicator are restored only when no dialog was used.
		if (waitingDialog == null) {
			if (viewGroup != null) {
				ViewTools.setViewGroupEnabled(true, viewGroup);
			}
			if (activity instanceof BaseActionBarActivity) {
				((BaseActionBarActivity) activity).setSupportProgressBarIndeterminateVisibility(false);
			}
		}
		if (waitingDialog != null) {
			waitingDialog.dismiss();
		}
		// A toast still on screen is cancelled when the task ends.
		if (toastMessage != null) {
			toastMessage.cancel();
		}
	}

	public void disableViewGroup(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Show message during task.
	 * 
	 * @param message
	 *            message
	 * @param messageType
	 *            message type
	 */
	public void setMessage(String message, MessageType messageType) {
		this.message = message;
		this.messageType = messageType;
	}

	public void setDialogTheme(int theme) {
		dialogTheme = theme;
	}

	public enum MessageType {
		SHOW_DIALOG, SHOW_TOAST_MESSAGE
	}
}
