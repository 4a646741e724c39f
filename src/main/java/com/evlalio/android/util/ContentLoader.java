package com.evlalio.android.util;

/**
 * Settings shared by the loaders that fetch content from URLs.
 */
public final class ContentLoader
{
	/**
	 * Whether loaders let URL connections use caches unless told otherwise; true, as
	 * URLConnection does by default.
	 */
	public static final boolean DEF_USE_CACHE = true;

	private ContentLoader() {}
}
