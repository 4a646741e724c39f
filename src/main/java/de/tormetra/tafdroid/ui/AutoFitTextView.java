package de.tormetra.tafdroid.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size until the text fits the view's width. The text
 * size set in the layout (or by setTextSize) is the largest size used; it never goes below
 * MIN_TEXT_SIZE_SP.
 */
public class AutoFitTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8f;
	/** the search stops when the size range is narrower than this, in pixels */
	private static final float PRECISION_PX = 0.5f;

	// No field initializers: TextView's constructor already calls onTextChanged and setTextSize,
	// and initializers would overwrite what those calls set.
	private Paint testPaint;
	private float maxTextSize;
	private float minTextSize;

	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoFitTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		testPaint = new Paint();
		testPaint.set(getPaint());
		maxTextSize = getTextSize();
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		if (minTextSize > maxTextSize) {
			minTextSize = maxTextSize;
		}
		setSingleLine(true);
	}

	/**
	 * Sets the text size to the largest size, between the minimum and the maximum, at which the
	 * text fits into the view width less the paddings. Nothing happens while the width is unknown.
	 *
	 * @param text      the text with which to update this TextView
	 * @param viewWidth width in pixels of this TextView
	 */
	protected void refitText(final String text, final int viewWidth) {
		if (testPaint == null || text == null || viewWidth <= 0) {
			return;
		}
		final int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
		if (availableWidth <= 0) {
			return;
		}
		testPaint.set(getPaint());
		float size = maxTextSize;
		testPaint.setTextSize(size);
		if (testPaint.measureText(text) > availableWidth) {
			float lo = minTextSize;
			float hi = maxTextSize;
			while (hi - lo > PRECISION_PX) {
				float mid = (lo + hi) / 2f;
				testPaint.setTextSize(mid);
				if (testPaint.measureText(text) > availableWidth) {
					hi = mid;
				} else {
					lo = mid;
				}
			}
			size = lo;
		}
		if (size != getTextSize()) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	/**
	 * Goes back to the largest text size and fits the current text again. Meant for recycled list
	 * rows: a subclass that leaves some texts unfitted (see refitText) shows them at the full size
	 * instead of a size shrunk for an earlier text.
	 */
	public void resetTextSize() {
		if (testPaint == null) {
			return;
		}
		if (getTextSize() != maxTextSize) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
		}
		refitText(getText().toString(), getWidth());
	}

	/**
	 * The size given here becomes the largest size; the text is then fitted again.
	 */
	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		if (testPaint != null) {
			maxTextSize = getTextSize();
			if (minTextSize > maxTextSize) {
				minTextSize = maxTextSize;
			}
			refitText(getText().toString(), getWidth());
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}
}
