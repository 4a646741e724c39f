/*
 * Gives a button its text, fill and border colors from the current region's color table instead of
 * fixed resources. Each constructor reads the region colors in init and stores them through
 * setColors. drawableStateChanged then applies them again on every state change. It recolors the
 * background only when that is a StateListDrawable whose current layer is a GradientDrawable.
 */
package de.ixrolor.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.Region;

public class ActionButton extends Button {

	/**
	 * Works both as the default passed to getColorForState and as the "no color" marker, so a
	 * region color of exactly 0 leaves the fill unchanged.
	 */
	private static final int color_not_available = 0; 
	private static final float STROKE_WIDTH = 1;

	private ColorStateList colorStateList = null;
	private Integer strokeColor = color_not_available;
	private Integer textColor = color_not_available;
	/**
	 * Border width in pixels, set from 1dp in init: 2 at density 2.0, while at density 0.75 the
	 * int cast truncates it to 0.
	 */
	private int strokeWidth = 0;
	
	public ActionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ActionButton(Context context) {
		super(context);
		init(context);
	}

	public ColorStateList getColorStateList() {
		return colorStateList;
	}

	/**
	 * Only stores the values; they reach the background drawable at the next drawableStateChanged
	 * call.
	 */
	public void setColors(ColorStateList colorStateList, Integer strokeColor,
			Integer textColor) {
		this.colorStateList = colorStateList;
		this.strokeColor = strokeColor;
		this.textColor = textColor;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (textColor != null) {
			setTextColor(textColor);
		}
		if (getBackground() instanceof StateListDrawable) {
			StateListDrawable stateListDrawable = (StateListDrawable) getBackground();
			if (stateListDrawable.getCurrent() instanceof GradientDrawable) {
				GradientDrawable gradientDrawable = (GradientDrawable) stateListDrawable
						.getCurrent();
				if (colorStateList != null) {
					// The first matching state set wins. Pressed gives the pressed color and any
					// other unselected state gives the default. Selected but not pressed matches
					// nothing and yields 0, so the fill stays as it was.
					int color = colorStateList.getColorForState(
							getDrawableState(), color_not_available);
					if (color != color_not_available) {
						// mutate keeps the color change from spreading to other views sharing this
						// drawable's constant state, and OR-ing 0xff000000 forces the color fully
						// opaque.
						gradientDrawable.mutate();
						gradientDrawable.setColor(color | 0xff000000);
					}
					if(strokeColor != null){
						gradientDrawable.setStroke(strokeWidth, strokeColor.intValue() | 0xff000000);
					}
				}
			}
		}
	}

	private void init(Context context) {
		Region region = BaseApp.getInstance().getRegion();
		
		strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				STROKE_WIDTH, context.getResources().getDisplayMetrics());
		strokeColor = region.getRegionColor("action_button_stroke");
		textColor = region.getRegionColor("action_button_text_color");
		
		Integer pressed = region.getRegionColor("action_button_pressed");
		int pressedInt = 0;
		if (pressed != null){
			pressedInt = pressed.intValue();
		}
		
		Integer def = region.getRegionColor("action_button_default");
		int defInt = 0;
		if (def != null){
			defInt = def.intValue();
		}

		ColorStateList cs = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[] { -android.R.attr.state_selected } },
				new int[] { pressedInt, defInt });
		setColors(cs, strokeColor, textColor);
		
	}
	
}
