package de.ixrolor.baselib.logic;

/**
 * The platform a client build runs on. BlackBerry devices run the Android build but are reported
 * separately, e.g. in the feedback form.
 */
public enum CLIENT_TYPE {
	Android,
	BlackBerry
}
