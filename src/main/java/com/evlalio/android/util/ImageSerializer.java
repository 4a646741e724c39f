/*
 * Decodes images from streams and URL connections into Bitmaps or BitmapDrawables, optionally
 * sampling them down (by a fixed factor or toward a target size) and then passing them through
 * applyFilters for the ImageOptions filter, exact sizing and shadow padding. As a ContentHandler,
 * getContent sends a connection to loadImage with the instance options. The URL loaders configure
 * each connection with the instance timeout and cache flag, and use the connection's content
 * directly when it is already an image, otherwise decoding its stream. When nothing decodes, the
 * URL loaders reload from the connection's final URL if it differs. The text helpers work as a
 * pair: calcTextRect fills the TextOptions out fields that createBitmap then reads.
 */
package com.evlalio.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.evlalio.android.Resource;
import com.evlalio.net.HttpReader;
import com.evlalio.util.IO;
import com.evlalio.util.ObjectSerializer;
import com.evlalio.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads, writes and loads images, also from the network.
 * 
 * The ImageOptions class can be used to control how images get decoded,
 * for example by sampling them down, applying a filter or adding a shadow.
 */
public class ImageSerializer extends ContentHandler implements ObjectSerializer<BitmapDrawable>
{
	/**
	 * Passed to setConnectTimeout; zero means the connection waits without a time limit.
	 */
	private int timeout = 0;
	private boolean useCache = ContentLoader.DEF_USE_CACHE;
	/**
	 * Buffer size used only by the HttpReader in the odd-numbered tries of the URL loaders.
	 */
	private int buffSize = 8192;
	/**
	 * May be null; it is the default options for getContent, decodeStream(InputStream) and
	 * read(InputStream).
	 */
	private final ImageOptions opt;

	public ImageSerializer(ImageOptions opt) { this.opt=opt; }
	public ImageSerializer() { this(null); }

	@Override public BitmapDrawable getContent(URLConnection conn) throws IOException { return loadImage(conn, opt); }
	
	/**
	 * The buffered stream is closed in the finally block even when decoding throws.
	 */
	public Bitmap loadBitmap(URLConnection conn, ImageOptions opt) throws IOException
	{
		Bitmap bmp = null;
		InputStream in = null;
		try
		{
			in = new BufferedInputStream(conn.getInputStream());
			bmp = decodeStream(in, opt);
		}
		finally
		{
			IO.close(in);
		}
		return bmp;
	}
	
	public Bitmap decodeStream(InputStream in) throws IOException { return decodeStream(in, opt); }

	/**
	 * Sizing is chosen by priority. If inSampleWidth and inSampleHeight are both positive, the
	 * target-size decode runs; otherwise inSampleSize above 1 selects fixed sampling. For example,
	 * inSampleWidth 200 with inSampleHeight 0 and inSampleSize 4 takes the fixed-sampling path.
	 */
	public Bitmap decodeStream(InputStream in, ImageOptions opt) throws IOException
	{
		Bitmap bmp = null;

		if (ImageOptions.hasOptions(opt))
		{
			if (opt.inSampleWidth>0 && opt.inSampleHeight>0)
			{
				bmp = decodeScaledBitmap(in, opt);
			}
			else if (opt.inSampleSize>1)
			{
				bmp = decodeSampledBitmap(in, opt);
			}
		}

		// Covers null or empty options, options without sampling, and a sampled decode that
		// returned null.
		if (bmp==null)
		{
			bmp = BitmapFactory.decodeStream(in);
		}

		if (bmp!=null && opt!=null && opt.hasFilters())
		{
			Bitmap b = applyFilters(bmp, opt, false);
			// applyFilters can hand back the same bitmap. Only a new result allows recycling the
			// decoded one; otherwise the returned bitmap would be recycled.
			if (b!=bmp)
			{
				bmp.recycle();
				bmp = b;
			}
		}

		return bmp;
	}

	private Bitmap decodeSampledBitmap(InputStream in, ImageOptions opt) throws IOException
	{
		Bitmap bmp;
		// Android decodes at 1/inSampleSize per side, so a 1000x800 image with factor 4 becomes
		// 250x200.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = opt.inSampleSize;
		bmp = BitmapFactory.decodeStream(in, null, options);
		return bmp;
	}
	

	/**
	 * Applies the filter of the options to the received <code>Bitmap</code> and makes room for a shadow if one is set.
	 * 
	 * @param bmp    the bitmap you want to apply the filter to
	 * @param opt    the image options to use
	 * @param pow2   <code>true</code> to round the size of the result up to powers of two
	 * @return       a new <code>Bitmap</code> if the filter has something to filter or <code>bmp</code> if no filters or options are present
	 */
	public static Bitmap applyFilters(Bitmap bmp, ImageOptions opt, boolean pow2)
	{
		if (bmp==null) return null;

		Bitmap tb = bmp;
		// Returns the input itself when there are no filters and no power-of-two rounding.
		if (!(opt!=null && opt.hasFilters()) && !pow2) return bmp;
		// Keeps the caller's bitmap so that only a filter's intermediate result is recycled later.
		Bitmap old = bmp;

		Paint paint = null;
		int x = 0, y = 0;
		// The size is taken before filtering, so the canvas starts at the pre-filter size unless
		// inExactWidth or inExactHeight override it.
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		boolean shadowEffect = false;
		if (opt!=null)
		{
			if (opt.filter != null)
			{
				bmp = opt.filter.filter(bmp, opt);
			}

			if (opt.inExactWidth>0) width = opt.inExactWidth;
			if (opt.inExactHeight>0) height = opt.inExactHeight;
			if (opt.hasShadow())
			{
				// If shadowImage is false, the shadow is cast by a rectangle drawn under the
				// bitmap. If it is true, the shadow paint goes on the bitmap itself, so the shadow
				// follows its pixels.
				shadowEffect = !opt.shadowImage;
				paint = new Paint();
				paint.setShadowLayer(opt.shadowRadius, opt.shadowDx, opt.shadowDy, opt.shadowColor);
				// The compound assignment truncates to int. With radius 4, dx 2 and dy 3, the
				// width grows by (int)10.5=10 and the height by 11, and the image is placed at
				// x=(int)2.5=2, y=(int)1.5=1.
				width += opt.shadowRadius*2 + Math.abs(opt.shadowDx) + 0.5f;
				height += opt.shadowRadius*2 + Math.abs(opt.shadowDy) + 0.5f;
				x = Math.max(0, (int)(opt.shadowRadius - opt.shadowDx + 0.5f));
				y = Math.max(0, (int)(opt.shadowRadius - opt.shadowDy + 0.5f));
			}
		}

		if (pow2)
		{
			width = Utils.nextPow2(width);
			height = Utils.nextPow2(height);
		}

		// Uses the config of the filtered bitmap, which may differ from the input's.
		tb = Bitmap.createBitmap(width, height, bmp.getConfig());
		Canvas c = new Canvas(tb);
		if (shadowEffect)
		{
			c.drawRect(x, y, bmp.getWidth()+x, bmp.getHeight()+y, paint);
			c.drawBitmap(bmp, x, y, null);
		}
		else
		{
			c.drawBitmap(bmp, x, y, paint);
		}

		// The caller still owns the original and must recycle it; decodeStream does so.
		if (bmp!=old) bmp.recycle();
		bmp = tb;

		return bmp;
	}

	/**
	 * Returns null when the measured text has no width or height, for example for empty text.
	 */
	public static Bitmap createBitmap(String text, Paint paint, TextOptions opt, boolean pow2)
	{
		if (paint==null)
		{
			if (opt==null)
				paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			else paint = opt.toPaint();
		}

		// A fresh TextOptions is created so calcTextRect always has somewhere to store outBounds
		// and the out sizes.
		if(opt==null) opt=new TextOptions();

		// The returned value is the baseline y for drawText, already shifted for vertical
		// centering inside the output size.
		float y = calcTextRect(text, paint, opt, pow2);

		Rect r = opt.outBounds;
		Bitmap bitmap = null;

		if (opt.outWidth > 0 && opt.outHeight > 0)
		{
			int width  = pow2 ? Utils.nextPow2(r.width())  : r.width();
			int height = pow2 ? Utils.nextPow2(r.height()) : r.height();

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawText(text, 0, y, paint);
		}

		return bitmap;
	}

	/**
	 * getTextBounds returns a rectangle relative to the baseline, with a negative top. Shifting it
	 * by -top puts the glyph top at 0, and the saved bottom is the descent below the baseline.
	 * Without inFontHeight and pow2, bounds -20..5 become 0..25 with y=25, giving baseline
	 * 25-5=20. With pow2 the height is 32, so y=28.5, the bounds move down 3 and the baseline is
	 * 23.5.
	 */
	public static float calcTextRect(String text, Paint paint, TextOptions opt, boolean pow2)
	{
		float result = -1;
		if (paint==null)
		{
			if (opt==null)
				paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			else paint = opt.toPaint();
		}

		Rect r = new Rect();
		paint.getTextBounds(text, 0, text.length(), r);
		int bottom = r.bottom;
		r.offset(0, -r.top);

		Paint.FontMetrics fm = paint.getFontMetrics();
		if (opt!=null && opt.inFontHeight)
			r.bottom = (int)(-fm.top + fm.bottom + 0.5f);

		int width  = pow2 ? Utils.nextPow2(r.width())  : r.width();
		int height = pow2 ? Utils.nextPow2(r.height()) : r.height();

		if (width > 0 && height > 0)
		{
			if (opt != null) {
				opt.outWidth = width;
				opt.outHeight = height;
				opt.outBounds = r;
			}

			// With font metrics top -22 and bottom 6, fh is 28, the height is 28 and y is 28, so
			// the baseline is 28-6=22.
			if (opt!=null && opt.inFontHeight)
			{
				float fh = -fm.top + fm.bottom;
				float y = (height + fh)/2;
				r.offset(0, Math.max(r.top, (int)(y-fh)));
				result = y - fm.bottom;
			}
			else
			{
				float y = (r.height()+height)/2f;
				r.offset(0, Math.max(r.top, (int)(y-r.height())));
				result = y - bottom;
			}
		}
		else
		{
			if (opt!=null)
			{
				// Marks the result as empty; createBitmap checks these fields and the method
				// returns -1.
				opt.outWidth = opt.outHeight = -1;
			}
		}
		return result;
	}

	/**
	 * The whole stream is buffered because both the bounds pass and the decode pass need the same
	 * bytes, and a stream cannot generally be rewound.
	 */
	private Bitmap decodeScaledBitmap(InputStream in, ImageOptions opt) throws IOException
	{
		Bitmap bmp;
		HttpReader reader = null;
		ByteArrayOutputStream baos = null;
		byte[] bytes;
		try
		{
			reader = new HttpReader();
			baos = reader.readData(in);
			bytes = baos.toByteArray();
		}
		finally
		{
			IO.close(baos);
			IO.close(reader);
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set this returns no pixels and only fills outWidth and
		// outHeight, which calcInSampleSize then reads.
		bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		options.inSampleSize = Resource.calcInSampleSize(options, opt.inSampleWidth, opt.inSampleHeight);
		options.inJustDecodeBounds = false;
		bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

		return bmp;
	}
	
	@Override public boolean write(OutputStream os, BitmapDrawable image) throws IOException
	{
		boolean written = false;
		if (image != null)
		{
			Bitmap bitmap = image.getBitmap();
			if (bitmap != null)
			{
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				written = true;
			}
		}
		// Returns false when the drawable or its bitmap is null.
		return written;
	}

	@Override public BitmapDrawable read(InputStream in) throws IOException { return read(in, opt); }

	public BitmapDrawable read(InputStream in, ImageOptions opt) throws IOException
	{
		BitmapDrawable drawable = null;
		Bitmap bitmap = decodeStream(in, opt);
		// A stream that does not decode yields null rather than an exception.
		if (bitmap != null)
			drawable = new BitmapDrawable(Resource.getResources(), bitmap);
		return drawable;
	}

	public BitmapDrawable loadImage(URLConnection conn, ImageOptions opt)
	throws IOException
	{
		BitmapDrawable bmp = null;
		InputStream in = null;
		try
		{
			in = new BufferedInputStream(conn.getInputStream());
			bmp = read(in, opt);
		}
		finally
		{
			IO.close(in);
		}
		return bmp;
	}

	public BitmapDrawable loadImage(String url, ImageOptions opt) throws IOException
	{
		BitmapDrawable img = null;
		URL u = new URL(url);
		URLConnection conn = u.openConnection();
		conn.setConnectTimeout(timeout);
		conn.setUseCaches(useCache);
		// getContent may already run a registered content handler; its result is reused only when
		// no options are requested, since options require decoding the raw stream.
		Object content = conn.getContent();
		if (opt==null && content instanceof BitmapDrawable)
			img = (BitmapDrawable)content;
		else img = loadImage(conn, opt);
		// When nothing was decoded and redirects are followed, the load is repeated with the
		// connection's final URL if it differs from the requested one.
		if (img == null && HttpURLConnection.getFollowRedirects())
		{
			u = conn.getURL();
			if (u != null && !u.toString().equals(url))
			{
				img = loadImage(u.toString(), opt);
			}
		}
		return img;
	}

	public Bitmap loadBitmap(String url, ImageOptions opt, int tries) throws IOException
	{
		Bitmap bmp = null;
		InputStream in = null;
		HttpReader reader = null;
		try
		{
			URL u = new URL(url);
			URLConnection conn = u.openConnection();
			conn.setConnectTimeout(timeout);
			conn.setUseCaches(useCache);
			// The options path decodes from the connection stream and does not try a redirect.
			if (opt!=null)
			{
				bmp = loadBitmap(conn, opt);
			}
			else
			{
				Object content = conn.getContent();
				if (content instanceof BitmapDrawable)
				{
					bmp = ((BitmapDrawable)content).getBitmap();
				}
				else if (content instanceof Bitmap)
				{
					bmp = (Bitmap)content;
				}
				else
				{
					in = new BufferedInputStream(content instanceof InputStream ? (InputStream)content : conn.getInputStream());
					// alternate between direct stream decoding and reading the whole data first
					if (tries % 2 == 0)
					{
						bmp = BitmapFactory.decodeStream(in);
					}
					else
					{
						reader = new HttpReader(buffSize, timeout, useCache);
						ByteArrayOutputStream bos = reader.readData(in);
						byte[] data = bos.toByteArray();
						// bos.size() equals data.length here.
						bmp = BitmapFactory.decodeByteArray(data, 0, bos.size());
						IO.close(bos);
					}
					if (bmp == null && HttpURLConnection.getFollowRedirects())
					{
						u = conn.getURL();
						// The recursion passes the same tries value, so the retried load uses the
						// same decoding mode.
						if (u != null && !u.toString().equals(url))
							bmp = loadBitmap(u.toString(), opt, tries);
					}
				}
			}
		}
		finally
		{
			IO.close(in);
			IO.close(reader);
		}

		return bmp;
	}

	public Drawable loadImage(String url, ImageOptions opt, int tries) throws IOException
	{
		Drawable image = null;
		InputStream in = null;
		HttpReader reader = null;
		try
		{
			URL u = new URL(url);
			URLConnection conn = u.openConnection();
			conn.setConnectTimeout(timeout);
			conn.setUseCaches(useCache);
			if (opt!=null)
			{
				// The connection is already configured, so the new instance's default timeout and
				// cache fields do not apply here.
				image = new ImageSerializer(opt).getContent(conn);
			}
			else
			{
				Object content = conn.getContent();
				if (content instanceof Drawable)
				{
					image = (Drawable)content;
				}
				else
				{
					in = new BufferedInputStream(content instanceof InputStream ? (InputStream)content : conn.getInputStream());
					// alternate between direct stream decoding and reading the whole data first
					if (tries % 2 == 0)
					{
						image = Drawable.createFromStream(in, "Image");
					}
					else
					{
						reader = new HttpReader(buffSize, timeout, useCache);
						ByteArrayOutputStream bos = reader.readData(in);
						byte[] data = bos.toByteArray();
						Bitmap bm = BitmapFactory.decodeByteArray(data, 0, bos.size());
						// Mapping an undecodable result to null lets the redirect check below
						// treat both branches alike.
						if (bm == null)
							image = null;
						else
							image = new BitmapDrawable(Resource.getResources(), bm);
						IO.close(bos);
					}
					if (image == null && HttpURLConnection.getFollowRedirects())
					{
						u = conn.getURL();
						if (u != null && !u.toString().equals(url))
						{
							image = loadImage(u.toString(), opt, tries);
						}
					}
				}
			}
		}
		finally
		{
			IO.close(in);
			IO.close(reader);
		}
		return image;
	}

}
