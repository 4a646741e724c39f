package de.tormetra.tafdroid.ui;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * The clear button shared by ClearableEditText and ClearableAutoCompleteTextView: an icon at the
 * right end of the field, shown while the field is enabled and holds text. A tap on it empties
 * the field and tells the owner.
 */
final class ClearButton {

	interface OnClearListener {
		void onCleared();
	}

	private final EditText editText;
	private final OnClearListener listener;
	private final Drawable icon;

	/**
	 * Takes the drawableRight of the field as icon when the layout sets one, else the system's
	 * clear icon, sized to the text height.
	 */
	ClearButton(EditText editText, OnClearListener listener) {
		this.editText = editText;
		this.listener = listener;
		Drawable right = editText.getCompoundDrawables()[2];
		if (right == null) {
			right = editText.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			int size = Math.round(editText.getTextSize() * 1.5f);
			right.setBounds(0, 0, size, size);
		} else if (right.getBounds().isEmpty()) {
			right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
		}
		this.icon = right;
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				update();
			}
		});
		update();
	}

	/** Shows or hides the icon for the current text and enabled state. */
	void update() {
		boolean visible = editText.isEnabled() && editText.getText() != null && editText.getText().length() > 0;
		Drawable[] drawables = editText.getCompoundDrawables();
		Drawable wanted = visible ? icon : null;
		if (drawables[2] != wanted) {
			editText.setCompoundDrawables(drawables[0], drawables[1], wanted, drawables[3]);
		}
	}

	boolean isVisible() {
		return editText.getCompoundDrawables()[2] == icon;
	}

	/**
	 * Handles a touch on the icon. Returns true when the event was a touch on the visible icon, in
	 * which case the field must not handle it; on release the field is emptied.
	 */
	boolean onTouchEvent(MotionEvent event) {
		if (!isVisible()) {
			return false;
		}
		int iconLeft = editText.getWidth() - editText.getPaddingRight() - icon.getBounds().width();
		if (event.getX() < iconLeft) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			editText.setText("");
			update();
			if (listener != null) {
				listener.onCleared();
			}
		}
		return true;
	}
}
