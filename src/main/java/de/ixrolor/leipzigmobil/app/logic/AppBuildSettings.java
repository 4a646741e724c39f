package de.ixrolor.leipzigmobil.app.logic;

import de.ixrolor.baselib.logic.CLIENT_TYPE;
import de.ixrolor.logic.objects.IxroLorBuildSettings;

/**
 * Fixed build configuration handed to the app at startup; every getter returns a compile-time
 * constant, so changing a flag needs a rebuild.
 */
public class AppBuildSettings implements IxroLorBuildSettings {
	/**
	 * Are we building a debug version or do we build a release version?
	 */
	private static final boolean RELEASE_VERSION = false;

	/**
	 * Should the developer infos be visible?<br/>
	 * If this is true even the release build will show some developer related
	 * informations to the user.
	 */
	private static final boolean DEV_INFOS_AVAILABLE = false;

	/**
	 * required for facebook
	 */
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	/**
	 * The determined client type.
	 */
	private static final CLIENT_TYPE CLIENT_TYPE_VALUE = CLIENT_TYPE.Android;

	public AppBuildSettings() {
	}

	/**
	 * With both flags false, this is a debug build that shows no developer infos.
	 */
	@Override
	public boolean getIsReleaseVersion() {
		return RELEASE_VERSION;
	}

	@Override
	public boolean getDeveloperInfosAvailable() {
		return DEV_INFOS_AVAILABLE;
	}

	@Override
	public String getFacebookAppId() {
		return FACEBOOK_APP_ID;
	}

	@Override
	public CLIENT_TYPE getClientType() {
		return CLIENT_TYPE_VALUE;
	}
}
