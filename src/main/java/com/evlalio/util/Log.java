package com.evlalio.util;

/**
 * Logging to the Android log, null-safe: a null tag or message is written as "null" instead of
 * failing.
 */
public final class Log
{
	private Log() {}

	/**
	 * Writes a debug message.
	 */
	public static void d(String tag, String msg)
	{
		android.util.Log.d(String.valueOf(tag), String.valueOf(msg));
	}
}
