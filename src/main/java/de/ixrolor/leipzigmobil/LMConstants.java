/*
 * Keys under which flags for shown info and intro screens are stored.
 */
package de.ixrolor.leipzigmobil;

public class LMConstants {
	// Shared Preferences Keys
	public static final String PREF_KEY_IS_INFO_SHOWN = "is_info_shown";
	
	public static final String PREF_KEY_IS_INTRO_SHOWN = "is_intro_shown";
	
}
