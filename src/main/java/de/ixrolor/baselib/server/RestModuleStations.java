/*
 * Builds station-package requests: one for the package list under the module's resource URI, one
 * for a single package at an address the caller supplies.
 */
package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

public class RestModuleStations extends RestModule implements IRestModuleStations {

	private static final String PACKAGES="packages";
	
	public RestModuleStations(ServerModules.ServerModule module) {
		super(module);
	}

	@Override
	public ServerRequest getStationPackages() {
		return sendRequest(module.getResourceURI() + PACKAGES);
	}

	@Override
	public ServerRequest getStationPackage(String uri) {
		// The URI is sent unchanged, with no resource URI prefix, so callers pass the complete
		// address.
		return sendRequest(uri);
	}
}
