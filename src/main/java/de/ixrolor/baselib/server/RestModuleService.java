/*
 * Builds server requests for a subregion's companies or points. Each fills a path template with
 * the subregion id, appends it to the module's resource URI and passes it to the inherited
 * sendRequest.
 */
package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

public class RestModuleService extends RestModule implements IRestModuleService {

	private static final String COMPANIES = "subregions/%d/companies";
	private static final String POINTS = "subregions/%d/points";
	
	public RestModuleService(ServerModules.ServerModule module) {
		super(module);
	}

	@Override
	public ServerRequest getCompanies(int subregionId) {
		// The template is appended with no separator, so the resource URI must end with one. For
		// example, a URI ending in "/" and id 7 give ".../subregions/7/companies".
		return sendRequest(String.format(module.getResourceURI() + COMPANIES, subregionId));
	}
	
	@Override
	public ServerRequest getPoints(int subregionId) {
		return sendRequest(String.format(module.getResourceURI() + POINTS, subregionId));
	}
}
