/*
 * Shows the favorite icon tinted with the region's active or inactive color. Both colors are read
 * once in init, and setActive applies one of them.
 */
package de.ixrolor.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.uilib.R;
import de.tormetra.tafdroid.ui.ViewTools;

public class FavoriteImageView extends ImageView {

	private Integer activeColor = null;
	private Integer inactiveColor = null;
	
	public FavoriteImageView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	init(context);
    }
    
    public FavoriteImageView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	init(context);
    }
    
    public FavoriteImageView(Context context) {
    	super(context);
    	init(context);
    }

    private void init(Context context){
    	Region region = BaseApp.getInstance().getRegion();
    	activeColor = region.getRegionColor("favorit_aktiv");
    	inactiveColor = region.getRegionColor("favorit_inaktiv");
    }
	
	public void setActive(Boolean active){
		// A fresh drawable is loaded and mutated on each call, so the tint does not reach other
		// users of the same resource. The result becomes the view's background, not its image
		// source.
		Drawable d = getResources().getDrawable(R.drawable.favorit);
		d.mutate();
		d.setColorFilter(((active)?activeColor:inactiveColor), PorterDuff.Mode.SRC_ATOP);

		ViewTools.setBackground(this, d);
	}
}
