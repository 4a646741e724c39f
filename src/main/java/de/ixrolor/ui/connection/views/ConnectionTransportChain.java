/*
 * Builds a horizontal row with one inflated item per trip section. Walking sections show a walk
 * icon, and other sections show an icon looked up from the first attribute's icon name. When a
 * length limit is hit, the row ends with an ellipsis item. Each item's arrow to the next item is
 * hidden where the chain stops. A disabled row is shown at reduced opacity.
 */
package de.ixrolor.ui.connection.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixrolor.baselib.logic.objects.Attribute;
import de.ixrolor.baselib.logic.objects.Section;
import de.ixrolor.baselib.util.ResourceTools;
import de.ixrolor.uilib.R;

import java.util.ArrayList;

public class ConnectionTransportChain extends LinearLayout {

	private boolean showLineInfo = true;

	public ConnectionTransportChain(Context context) {
		super(context);
	}

	public ConnectionTransportChain(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * A limit of 0 means no limit, so every section gets an item.
	 */
	public void setSections(ArrayList<Section> sections) {
		setSections(sections, 0);
	}
		
	/**
	 * Show or hide the information on the name of the line in the horizontal
	 * view. Only works when the views are constructed, e.g. call this before
	 * setSections.
	 */
	public void showLineInfo(boolean show) {
		showLineInfo = show;
	}

	/**
	 * Clears all children first, so repeated calls replace the chain rather than extend it. With
	 * maxLength 3 and five sections, three section items are added, then an ellipsis item, and the
	 * loop breaks. With exactly three sections, no ellipsis is added.
	 */
	public void setSections(ArrayList<Section> sections, int maxLength) {
		removeAllViews();
		View lastView = null;
		int n = 0;
		for (Section section : sections) {
			// n counts only real section items, so the check is true on the first section past the
			// limit.
			boolean isMaxLengthReached = maxLength > 0 && n == maxLength;

			// hide the arrow of the view before the ellipsis item
			if (isMaxLengthReached && lastView != null) {
				View nextArrow = lastView.findViewById(R.id.next_mot_arrow);
				nextArrow.setVisibility(View.GONE);
			}

			// new view
			View view = inflate(getContext(),
					R.layout.connection_list_row_mot_item, null);
			// Tracked so the arrow of the final item, whether an ellipsis or a section, can be
			// hidden after the loop.
			lastView = view;

			ImageView icon = (ImageView) view.findViewById(R.id.mot_icon);
			TextView text = (TextView) view.findViewById(R.id.mot_line);

			if (isMaxLengthReached) {
				icon.setVisibility(View.GONE);
				text.setText(R.string.ellipsis);
				addView(view);
				break;
			}

			if (section.getSectionType()
					.equalsIgnoreCase("WALK")) {
				icon.setImageResource(R.drawable.cl_icon_walk);
				text.setVisibility(View.GONE);
			} else {
				// Non-walk sections need at least one attribute; only the first one supplies the
				// icon and the label.
				Attribute attribute = section.getAttributes().get(0);

				// For example, "icon_bus" is looked up as the drawable "cl_bus". A lookup result
				// of 0 means no such drawable, so the unknown icon is used instead.
				String icon_name = attribute.getIcon().replace("icon_", "cl_");
				int res_id = ResourceTools.getDrawableResourceID(getContext(),
						icon_name);

				if (res_id == 0)
					res_id = R.drawable.cl_unknown;

				icon.setImageResource(res_id);

				if (showLineInfo) {
					text.setText(attribute.getShortLabel());
				} else {
					text.setVisibility(View.GONE);
				}
			}

			addView(view);
			n++;
		}

		// let the last view point to nothing
		if (lastView != null) {
			View nextArrow = lastView.findViewById(R.id.next_mot_arrow);
			nextArrow.setVisibility(View.GONE);
		}
	}

	/**
	 * Disabled rows are drawn at 40% opacity. Before Honeycomb, setAlpha is not available on
	 * views, so a zero-length AlphaAnimation with fill-after holds the same opacity.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setAlpha(enabled ? 1.0f : 0.4f);
		} else {
			AlphaAnimation alpha = new AlphaAnimation(1F, enabled ? 1F : 0.4F);
			alpha.setDuration(0); // Make animation instant
			alpha.setFillAfter(true); // Tell it to persist after the animation
										// ends
			startAnimation(alpha);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
}
