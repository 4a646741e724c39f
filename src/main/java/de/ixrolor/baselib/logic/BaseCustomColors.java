package de.ixrolor.baselib.logic;

/**
 * Keys of the region colours (Region.getRegionColor) that the base library itself reads. App
 * level keys are added by sub-interfaces such as de.ixrolor.logic.CustomColors.
 */
public interface BaseCustomColors {

	// Action bar:
	public static final String ACTIONBAR_BACKGROUND = "actionbar_background";
}
