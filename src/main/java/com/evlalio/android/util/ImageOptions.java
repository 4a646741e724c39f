package com.evlalio.android.util;

import android.graphics.Bitmap;

/**
 * Controls how {@link ImageSerializer} decodes an image: sampling it down while decoding, then
 * filtering it, bringing it to an exact size and adding a drop shadow.
 */
public class ImageOptions
{
	/**
	 * Changes a decoded bitmap, e.g. to recolor it.
	 */
	public interface Filter
	{
		/**
		 * @return the filtered bitmap; it may be the given one, changed in place, or a new one
		 *         (the given one is then recycled by the caller)
		 */
		Bitmap filter(Bitmap bmp, ImageOptions opt);
	}

	/** decode with this sample size; 1 or less means no sampling */
	public int inSampleSize = 1;
	/**
	 * decode for this width and height: the sample size is worked out from the image size; both
	 * must be above 0 and then take priority over inSampleSize
	 */
	public int inSampleWidth;
	public int inSampleHeight;

	/** filter applied after decoding, or null */
	public Filter filter;

	/** width and height of the result, if above 0; the image is drawn at the top left of it */
	public int inExactWidth;
	public int inExactHeight;

	/** blur radius of the drop shadow in pixels; 0 means no shadow */
	public float shadowRadius;
	public float shadowDx;
	public float shadowDy;
	public int shadowColor = 0x80000000;
	/**
	 * <code>true</code> to cast the shadow from the image's own shape (its alpha),
	 * <code>false</code> to cast it from the image's box
	 */
	public boolean shadowImage;

	public boolean hasShadow()
	{
		return shadowRadius > 0;
	}

	/**
	 * Whether something is to be done after decoding: a filter, an exact size or a shadow.
	 */
	public boolean hasFilters()
	{
		return filter != null || inExactWidth > 0 || inExactHeight > 0 || hasShadow();
	}

	/**
	 * Whether the options ask for sampled decoding; <code>false</code> for null options.
	 */
	public static boolean hasOptions(ImageOptions opt)
	{
		return opt != null && (opt.inSampleSize > 1 || (opt.inSampleWidth > 0 && opt.inSampleHeight > 0));
	}
}
