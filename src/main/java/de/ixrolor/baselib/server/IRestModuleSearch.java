/*
 * Declares the search calls a client can make: free text, coordinates around a point and map
 * areas. Each call returns a ServerRequest that carries the server's reply.
 */
package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.BoundingBoxE6;

public interface IRestModuleSearch {

    ServerRequest getSearchDetail(String uri);
    ServerRequest search(String searchString, String poiFilter, String refineId);
    ServerRequest search(double longitude, double latitude, List<String> poiFilter, Integer radius);
    /**
     * Latitude comes first here, unlike search(double, double, ...), which takes longitude first.
     */
    ServerRequest reverse(double latitude, double longitude);

    /**
     * Place searches take ArrayList filters, while the point search accepts any List.
     */
    ServerRequest searchPlaces(BoundingBoxE6 boundingBox, ArrayList<String> poiFilter);
    ServerRequest searchPlaces(String searchText, ArrayList<String> poiFilter);
    ServerRequest searchPlacesWithCity(String searchText, ArrayList<String> poiFilter, Long cityId);

}
