/*
 * Supplies POI category icons as drawables for each image type, caching them by a name built from
 * the type prefix, the transfer name and its revision. A lookup tries the in-memory map first,
 * then a packaged drawable resource with that name, then a PNG in the app cache's poi subfolder.
 * If all of these miss, it returns the type's default resource as a placeholder and queues the
 * item for download. One background thread at a time drains that queue, writes each bitmap to the
 * folder, swaps it into the shared CacheItem and notifies listeners so they can ask again.
 * cleanUpFileCache deletes cached files that no transfer in a given container still names.
 */
package de.ixrolor.baselib.logic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import de.ixrolor.baselib.R;
import de.ixrolor.baselib.logic.objects.PoiCategory;
import de.ixrolor.baselib.logic.objects.PoiContainer;
import de.ixrolor.baselib.logic.objects.PoiImageTransfer;
import de.ixrolor.baselib.logic.objects.PoiImageTransfer.ImageType;
import de.ixrolor.baselib.util.ResourceTools;
import de.tormetra.tafdroid.BitmapHelper;
import de.tormetra.tafdroid.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class PoiIconCache
{
	private static final String LOG_TAG = "PoiIconCache";
	private static final String POI_CACHE_SUBFOLDER = "/poi";

	/**
	 * Null when the folder could not be created; every file read, write and cleanup step then does
	 * nothing.
	 */
	private File cacheFolder;
	private ArrayList<PoiIconCacheListener> mListeners;

	/**
	 * Guarded by this instance's monitor and non-null only while a download thread runs, so at
	 * most one thread drains the queue at a time.
	 */
	private Thread getImagesFromServerThread = null;

	/**
	 * Keyed by image name; entries are never removed here, so each name is resolved at most once
	 * and later calls reuse the same CacheItem object.
	 */
	private final HashMap<String, CacheItem> cache = new HashMap<String, CacheItem>();
	/**
	 * Concurrent because callers add entries while the download thread reads and removes them.
	 */
	final ConcurrentHashMap<String, CacheItem> toBeRetrievedFromServer = new ConcurrentHashMap<String, CacheItem>();

	public PoiIconCache()
	{
		prepareCacheFolder();

		mListeners = new ArrayList<PoiIconCacheListener>();
	}

	public void addListener( PoiIconCacheListener listener )
	{
		synchronized (mListeners)
		{
			mListeners.add(listener);
		}
	}

	public void removeListener( PoiIconCacheListener listener )
	{
		synchronized (mListeners)
		{
			mListeners.remove(listener);
		}
	}

	public Drawable getDrawable( Context context, PoiCategory poiCategory, ImageType imageType )
	{
		Drawable result = null;
		String imageName = null;
		PoiImageTransfer imageTransfer = null;

		// A null category, or one with no transfer of the requested type, falls back to the type's
		// default name, e.g. POIFILTER gives "poifilter_default".
		if (poiCategory == null)
			imageName = getNamePrefix(imageType) + "default";
		else
		{
			imageTransfer = getImageTransfer(poiCategory, imageType);
			if (imageTransfer == null)
				imageName = getNamePrefix(imageType) + "default";
			else
				imageName = getImageName(context, imageTransfer);
		}

		CacheItem item = cache.get(imageName);
		if (item == null)
		{
			item = retrieveImageAndUpdateCache(context, imageName, imageType, imageTransfer);
		}
		else
			Log.v(LOG_TAG, "use cached item for image " + imageName);

		// A non-zero resId means a packaged resource or the placeholder; after a download,
		// getImagesFromServer sets resId to 0, so this same cached item then yields the fetched
		// drawable.
		if (item.getResId() != 0)
			result = context.getResources().getDrawable(item.getResId());
		else
			result = item.getDrawable();

		return result;

	}

	/**
	 * With a null container or no categories, no names are removed from the map, so every file in
	 * the cache folder is deleted.
	 */
	public void cleanUpFileCache( final Context context, final PoiContainer poiContainer )
	{
		AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>()
		{

			@Override
			protected Void doInBackground( String... params )
			{
				// fill in a map of all file names
				HashMap<String, File> files = new HashMap<String, File>();
				if (cacheFolder == null)
					return null;
				for (File currFile : cacheFolder.listFiles())
				{
					files.put(currFile.getName(), currFile);
				}

				// iterate through the POI container and remove still used files
				// from
				// the list
				if (poiContainer != null && poiContainer.getPoiCategories() != null)
				{
					for (PoiCategory poiCategory : poiContainer.getPoiCategories())
					{
						for (PoiImageTransfer imageTransferInfo : poiCategory.getImageTransfers())
						{
							files.remove(getImageName(context, imageTransferInfo));
						}
					}
				}

				for (File currFileToDelete : files.values())
				{
					currFileToDelete.delete();

				}

				return null;
			}
		};

		task.execute();

	}

	private String getImageName( Context context, PoiImageTransfer imageTransfer )
	{
		ImageType imageType = imageTransfer.getImageType();

		// E.g. a POIMAP transfer named "bus" with revision 3 gives "poimap_bus_3"; a new revision
		// changes the name, so an outdated file is neither read nor kept by cleanup.
		String filename = getNamePrefix(imageType) + imageTransfer.getName() + "_" + imageTransfer.getRevision();

		return filename;
	}

	private CacheItem retrieveImageAndUpdateCache( Context context, String imageName,
			ImageType imageType, PoiImageTransfer imageTransfer )
	{
		CacheItem result = null;

		// check if there is a resource available for the image name
		int resId = ResourceTools.getDrawableResourceID(context, imageName);
		if (resId != 0)
		{
			result = new CacheItem(imageName);
			result.setResId(resId);
		}

		// if not, check if there is an image saved in the cache file
		if ((result == null) && (imageTransfer != null))
		{
			Drawable drawable = readImageFromFile(context, imageName);
			if (drawable != null)
			{
				result = new CacheItem(imageName);
				result.setDrawable(drawable);
			}
		}

		// if we have no image yet, set the default image and add an image
		// retrieve
		// request to the queue
		if (result == null)
		{
			// If the name is already queued, the queued object is reused, so the pending download
			// updates the very item that the cache returns.
			result = toBeRetrievedFromServer.get(imageName);
			if (result == null)
			{
				resId = ResourceTools.getDrawableResourceID(context,
						getNamePrefix(imageType) + "default");

				// The item carries the placeholder resId until the download replaces it with a
				// drawable.
				result = new CacheItem(imageName);
				result.setResId(resId);

				result.setUrl(imageTransfer.getLink());
				toBeRetrievedFromServer.put(result.getName(), result);
			}
			else
				Log.v(LOG_TAG, "icon is already in toBeRetrieved list: " + imageName);
		}

		if (result != null)
		{
			cache.put(imageName, result);

			// Only queued items carry a URL; a thread that is already running makes this call a
			// no-op.
			if (result.getUrl() != null)
				startGetImagesFromServerThread();
		}

		return result;
	}

	private synchronized void startGetImagesFromServerThread()
	{
		if (getImagesFromServerThread == null)
		{
			getImagesFromServerThread = new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					Log.v(LOG_TAG, "start thread for getImagesFromServer");
					int numOfRetrievedImages = getImagesFromServer();
					// Clearing the field and rechecking the queue under the same lock ensures that
					// an item queued just after the loop ended is not left waiting, since
					// startGetImagesFromServerThread would skip it while the field was still set.
					synchronized (PoiIconCache.this)
					{
						getImagesFromServerThread = null;
						if (!toBeRetrievedFromServer.isEmpty())
							startGetImagesFromServerThread();
					}

					// Listeners are called on this background thread, and only when at least one
					// image was decoded.
					if (numOfRetrievedImages > 0)
					{
						Log.v(LOG_TAG, "Number of retrieved images: " + numOfRetrievedImages);
						onImagesLoaded();
					}
					Log.v(LOG_TAG, "finished thread for getImagesFromServer");

				}
			});

			getImagesFromServerThread.start();
		}
	}

	private void onImagesLoaded()
	{
		synchronized (mListeners)
		{
			for (PoiIconCacheListener currListener : mListeners)
			{
				currListener.newIconAvailable();
			}
		}
	}

	/**
	 * Drains the queue one entry at a time and returns the count fetched. Each item is removed after
	 * its try, so it is not retried in this run.
	 */
	protected int getImagesFromServer()
	{
		int numberOfRetrievedImages = 0;

		Resources res = BaseApp.getInstance().getResources();

		while (!toBeRetrievedFromServer.isEmpty())
		{
			// Takes whichever entry the map's iterator yields first; ConcurrentHashMap gives no
			// order.
			CacheItem currItem = toBeRetrievedFromServer.entrySet().iterator().next().getValue();
			try
			{
				Bitmap bmImg = BitmapHelper.loadBitmapFromURL_Throw(currItem.getUrl());
				if (bmImg == null)
				{
					Log.v(LOG_TAG, "Image " + currItem.getName() + " could not be decoded");
				}
				else
				{
					saveImageToFile(bmImg, currItem.getName());

					// adapt android's automatic scaling
					int displayDensity = res.getInteger(R.integer.rest_image_dpi);
					bmImg.setDensity(displayDensity);
					Drawable drawable = new BitmapDrawable(res, bmImg);
					currItem.setDrawable(drawable);
					currItem.setResId(0);

					numberOfRetrievedImages++;

					Log.v(LOG_TAG, "Image " + currItem.getName() + " retrieved from server");
				}
			}
			catch (FileNotFoundException e)
			{
				Log.v(LOG_TAG, "Image " + currItem.getName() + " is not available. URL: "
						+ currItem.getUrl());
			}
			catch (IOException e)
			{
				Log.e(LOG_TAG, "Failed to load image " + currItem.getName() + " from URL: "
						+ currItem.getUrl());
			}

			// Removed whatever the outcome; a failed item stays in the cache with its placeholder
			// resId, so later getDrawable calls return the placeholder without queueing it again.
			toBeRetrievedFromServer.remove(currItem.getName());
		}

		return numberOfRetrievedImages;
	}

	/**
	 * Files are named exactly as the image name, which is how readImageFromFile and
	 * cleanUpFileCache find them; for PNG the quality argument does not change the output.
	 */
	private void saveImageToFile( Bitmap bitmap, String filename )
	{
		if (cacheFolder != null && filename != null && !filename.isEmpty() && bitmap != null)
		{
			FileOutputStream out = null;

			try
			{
				out = new FileOutputStream(new File(cacheFolder, filename));

				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

				Log.v(LOG_TAG, "Image " + filename + " saved to file");
			}
			catch (FileNotFoundException e)
			{
				Log.e(LOG_TAG, "Failed to create cache image file for image " + filename);
			}
			finally
			{
				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (IOException e)
					{
						Log.e(LOG_TAG, "Failed to close stream for image " + filename);
					}
				}
			}
		}
	}

	/**
	 * Returns null when the folder is unavailable or no file has that name.
	 */
	private Drawable readImageFromFile( Context context, String filename )
	{
		Drawable result = null;
		FileInputStream in = null;

		if (cacheFolder != null)
		{
			// check if a corresponding file already exists
			File file = new File(cacheFolder, filename);
			if (file.exists())
			{
				try
				{
					in = new FileInputStream(new File(cacheFolder, filename));

					BitmapFactory.Options options = new BitmapFactory.Options();
					int displayDensity = context.getResources().getInteger(R.integer.rest_image_dpi);
					options.inDensity = displayDensity;

					Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
					result = new BitmapDrawable(context.getResources(), bitmap);

					Log.v(LOG_TAG, "Image " + filename + " retrieved from file");
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (in != null)
					{
						try
						{
							in.close();
						}
						catch (IOException e)
						{
							Log.e(LOG_TAG, "Failed to close stream for image " + filename);
						}
					}
				}
			}
		}
		return result;
	}

	private void prepareCacheFolder()
	{
		File cacheDirBase = BaseApp.getInstance().getCacheDir();
		cacheFolder = new File(cacheDirBase + POI_CACHE_SUBFOLDER);

		if (!cacheFolder.exists())
		{
			Log.d(LOG_TAG, "create folder cached POI images");
			if (!cacheFolder.mkdir())
			{
				Log.e(LOG_TAG, "failed to create folder cached POI images");
				cacheFolder = null;
			}
		}
	}

	/**
	 * Any type other than the three listed gets an empty prefix.
	 */
	private String getNamePrefix( ImageType imageType )
	{
		String result = "";

		switch (imageType)
		{
		case POIMAP:
			result = "poimap_";
			break;
		case POIFILTER:
			result = "poifilter_";
			break;
		case POIHISTORYFAVORITE:
			result = "poihistoryfavorite_";
			break;
		}

		return result;
	}

	/**
	 * Returns the first transfer whose type matches, or null if the category has none.
	 */
	private PoiImageTransfer getImageTransfer( PoiCategory poiCategory, ImageType imageType )
	{
		for (PoiImageTransfer currTransfer : poiCategory.getImageTransfers())
		{
			if (currTransfer.getImageType().equals(imageType))
				return currTransfer;
		}

		return null;
	}

	public static interface PoiIconCacheListener
	{
		void newIconAvailable();
	}

	/**
	 * resId and drawable are alternatives: getDrawable uses the resource while resId is non-zero
	 * and the drawable otherwise.
	 */
	private static class CacheItem
	{
		private String name;
		private int resId;
		private Drawable drawable;
		private String url;

		public CacheItem( String name )
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		public int getResId()
		{
			return resId;
		}

		public void setResId( int resId )
		{
			this.resId = resId;
		}

		public Drawable getDrawable()
		{
			return drawable;
		}

		public void setDrawable( Drawable drawable )
		{
			this.drawable = drawable;
		}

		public String getUrl()
		{
			return url;
		}

		public void setUrl( String url )
		{
			this.url = url;
		}
	}
}
