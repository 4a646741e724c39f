/*
 * Shows a nullable delay as a signed number. The text color depends on whether the delay reaches a
 * threshold, and the view can collapse to GONE while the delay is unknown. Both setters end in the
 * same visibility check, so the result does not depend on which one is called first.
 */
package de.ixrolor.ui.connection.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import de.ixrolor.uilib.R;

import java.util.Locale;

public class ConnectionDelayTextView extends TextView {
	
	public ConnectionDelayTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ConnectionDelayTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConnectionDelayTextView(Context context) {
		super(context);
	}

	
	private Integer delay = null;
	/**
	 * Delays at or above this value get the delayed color; lower values, including negative ones,
	 * get the in-time color.
	 */
	private int delayThreshold = 5;
	private boolean hideIfUnknown = false;
	
	/**
	 * A null delay clears the text but leaves the last color set. "%+d" always prints a sign: 3
	 * becomes "+3", 0 becomes "+0" and -2 becomes "-2".
	 */
	public void setDelay(Integer delay) {
		this.delay = delay;
		if (delay == null) {
			setText("");
		} else {
			int d = delay.intValue();
			setText(String.format(Locale.getDefault(), "%+d", d));
			setTextColor(getResources().getColor(d >= delayThreshold ? R.color.vehicle_delayed : R.color.vehicle_in_time));
		}
		updateVisibility();
	}

	public boolean isHideIfUnknown() {
		return hideIfUnknown;
	}

	public void setHideIfUnknown(boolean hideIfUnknown) {
		this.hideIfUnknown = hideIfUnknown;
		updateVisibility();
	}

	/**
	 * GONE is used only when both hideIfUnknown is set and no delay is known. Otherwise the view
	 * is VISIBLE, even with empty text.
	 */
	private void updateVisibility() {
		setVisibility(hideIfUnknown && delay == null ? View.GONE : View.VISIBLE);
	}

}
