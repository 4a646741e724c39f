package de.tormetra.tafdroid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads bitmaps from files, file descriptors and URLs. The sampled decoders read the image size
 * first and then decode at the largest power-of-two reduction that still covers the requested
 * size, so big photos do not fill the memory.
 */
public final class BitmapHelper {

	private static final String LOG_TAG = "BitmapHelper";

	/** connect and read timeout for loadBitmapFromURL_Throw, in ms */
	private static final int URL_TIMEOUT = 15000;

	private BitmapHelper() {
	}

	/**
	 * Decodes the image file at the given path, sampled down for the required size. Returns null
	 * when the path is null or empty, the file is missing or it holds no decodable image.
	 *
	 * @param imagePath path of the image file
	 * @param reqWidth  width in pixels the image is needed at
	 * @param reqHeight height in pixels the image is needed at
	 */
	public static Bitmap decodeSampledBitmapFromResource(String imagePath, int reqWidth, int reqHeight) {
		if (TextUtils.isEmpty(imagePath)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			Log.v(LOG_TAG, "No image at " + imagePath);
			return null;
		}
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imagePath, options);
	}

	/**
	 * Decodes the image behind the file descriptor, sampled down for the required size. Returns
	 * null when the descriptor is null or holds no decodable image. The descriptor is left open.
	 */
	public static Bitmap decodeSampledBitmapFromFileDescriptor(FileDescriptor fileDescriptor, int reqWidth,
			int reqHeight) {
		if (fileDescriptor == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	}

	/**
	 * Loads the image at the URL in full size. Errors are thrown, not swallowed: a missing image
	 * (HTTP 404) gives FileNotFoundException, other failures IOException. Returns null when the
	 * server answered with data that is no image.
	 */
	public static Bitmap loadBitmapFromURL_Throw(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(URL_TIMEOUT);
		connection.setReadTimeout(URL_TIMEOUT);
		connection.setDoInput(true);
		InputStream in = null;
		try {
			connection.connect();
			if (connection instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) connection).getResponseCode();
				if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE) {
					throw new java.io.FileNotFoundException(url);
				}
				if (code >= 400) {
					throw new IOException("HTTP " + code + " for " + url);
				}
			}
			in = new BufferedInputStream(connection.getInputStream());
			return BitmapFactory.decodeStream(in);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to do with the stream
				}
			}
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}

	/**
	 * The largest power of two that keeps both sides at or above the required size: a 4000x3000
	 * image needed at 300x300 gives 8 (500x375). A required size of 0 or less means no sampling.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
