package de.ixrolor.baselib.server;

import de.ixrolor.baselib.logic.SourceParam;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Departure requests for one station or for the area around a point. The surrounding variant takes
 * latitude before longitude, and its query sends longitude first.
 */
public interface IRestModuleStationMonitor {

    ServerRequest getDepartures(String uri);
    ServerRequest getDepartures(String stationId, DateTime date, String mode, String transportFilter, SourceParam source,
                                List<String> lineFilter, boolean isAutoRefresh, StyleStatistics styleStatistics);
    ServerRequest getDepartures(String url, StyleStatistics styleStatistics);
    ServerRequest getSurroundingDepartures(double latitude, double longitude, int radius, int period);

    /**
     * Mode value for departure requests.
     */
    public final static String MODE_DEPARTURE =  "DEP";
}
