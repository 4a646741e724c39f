/*
 * Recolors the GradientDrawable background of a LinearLayout header once, during construction,
 * with the region's header fill and border colors. Any other background type, or no background, is
 * left as the layout defined it.
 */
package de.ixrolor.ui.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.Region;

public class ConnectionListSectionHeader extends LinearLayout {

	private Integer backgroundColor = 0;
	private Integer strokeColor = 0;
	private int strokeWidth = 0;
	
	private static final float STROKE_WIDTH = 1.0f; 
	
	public ConnectionListSectionHeader(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	init(context);
    }
    
    public ConnectionListSectionHeader(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	init(context);
    }
    
    public ConnectionListSectionHeader(Context context) {
    	super(context);
    	init(context);
    }

    private void init(Context context){
    	// 1dp converted to whole pixels, e.g. 3 at density 3.0; densities below 1.0 truncate to 0.
    	strokeWidth =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH, context.getResources().getDisplayMetrics());
    	
    	Region region = BaseApp.getInstance().getRegion();
    	backgroundColor = region.getRegionColor("connection_list_header_background");
    	strokeColor = region.getRegionColor("connection_list_header_stroke");
    	
    	// getBackground already returns the layout's background here, because the super
    	// constructor applied the background attribute before init runs.
    	if(getBackground() instanceof GradientDrawable) {
        	GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
        	
        	if(backgroundColor != null){
        		gradientDrawable.mutate();
        		// Each color is applied only if the region defines it, and OR-ing 0xff000000
        		// forces the alpha byte to full, so a region color is drawn opaque here.
        		gradientDrawable.setColor(backgroundColor.intValue() | 0xff000000);
        	}
        	
        	if(strokeColor != null){
        		gradientDrawable.mutate();
        		gradientDrawable.setStroke(strokeWidth, strokeColor.intValue() | 0xff000000);
        	}
        	
        	invalidateDrawable(gradientDrawable);
        }
    	
    }
}
