package com.evlalio.net;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads whole responses into memory. A reader remembers the last stream it read and closes it on
 * {@link #close()}, so it can be closed in a finally block together with the data.
 */
public class HttpReader implements Closeable
{
	public static final int DEF_BUFF_SIZE = 8192;

	private final int buffSize;
	/** connect and read timeout in ms for the connections this reader opens; 0 waits forever */
	private final int timeout;
	private final boolean useCache;
	private InputStream lastStream;

	public HttpReader()
	{
		this(DEF_BUFF_SIZE, 0, true);
	}

	/**
	 * @param buffSize size of the read buffer in bytes; values below 1 take the default
	 * @param timeout  connect and read timeout in ms when this reader opens a URL; 0 waits forever
	 * @param useCache whether connections opened by this reader may use caches
	 */
	public HttpReader(int buffSize, int timeout, boolean useCache)
	{
		this.buffSize = buffSize > 0 ? buffSize : DEF_BUFF_SIZE;
		this.timeout = Math.max(0, timeout);
		this.useCache = useCache;
	}

	/**
	 * Reads the stream to its end. The stream is not closed here but by {@link #close()}.
	 *
	 * @return all bytes read; the caller closes it
	 */
	public ByteArrayOutputStream readData(InputStream in) throws IOException
	{
		InputStream prev = lastStream;
		lastStream = in;
		if (prev != null && prev != in) prev.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream(buffSize);
		byte[] buffer = new byte[buffSize];
		int read;
		while ((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
		return out;
	}

	/**
	 * Opens the URL with this reader's timeout and cache setting and reads the whole response.
	 */
	public ByteArrayOutputStream readData(URL url) throws IOException
	{
		URLConnection conn = url.openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setUseCaches(useCache);
		return readData(conn.getInputStream());
	}

	/**
	 * Closes the stream read last, if any.
	 */
	@Override
	public void close() throws IOException
	{
		InputStream in = lastStream;
		lastStream = null;
		if (in != null) in.close();
	}
}
