/*
 * Base for module clients, keeping the server module whose resource URI subclasses use.
 */
package de.ixrolor.baselib.server;

public class RestModule extends RestHelper {

	protected ServerModules.ServerModule module;
	
	public RestModule(ServerModules.ServerModule serverModule) {
		super();
		this.module = serverModule;
	}
	
}
