package de.ixrolor.ui.connection.views;

import android.content.Context;
import android.util.AttributeSet;

import de.tormetra.tafdroid.ui.AutoFitTextView;

/**
 * A TextView to display line short names.
 *
 * Almost same as {@link AutoFitTextView} but this one does not resize texts
 * with less than 3 characters.
 *
 */
public class ShortLabelTextView extends AutoFitTextView {
    public ShortLabelTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortLabelTextView(final Context context) {
        super(context);
    }

    /**
     * Refits the text only if it has at least 3 characters.
     *
     * @param text
     *            the text with which to update this TextView
     * @param viewWidth
     *            width in pixels of this TextView
     */
    @Override
    protected void refitText(final String text, final int viewWidth) {
        // One- and two-character labels keep their current text size. A label of three or more
        // characters, e.g. "S12", is refit to the width.
        if (text.length() >= 3)
            super.refitText(text, viewWidth);
    }
}
