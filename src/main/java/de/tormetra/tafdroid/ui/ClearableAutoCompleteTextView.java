package de.tormetra.tafdroid.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView with a clear button at its right end, shown while it holds text. A tap
 * on the button empties the field and then calls clearButtonPressed().
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

	private ClearButton clearButton;

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableAutoCompleteTextView(Context context) {
		super(context);
		init();
	}

	/**
	 * Called once from every constructor; subclasses that override it must call super.init().
	 */
	protected void init() {
		clearButton = new ClearButton(this, new ClearButton.OnClearListener() {
			@Override
			public void onCleared() {
				clearButtonPressed();
			}
		});
	}

	/**
	 * Called after the clear button emptied the field. The base class has nothing more to do;
	 * subclasses react here, e.g. by resetting a search.
	 */
	protected void clearButtonPressed() {
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clearButton != null && clearButton.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (clearButton != null) {
			clearButton.update();
		}
	}
}
