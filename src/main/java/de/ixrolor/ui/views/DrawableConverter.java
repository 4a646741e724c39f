/*
 * Static helpers that load a drawable resource and, when asked, tint it with a region color, using
 * the resource name as the region color key.
 */
package de.ixrolor.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.util.ResourceTools;

public class DrawableConverter {

	public static Drawable getConvertedDrawable(Context ctx, String bezName, Boolean convert ){
		// Every ".png" in the name is removed, so "icon.png" becomes "icon", which then serves as
		// both resource name and region color key.
		String tmpName = bezName.replace(".png", "");
		
		int resourceId = ResourceTools.getDrawableResourceID(ctx, tmpName);
		return getConvertedDrawable(ctx,resourceId,tmpName,convert);
	}
	
	public static Drawable getConvertedDrawable(Context ctx, int resourceId, String regionColorIdentifier, Boolean convert ){
		Drawable d = null;
		// An id of 0 skips loading, and null is returned.
		if(resourceId != 0){
			d = ctx.getResources().getDrawable(resourceId);
			
			Region region = BaseApp.getInstance().getRegion();
			Integer tmpColor = region.getRegionColor(regionColorIdentifier); 
			if(convert && tmpColor != null){
				d.mutate();
				
				// The hex round trip keeps an eight-digit color unchanged, e.g. 0xFF336699 gives
				// "#ff336699"; SRC_ATOP paints the color over the drawable's own pixels while
				// keeping their alpha.
				d.setColorFilter(Color.parseColor("#" + Integer.toHexString(tmpColor)), PorterDuff.Mode.SRC_ATOP);
			}
		}
		return d;
	}
	
}
