package de.ixrolor.baselib.server;

import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.tormetra.tafdroid.server.ServerRequest;

public interface IRestModuleConnection {
	/**
	 * These two values are the accepted mode argument for the getConnections overloads that take a mode.
	 */
	String MODE_ARRIVAL = "ARR";
	String MODE_DEPARTURE = "DEP";
	ServerRequest getConnections(String requestBody);
	ServerRequest getConnections(String mode, ConnectionPoint from, ConnectionPoint to, String dateTime, String transportFilter, SourceParam source, Integer numConnections, boolean refresh,
			StyleStatistics statistics);
	/**
	 * Same search as above, with point types and points (a station ID, or "longitude:latitude" for
	 * GEO and POI) given as strings instead of ConnectionPoint objects.
	 */
	ServerRequest getConnections(String mode, String startType, String stopType, String start, String stop, String dateTime, String transportFilter, SourceParam source, Integer numConnections, boolean refresh,
			StyleStatistics statistics);
	ServerRequest getConnections(String url, StyleStatistics statistics);
}
