package com.evlalio.android.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * Controls how {@link ImageSerializer} draws a text into a bitmap, and receives the size it got.
 */
public class TextOptions
{
	/** text size in pixels */
	public float textSize = 16f;
	public int textColor = Color.BLACK;
	/** typeface, or null for the default one */
	public Typeface typeface;
	public boolean antiAlias = true;

	/**
	 * <code>true</code> to make the bitmap as high as the font (ascent to descent) rather than as
	 * high as the glyphs of this text, so texts drawn with the same options line up
	 */
	public boolean inFontHeight;

	/** set by ImageSerializer: width and height of the text bitmap, or -1 for an empty text */
	public int outWidth;
	public int outHeight;
	/** set by ImageSerializer: the bounds of the text within the bitmap */
	public Rect outBounds;

	/**
	 * A paint drawing text as these options describe.
	 */
	public Paint toPaint()
	{
		TextPaint paint = new TextPaint();
		paint.setAntiAlias(antiAlias);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		if (typeface != null) paint.setTypeface(typeface);
		return paint;
	}
}
