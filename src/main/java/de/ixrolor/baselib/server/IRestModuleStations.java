package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

/**
 * Requests for the list of station packages and for one package by its URI.
 */
public interface IRestModuleStations {

    ServerRequest getStationPackages();
    ServerRequest getStationPackage(String uri);

}
