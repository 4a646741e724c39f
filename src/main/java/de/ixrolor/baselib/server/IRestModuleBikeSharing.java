/*
 * Declares bike rental requests: book by wheel lock id or by station, list current rentals, and
 * return a bike described by a JSON body.
 */
package de.ixrolor.baselib.server;

import de.tormetra.tafdroid.server.ServerRequest;

import org.json.JSONObject;

public interface IRestModuleBikeSharing {
	ServerRequest nextBikeBookWithBike(String wheelLockId);
	ServerRequest nextBikeBookWithStation(String station);
	ServerRequest nextBikeGetCurrentRentals();
	ServerRequest nextBikeReturnBike(JSONObject returnBikeRequestObject);
}
