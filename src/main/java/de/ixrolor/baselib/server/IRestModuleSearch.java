package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.BoundingBoxE6;

/**
 * Location search requests by text, by coordinates, by map area or by reverse lookup.
 */
public interface IRestModuleSearch {

    ServerRequest getSearchDetail(String locationIdentifier);
    ServerRequest search(String query, String clientRegionId, String subregionId);
    ServerRequest search(double latitude, double longitude, List<String> clientRegionIds, Integer timeToWalk);
    /**
     * Longitude comes first here, unlike search(), which takes latitude first.
     */
    ServerRequest reverse(double longitude, double latitude);

    /**
     * BoundingBoxE6 holds coordinates as microdegrees, that is degrees times one million.
     */
    ServerRequest searchPlaces(BoundingBoxE6 displayedMap, ArrayList<String> clientRegionIDs);
    ServerRequest searchPlaces(String searchText, ArrayList<String> clientRegionIDs);
    ServerRequest searchPlacesWithCity(String searchText, ArrayList<String> clientRegionIDs, Long cityId);

}
