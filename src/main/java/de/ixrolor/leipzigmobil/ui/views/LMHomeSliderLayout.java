/*
 * A RelativeLayout that can shut off touch input to itself and all its children: setTouchEnabled
 * sets a flag, and dispatchTouchEvent checks that flag before passing each event on.
 */
package de.ixrolor.leipzigmobil.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class LMHomeSliderLayout extends RelativeLayout {

	/**
	 * Starts false, so touches are blocked until setTouchEnabled(true) is called.
	 */
	private boolean touchEnabled;

	public LMHomeSliderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LMHomeSliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LMHomeSliderLayout(Context context) {
		super(context);
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When disabled, returning false reports the event as not consumed, and no child receives
		// it.
		return touchEnabled ? super.dispatchTouchEvent(ev) : false;
	}

}
