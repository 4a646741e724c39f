package com.evlalio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes objects of one type to a stream and reads them back.
 *
 * @param <T> the type of the objects
 */
public interface ObjectSerializer<T>
{
	/**
	 * Writes the object to the stream, which stays open.
	 *
	 * @return <code>true</code> if something was written, <code>false</code> if the object had
	 *         nothing to write (e.g. it is null)
	 */
	boolean write(OutputStream os, T object) throws IOException;

	/**
	 * Reads one object from the stream, which stays open.
	 *
	 * @return the object, or null when the stream held none
	 */
	T read(InputStream in) throws IOException;
}
