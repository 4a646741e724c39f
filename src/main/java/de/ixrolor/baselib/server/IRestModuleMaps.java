package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

/**
 * Requests for the maps of one region and the tilesets of one map.
 */
public interface IRestModuleMaps {

    ServerRequest getMaps(int regionId);
    ServerRequest getTilesets(String mapId);

}
