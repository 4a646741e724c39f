package de.ixrolor.logic;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixrolor.uilib.R;

/**
 * Each entry to appear in the {@link de.ixrolor.logic.NavigationDrawerAdapter} must be of this
 * class. This item class will also implement the look of the item, this is why it implements
 * onViewCreated, which allows it to configure the look of the list item displayed.
 * Every item in the navigation drawer must have a layoutResourceId. This ID is used for the
 * display of the item. To realise each kind of menu item with a different layout the adapter has to
 * know the different layouts.
 */
public class NavigationDrawerItem {
	/**
	 * The layout resource this item is drawn with
	 */
	private int layoutResourceId;

	/**
	 * The icon resource to display besides the item
	 */
	private int iconResourceId;

	/**
	 * The title of this item
	 */
	private String title;

	/**
	 * The optional fragment that is displayed when the item is selected
	 */
	private Class<? extends Fragment> fragmentClass;

	/**
	 * Disabled items stay listed but are drawn dimmed, and a click shows alternativeText instead
	 * of navigating.
	 */
	private boolean enabled=true;

	/**
	 * String resource id; 0 means there is no message.
	 */
	private int alternativeText;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getLayoutResourceId() {
		return layoutResourceId;
	}

	public void setLayoutResourceId(int layoutResourceId) {
		this.layoutResourceId = layoutResourceId;
	}

	public int getIconResourceId() {
		return iconResourceId;
	}

	public void setIconResourceId(int iconResourceId) {
		this.iconResourceId = iconResourceId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Class<? extends Fragment> getFragmentClass() {
		return fragmentClass;
	}

	public void setFragmentClass(Class<? extends Fragment> fragmentClass) {
		this.fragmentClass = fragmentClass;
	}

	public void onViewCreated(View view) {
		ImageView imageView= (ImageView) view.findViewById(R.id.main_slide_menu_row_icon);
        if (imageView != null) {
            int iconId = getIconResourceId();
            // An icon id of 0 removes the icon view from the layout.
            if (iconId != 0) {
                imageView.setImageResource(iconId);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
        TextView textView = (TextView) view.findViewById(R.id.main_slide_menu_row_title);
        if (textView != null) {
            String title = getTitle();
            // A null title is shown as an empty text.
            if (title == null) {
                title = "";
            }
            textView.setText(title);
        }
		/*
		 * Disabled items are drawn semi-transparent
		 */
		final float from = 1;
		final float to;
		// Enabled items are set back to 1 as well, because a recycled view may still carry 0.2
		// from a disabled item.
		if (enabled) {
			to = 1;
		} else {
			to = 0.2f;
		}

		// setAlpha exists from Honeycomb on. Older versions get the same look from a zero-length
		// animation that keeps its end value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setAlpha(to);
		} else {
			AlphaAnimation alpha = new AlphaAnimation(from, to);
			alpha.setDuration(0);
			alpha.setFillAfter(true);
			view.startAnimation(alpha);
		}
	}

	public int getAlternativeText() {
		return alternativeText;
	}

	public void setAlternativeText(int alternativeText) {
		this.alternativeText = alternativeText;
	}
}
