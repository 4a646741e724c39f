package com.evlalio.android;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

/**
 * Resource helpers that need no Context.
 */
public final class Resource
{
	private Resource() {}

	/**
	 * The resources to create drawables with when no Context is at hand: the system resources,
	 * which carry the display's metrics, so bitmaps are scaled for the screen.
	 */
	public static Resources getResources()
	{
		return Resources.getSystem();
	}

	/**
	 * The inSampleSize for decoding an image whose size is in options (outWidth, outHeight, as
	 * filled by a decode with inJustDecodeBounds) for the required size: the largest power of two
	 * that keeps both sides at or above it. A 2048x1536 image for 300x300 gives 4 (512x384); an
	 * image already smaller than required, or a required size of 0 or less, gives 1.
	 */
	public static int calcInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0)
		{
			int width = options.outWidth;
			int height = options.outHeight;
			while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight)
			{
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
