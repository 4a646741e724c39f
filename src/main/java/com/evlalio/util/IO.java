package com.evlalio.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public final class IO
{
	private IO() {}

	/**
	 * Closes the stream, reader or other closeable if it is not null. An IOException while closing
	 * is logged and swallowed, so this can be called from finally blocks.
	 */
	public static void close(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (IOException e)
			{
				android.util.Log.w("IO", "Failed to close " + closeable.getClass().getName(), e);
			}
		}
	}
}
