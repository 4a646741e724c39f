package de.ixrolor.baselib.logic;

/**
 * Build configuration an app hands to its application object at startup (see
 * BaseApp.AppInfo). Implementations return fixed values of the build.
 */
public interface BuildSettings {

	/**
	 * @return true for a release build; release builds disable logging and block debug-only
	 *         server calls such as deleting a user.
	 */
	boolean getIsReleaseVersion();

	/**
	 * @return the kind of device the client runs on.
	 */
	CLIENT_TYPE getClientType();
}
