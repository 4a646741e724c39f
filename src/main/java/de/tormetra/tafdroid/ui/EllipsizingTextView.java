package de.tormetra.tafdroid.ui;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextView that ends its text with an ellipsis when the text needs more lines than maxLines,
 * which a plain TextView only does for a single line. Listeners learn when the ellipsis appears
 * or goes and how many lines the full text takes at the current width.
 */
public class EllipsizingTextView extends TextView {

	private static final String ELLIPSIS = "\u2026";

	public interface EllipsizeListener {
		void ellipsizeStateChanged(boolean ellipsized);
	}

	public interface LineCountListener {
		void linesChanged(int oldLineCount, int lineCount);
	}

	private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();
	private final List<LineCountListener> lineCountListeners = new ArrayList<LineCountListener>();

	// No field initializers below: TextView's constructor already calls onTextChanged and
	// setMaxLines, and initializers would overwrite what those calls set.
	private CharSequence fullText;
	private boolean isEllipsized;
	private boolean isStale;
	private boolean programmaticChange;
	private int lineCount;
	private int layoutWidth;

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addEllipsizeListener(EllipsizeListener listener) {
		if (listener == null) {
			throw new NullPointerException("listener");
		}
		ellipsizeListeners.add(listener);
	}

	public void removeEllipsizeListener(EllipsizeListener listener) {
		ellipsizeListeners.remove(listener);
	}

	public void addLineCountListener(LineCountListener listener) {
		if (listener == null) {
			throw new NullPointerException("listener");
		}
		lineCountListeners.add(listener);
	}

	public boolean isEllipsized() {
		return isEllipsized;
	}

	/**
	 * Integer.MAX_VALUE shows the full text again.
	 */
	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		isStale = true;
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		super.setLineSpacing(add, mult);
		isStale = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		if (!programmaticChange) {
			fullText = text == null ? "" : new SpannableStringBuilder(text);
			isStale = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (width > 0 && (isStale || width != layoutWidth)) {
			layoutWidth = width;
			if (resetText(width)) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	/**
	 * Lays the full text out at the width, tells the line count listeners, and shows the full or
	 * the shortened text. Returns true when the shown text changed.
	 */
	private boolean resetText(int width) {
		isStale = false;
		CharSequence text = fullText == null ? getText() : fullText;
		Layout layout = createLayout(text, width);
		int newLineCount = layout.getLineCount();
		if (newLineCount != lineCount) {
			int oldLineCount = lineCount;
			lineCount = newLineCount;
			for (LineCountListener listener : new ArrayList<LineCountListener>(lineCountListeners)) {
				listener.linesChanged(oldLineCount, newLineCount);
			}
		}

		int maxLines = getMaxLines();
		boolean ellipsized = false;
		CharSequence shown = text;
		if (maxLines > 0 && maxLines != Integer.MAX_VALUE && newLineCount > maxLines) {
			ellipsized = true;
			int end = layout.getLineEnd(maxLines - 1);
			SpannableStringBuilder work = new SpannableStringBuilder(text, 0, end);
			trimEnd(work);
			// cut whole characters until text and ellipsis fit into maxLines
			while (work.length() > 0 && createLayout(new SpannableStringBuilder(work).append(ELLIPSIS), width)
					.getLineCount() > maxLines) {
				work.delete(work.length() - 1, work.length());
				trimEnd(work);
			}
			shown = work.append(ELLIPSIS);
		}

		boolean changed = !shown.toString().equals(getText().toString());
		if (changed) {
			programmaticChange = true;
			try {
				setText(shown);
			} finally {
				programmaticChange = false;
			}
		}
		if (ellipsized != isEllipsized) {
			isEllipsized = ellipsized;
			for (EllipsizeListener listener : new ArrayList<EllipsizeListener>(ellipsizeListeners)) {
				listener.ellipsizeStateChanged(ellipsized);
			}
		}
		return changed;
	}

	private static void trimEnd(SpannableStringBuilder text) {
		while (text.length() > 0 && Character.isWhitespace(text.charAt(text.length() - 1))) {
			text.delete(text.length() - 1, text.length());
		}
	}

	@SuppressWarnings("deprecation")
	private Layout createLayout(CharSequence text, int width) {
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), false);
	}
}
