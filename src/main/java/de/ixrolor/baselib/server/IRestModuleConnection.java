package de.ixrolor.baselib.server;

import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.tormetra.tafdroid.server.ServerRequest;

public interface IRestModuleConnection {
	/**
	 * These two values are the accepted mode argument for every getConnections overload.
	 */
	String MODE_ARRIVAL = "ARR";
	String MODE_DEPARTURE = "DEP";
	ServerRequest getConnections(String mode);
	ServerRequest getConnections(String mode, ConnectionPoint from, ConnectionPoint to, String date, String time, SourceParam source, Integer maxUpdates, boolean expert,
			StyleStatistics statistics);
	/**
	 * Same search as above, with ids and names given as strings instead of ConnectionPoint
	 * objects.
	 */
	ServerRequest getConnections(String mode, String fromId, String toId, String date, String time, String from, String to, SourceParam source, Integer maxUpdates, boolean expert,
			StyleStatistics statistics);
	ServerRequest getConnections(String mode, StyleStatistics statistics);
}
