package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

/**
 * Requests for the points and companies of one client region, keyed by an int ID.
 */
public interface IRestModuleService {

    ServerRequest getPoints(int clientRegionId);
    ServerRequest getCompanies(int clientRegionId);

}
