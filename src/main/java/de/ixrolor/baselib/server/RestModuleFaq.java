/*
 * Fetches the FAQ list with a plain GET on the module's resource URI, using RestHelper's default
 * JSON headers.
 */
package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

public class RestModuleFaq extends RestModule implements IRestModuleFaq {

	public RestModuleFaq(ServerModules.ServerModule serverModule) {
		super(serverModule);
	}

    @Override
    public ServerRequest getFAQs() {
        return sendRequest(module.getResourceURI());
    }
}
