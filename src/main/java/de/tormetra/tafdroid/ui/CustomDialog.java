/*
 * A Dialog that finishes the given Activity when Back is pressed, but only while the dialog is
 * cancelable. setCancelable keeps a field in step with the dialog's own flag, and onKeyDown checks
 * that field before passing the key on.
 */
package de.tormetra.tafdroid.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * Eigener dialog um Activity auf Back-Key schliessen zu können
 *
 */
public class CustomDialog extends Dialog {
	private Activity mActivity = null;
	/**
	 * Starts true and changes only through setCancelable, so onKeyDown can read it.
	 */
	private boolean isCancelable = true;
	
	public CustomDialog(Context context, int theme, Activity activity) {
		super(context, theme);
		this.mActivity = activity;
	}
	
	public CustomDialog(Context context, Activity activity) {
		super(context);
		this.mActivity = activity;
	}

	protected CustomDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener, Activity activity) {
		super(context, cancelable, cancelListener);
		this.mActivity = activity;
	}
	
	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		this.isCancelable = flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& this.mActivity != null
				&& this.isCancelable) {
			// A null activity or a non-cancelable dialog skips this, and the key still goes on to
			// the normal Dialog handling.
			this.mActivity.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
