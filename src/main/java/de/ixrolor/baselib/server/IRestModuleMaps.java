package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

/**
 * Requests for the maps of one sub-region and the tilesets at one URI.
 */
public interface IRestModuleMaps {

    ServerRequest getMaps(int subRegionId);
    ServerRequest getTilesets(String tilesetsUri);

}
