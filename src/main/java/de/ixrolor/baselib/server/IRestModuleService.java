package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

/**
 * Requests for the points and companies of one sub-region, keyed by an int ID.
 */
public interface IRestModuleService {

    ServerRequest getPoints(int subRegionId);
    ServerRequest getCompanies(int subRegionId);

}
