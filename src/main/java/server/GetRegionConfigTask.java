/*
 * Loads one region's configuration in two chained requests. The first fetches the region itself by
 * its ID. If that region carries a STATIONS module, the second fetches the module's station
 * packages and stores them on the region together with the raw response. serverRequest is
 * overwritten by the second call, so after a run it describes the station package request whenever
 * one was made. A JSONException is logged; if it comes from the region parse, getRegion stays
 * null.
 */
package server;

import android.app.Activity;

import de.ixrolor.baselib.logic.BaseApp;
import de.ixrolor.baselib.logic.objects.Region;
import de.ixrolor.baselib.logic.objects.StationPackage;
import de.ixrolor.baselib.server.RestModuleStations;
import de.ixrolor.baselib.server.ServerModules;
import de.ixrolor.baselib.server.json.RegionJSONParser;
import de.ixrolor.baselib.server.json.StationsJSONParser;
import de.tormetra.tafdroid.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a {@link de.ixrolor.baselib.logic.objects.Region} object 
 * for a given region ID.
 *
 */
public class GetRegionConfigTask  extends ServerTask {

	private Region region;
	private ArrayList<StationPackage> stationPackageList = null;
	/**
	 * Only its getId is used, to build the request; the parsed result is held separately in
	 * region.
	 */
	private final Region getConfigForThisRegion;
    
	public GetRegionConfigTask(Activity activity, Region getConfigForThisRegion) {
		super(activity);
		this.getConfigForThisRegion = getConfigForThisRegion;
	}
	
	public Region getRegion() {
		return region;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... params) {

		serverRequest = BaseApp.getInstance().rest().base().getRegionConfig(getConfigForThisRegion.getId(), null, null);
		if (serverRequest.isSuccesfullRequest()) {
			try {
				region = RegionJSONParser.getRegion(new JSONObject(serverRequest.getResponse()));
				// A region without modules, or without a STATIONS module, keeps no station package list.
				ServerModules.ServerModule module = region.getModules() == null ? null
						: region.getModules().getModule(ServerModules.ModuleType.STATIONS);
				if (module != null) {
					RestModuleStations rest = new RestModuleStations(module);
					serverRequest = rest.getStationPackages();
					if (serverRequest.isSuccesfullRequest()) {		
						stationPackageList = StationsJSONParser.getStationPackages(serverRequest
								.getResponseAsJSONArray());
						region.setStationPackageList(stationPackageList, serverRequest.getResponse());
					}
				}
			} catch (JSONException e) {
				Log.e("ServerTask", "Failed to parse the server response", e);
			}
		}
		return null;
	}
}
