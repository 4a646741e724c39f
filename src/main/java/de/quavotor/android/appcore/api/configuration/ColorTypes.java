/*
 * String keys for configurable UI colors, of the same String type IColorManager takes as a color
 * ID; the private constructor keeps the class from being instantiated.
 */
package de.quavotor.android.appcore.api.configuration;

public final class ColorTypes {
	
	/**
	 * private constructor
	 */
	private ColorTypes() {

	}

	// ActionBar configuration
	public static final String ACTION_BAR_TEXT = "action_bar_text_color";
	
	public static final String ACTION_BAR_BACKGROUND = "action_bar_background";

	// Status bar configuration
	public static final String STATUS_BAR_BACKGROUND = "status_bar_background";

	// Button colors
	public static final String ACTION_BUTTON_DEFAULT = "action_button_default";

	public static final String ACTION_BUTTON_TEXT_COLOR = "action_button_text_color";

}
