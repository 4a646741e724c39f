/*
 * Builds routing queries on the module's resource URI in four ways: from two ConnectionPoint
 * objects, from type strings plus an ID or "longitude:latitude" text, from a ready URL with
 * statistics appended, or as a POST body sent with the current user's credentials. The query forms
 * share the same trailing parameters: optional time, connection count, refresh flag and statistics
 * text, along with mode, transport filter and source. Every form goes through
 * RestHelper.sendRequest, which sends the request and returns it.
 */
package de.ixrolor.baselib.server;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.SourceParam;
import de.ixrolor.baselib.logic.objects.ConnectionPoint;
import de.tormetra.tafdroid.server.ServerRequest;

/**
 * The service requests for available connection information (Routing Service)
 */
public class RestModuleConnection extends RestModule implements IRestModuleConnection {

	public RestModuleConnection(ServerModules.ServerModule serverModule) {
		super(serverModule);
	}

	@Override
	public ServerRequest getConnections(String mode, ConnectionPoint originCPoint, ConnectionPoint destCPoint,
										String dateTime, String strTransportFilter, SourceParam source, Integer numConnections,
										boolean refresh, StyleStatistics styleStatistics) {

		StringBuilder url_start = new StringBuilder();
		StringBuilder url_stop = new StringBuilder();

		String startID = null;
		String startPoiType = null;
		String startLatitude = null;
		String startLongitude = null;

		String stopID = null;
		String stopPoiType = null;
		String stopLatitude = null;
		String stopLongitude = null;

		// Point types are turned into enum names and compared case-insensitively. A type other
		// than ID, POI or GEO leaves every field null, so only the type is sent.
		String startType = originCPoint.getType().name();
		String stopType = destCPoint.getType().name();

		// setup origin and destination
		if (startType.equalsIgnoreCase(ConnectionPoint.CONNECTION_POINT_TYPE.ID.name())) {
			startID = originCPoint.getStationId();
		} else if (startType.equalsIgnoreCase(ConnectionPoint.CONNECTION_POINT_TYPE.POI.name())) {
			startID = originCPoint.getStationId();
			startPoiType = originCPoint.getPoiType();
            startLatitude = Double.toString(originCPoint.getLatitude());
            startLongitude = Double.toString(originCPoint.getLongitude());
		} else if (startType.equalsIgnoreCase(ConnectionPoint.CONNECTION_POINT_TYPE.GEO.name())) {
			startLatitude = Double.toString(originCPoint.getLatitude());
			startLongitude = Double.toString(originCPoint.getLongitude());
		}
		if (stopType.equalsIgnoreCase(ConnectionPoint.CONNECTION_POINT_TYPE.ID.name())) {
			stopID = destCPoint.getStationId();
		} else if (stopType.equalsIgnoreCase(ConnectionPoint.CONNECTION_POINT_TYPE.POI.name())) {
			stopID = destCPoint.getStationId();
			stopPoiType = destCPoint.getPoiType();
			stopLatitude = Double.toString(destCPoint.getLatitude());
			stopLongitude = Double.toString(destCPoint.getLongitude());
		} else if (stopType.equalsIgnoreCase(ConnectionPoint.CONNECTION_POINT_TYPE.GEO.name())) {
			stopLatitude = Double.toString(destCPoint.getLatitude());
			stopLongitude = Double.toString(destCPoint.getLongitude());
		}

		// The start block opens the query with "?" and the stop block continues it with "&". Null
		// fields are left out, and the coordinate keys are lowercase, as in startlatitude.
		url_start.append("?startType=" + startType);
		url_start.append((startID!=null)?("&startID=" + startID):"");
		url_start.append((startPoiType!=null)?("&startPoiType=" + startPoiType):"");
		url_start.append((startLatitude!=null)?("&startlatitude=" + startLatitude):"");
		url_start.append((startLongitude!=null)?("&startlongitude=" + startLongitude):"");

		url_stop.append("&stopType=" + stopType);
		url_stop.append((stopID!=null)?("&stopID=" + stopID):"");
		url_stop.append((stopPoiType!=null)?("&stopPoiType=" + stopPoiType):"");
		url_stop.append((stopLatitude!=null)?("&stoplatitude=" + stopLatitude):"");
		url_stop.append((stopLongitude!=null)?("&stoplongitude=" + stopLongitude):"");

        // Time and connection count are sent only when non-null, and refresh only when true.
        String dateAndTime = (dateTime == null) ? "" : "&time="+ dateTime;
        String numberOfConnections = (numConnections == null) ? "" :"&connections="+numConnections;
        String autoRefresh = (refresh)?"&refresh=1" : "";

		// The statistics text is appended as it is at the end of the URL.
		String statisticsParam = (styleStatistics != null) ? styleStatistics.getRequestParameter() : "";

        // A null mode or strTransportFilter is appended as the text "null". source must
        // not be null, since name() is called on it.
        String url = module.getResourceURI() + url_start.toString() + url_stop.toString() + dateAndTime + "&mode=" + mode+ "&transportFilter=" + strTransportFilter + numberOfConnections + "&source=" + source.name() + autoRefresh + statisticsParam;

		return sendRequest(url);
	}


	@Override
	public ServerRequest getConnections(String mode, String startType, String stopType, String start, String stop, String dateTime, String strTransportFilter, SourceParam source, Integer numConnections, boolean refresh, StyleStatistics styleStatistics) {

		String url;
		// Station IDs are the default, and GEO or POI types replace them with coordinates.
		String startParam = "?startID="+start;
		String stopParam = "&stopID="+stop;
		// GEO and POI points carry "longitude:latitude" instead of a station ID
		if ("GEO".equals(startType) || "POI".equals(startType)) {
				String[] starttmp = start.split(":");
				startParam = "?startlongitude="+starttmp[0]+"&startlatitude="+starttmp[1];
		}
		if ("GEO".equals(stopType) || "POI".equals(stopType)) {
				String[] stoptmp = stop.split(":");
				stopParam = "&stoplongitude="+stoptmp[0]+"&stoplatitude="+stoptmp[1];
		}

        String dateAndTime = (dateTime == null)?"":"&time="+ dateTime;
        String numberOfConnections = (numConnections == null)?"":"&connections="+numConnections;
        String autoRefresh = (refresh)? "&refresh=1" : "";

        String statisticsParam = (styleStatistics != null) ? styleStatistics.getRequestParameter() : "";

        // Unlike the ConnectionPoint overload, startType and stopType are placed after mode, and
        // the ID or coordinate parameters come first.
        url = module.getResourceURI() + startParam + stopParam + dateAndTime + "&mode=" + mode+ "&startType=" + startType + "&stopType=" + stopType + "&transportFilter=" + strTransportFilter + numberOfConnections + "&source=" + source.name() + autoRefresh + statisticsParam;

		return sendRequest(url);
	}

    @Override
    public ServerRequest getConnections(String url, StyleStatistics styleStatistics) {
        String statisticsParam = (styleStatistics != null) ? styleStatistics.getRequestParameter() : "";
        url = url + statisticsParam;
        return sendRequest(url);
    }

    @Override
    public ServerRequest getConnections(String requestBody) {
        String url = module.getResourceURI();
        // Posts the body to the module root with the stored user's ID and password as credentials
        // in the Authorization header.
        return sendRequest(url, "post", createRequest(requestBody, BaseApp.getInstance().getUserProfile().getUserID(), BaseApp.getInstance().getUserProfile().getPassword()));
    }
}
