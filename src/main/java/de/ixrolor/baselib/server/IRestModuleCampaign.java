package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

/**
 * REST access to the campaign module of a region.
 */
public interface IRestModuleCampaign {

	/**
	 * Loads the campaign pages to show.
	 *
	 * @param clientSubRegionId id of the sub-region chosen by the user; null or "-1" for none
	 * @param firstInstallDate  epoch milliseconds of the first installation of the app
	 * @return the finished request; its response is a JSON array of campaigns
	 */
	ServerRequest getPages(String clientSubRegionId, long firstInstallDate);
}
