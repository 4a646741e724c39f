/*
 * Puts a ClearButton on an EditText: touches on its visible icon are handled before the field's
 * own handling, and after a tap empties the field, focus returns to it. The icon is shown or
 * hidden again whenever the enabled state changes.
 */
package de.tormetra.tafdroid.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear button at its right end, shown while it holds text.
 */
public class ClearableEditText extends EditText {

	private ClearButton clearButton;

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableEditText(Context context) {
		super(context);
		init();
	}

	private void init() {
		clearButton = new ClearButton(this, new ClearButton.OnClearListener() {
			@Override
			public void onCleared() {
				requestFocus();
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch on the visible icon is consumed here, so the field never sees it.
		if (clearButton != null && clearButton.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Still null if the superclass constructor calls this before init runs.
		if (clearButton != null) {
			clearButton.update();
		}
	}
}
