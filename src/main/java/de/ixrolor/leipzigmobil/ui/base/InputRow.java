/*
 * Table row that, when clicked, moves focus to its first direct EditText child and asks the input
 * method to show the soft keyboard. init installs the click listener and runs from both
 * constructors and again after every measure and layout pass, so an EditText added after
 * construction is still found; each pass replaces the listener with a fresh one.
 */
package de.ixrolor.leipzigmobil.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TableRow;

public class InputRow extends TableRow {

	public InputRow(Context context) {
		super(context);
		init();
	}

	public InputRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
  		EditText edit = null; 
  		final EditText focusEdit;
  		
  		for(int i = 0; i < this.getChildCount(); i++) {
  			View tmpView = this.getChildAt(i);
  			if(tmpView instanceof EditText) {
  				edit = (EditText)tmpView;
  				break;
  			}
  		}
  		
  		// With no EditText child no listener is set here, and any listener set by an earlier pass
  		// stays in place.
  		if(edit != null) {
  			focusEdit = edit;
  			this.setOnClickListener(new OnClickListener() {
  				@Override
  				public void onClick(View v) {
  					focusEdit.requestFocus();
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.showSoftInput( focusEdit, InputMethodManager.SHOW_IMPLICIT);
  				}
  			});
  		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		init();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		init();
	}
	
}
