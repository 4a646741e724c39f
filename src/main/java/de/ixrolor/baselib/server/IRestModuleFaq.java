/*
 * Declares one request, getFAQs, which takes no arguments.
 */
package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

public interface IRestModuleFaq {
	ServerRequest getFAQs();
}
