package de.ixrolor.baselib.server;

import de.ixrolor.baselib.logic.SourceParam;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Departure requests for one station or for the area around a point. The surrounding variant takes
 * longitude before latitude.
 */
public interface IRestModuleStationMonitor {

    ServerRequest getDepartures(String stationID);
    ServerRequest getDepartures(String stationID, DateTime time, String walkingRadiusInMeters, String tags, SourceParam Source,
                                List<String> clientRegionIDs, boolean autoRefresh, StyleStatistics styleStatistics);
    ServerRequest getDepartures(String url, StyleStatistics styleStatistics);
    ServerRequest getSurroundingDepartures(double longitude, double latitude, int timeToWalk, int reloadTime);

    /**
     * Mode value for departure requests.
     */
    public final static String MODE_DEPARTURE =  "DEP";
}
