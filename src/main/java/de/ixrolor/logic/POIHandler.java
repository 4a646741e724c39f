/*
 * Static helpers that forward icon lookups and listener registration to the POI icon cache of the
 * app's current region. The region is looked up on every call, so each call uses the cache of
 * whichever region is current at that moment.
 */
package de.ixrolor.logic;

import android.content.Context;
import android.graphics.drawable.Drawable;

import de.ixrolor.baselib.logic.PoiIconCache;
import de.ixrolor.baselib.logic.objects.PoiCategory;
import de.ixrolor.baselib.logic.objects.PoiImageTransfer;

public class POIHandler {

	public static Drawable getDrawable(Context context, PoiCategory category, PoiImageTransfer.ImageType type){
		return IxroLorBaseApp.getInstance().getRegion().getPoiIconCache().getDrawable(context, category, type);
	}
	
	public static void addPoiIconCacheListener(PoiIconCache.PoiIconCacheListener listener){
		IxroLorBaseApp.getInstance().getRegion().getPoiIconCache().addListener(listener);
	}

	public static void removePoiIconCacheListener(PoiIconCache.PoiIconCacheListener listener) {
		IxroLorBaseApp.getInstance().getRegion().getPoiIconCache().removeListener(listener);
	}
}
