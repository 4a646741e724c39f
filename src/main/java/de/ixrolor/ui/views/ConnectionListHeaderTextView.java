/*
 * Takes the text color of this text view once, at construction, from the region key
 * "connection_list_header_text", replacing any color the layout set.
 */
package de.ixrolor.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.Region;

public class ConnectionListHeaderTextView extends TextView {

	private Integer textColor = 0;
	/**
	 * Used when the region has no such color; -1 as an ARGB int is opaque white.
	 */
	private Integer defaultTextColor = -1;
    
	public ConnectionListHeaderTextView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	init(context);
    }
    
    public ConnectionListHeaderTextView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	init(context);
    }
    
    public ConnectionListHeaderTextView(Context context) {
    	super(context);
    	init(context);
    }

    private void init(Context context){
    	Region region = BaseApp.getInstance().getRegion();
    	textColor = region.getRegionColor("connection_list_header_text");
    	
    	if(textColor == null){
    		textColor = defaultTextColor;
    	}
    	
    	setTextColor(textColor);
    }
}
