/*
 * Builds station-monitor requests as query strings on the module's resource URI and hands them to
 * the inherited sendRequest. One overload builds a full departures query from its parts. Two
 * overloads resend a URI the caller already has, one of them adding style statistics. The last
 * asks for departures around a coordinate.
 */
package de.ixrolor.baselib.server;

import de.ixrolor.baselib.logic.SourceParam;
import de.tormetra.tafdroid.server.ServerRequest;

import java.util.List;

import org.joda.time.DateTime;

public class RestModuleStationMonitor extends RestModule implements
		IRestModuleStationMonitor {

	public RestModuleStationMonitor(ServerModules.ServerModule module) {
		super(module);
	}

	@Override
	public ServerRequest getDepartures(String stationId, DateTime date,
			String mode, String transportFilter, SourceParam source,
			List<String> lineFilter, boolean isAutoRefresh,
			StyleStatistics styleStatistics) {
		// Each optional part carries its own leading '&', so an absent value adds nothing and the
		// mandatory parameters stay well-formed. A null transport filter (the widget's) is left
		// out.
		String time = date == null ? "" : "&time=" + formatDate(date);
		String refresh = isAutoRefresh ? "&refresh=1" : "";
		String stylestats = styleStatistics != null ? styleStatistics
				.getRequestParameter() : "";

		String filter = "";
		if (lineFilter != null) {
			for (String line : lineFilter) {
				// Each selected line adds its own repeated parameter. For example, ["1","9"] gives
				// "&line=1&line=9". A null or empty list adds nothing.
				filter += "&line=" + line;
			}
		}
		
		// The station id, mode and source are always written, so source must not be null, because
		// name() is called on it.
		return sendRequest(module.getResourceURI() + "?hafasID=" + stationId
				+ "&mode=" + mode + time
				+ (transportFilter == null ? "" : "&transportFilter=" + transportFilter)
				+ filter + "&source=" + source.name()
				+ refresh + stylestats);
	}

	@Override
	public ServerRequest getDepartures(String uri,
			StyleStatistics styleStatistics) {
		// getRequestParameter starts with '&', so the statistics extend the query that the given
		// URI already carries.
		return sendRequest(styleStatistics != null ? uri
				+ styleStatistics.getRequestParameter() : uri);
	}

	@Override
	public ServerRequest getDepartures(String uri) {
		return sendRequest(uri);
	}

	/**
	 * Gets departures in a certain area.
	 */
	@Override
	public ServerRequest getSurroundingDepartures(double latitude,
			double longitude, int radius, int period) {
		// The coordinates use Java's default double-to-text form, so 51.5 is written as "51.5".
		return sendRequest(module.getResourceURI() + "surround?longitude="
				+ longitude + "&latitude=" + latitude + "&radius="
				+ radius + "&period=" + period);
	}
}
