/*
 * Describes a region: its id, names, description, agb text, status, configuration and tile URIs,
 * station packages with their source JSON, poi container, server modules and named colours.
 * getJsonDescription returns the stored JSON description when there is one, and otherwise builds
 * one from the current fields on each call. The poi icon cache is created on first access.
 * setDefaultRegionColor adds an entry only under a name that is not yet present.
 */
package de.ixrolor.baselib.logic.objects;

import android.text.TextUtils;

import de.ixrolor.baselib.logic.PoiIconCache;
import de.ixrolor.baselib.server.ServerModules;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Region {

	public Region() {
	}

	/**
	 * Defaults to 0. createJsonDescription leaves out only -1, so an unset id is written as
	 * elementID 0.
	 */
	private int id;
	
	private String name;
	private String shortName;
	private String displayShortName;
	private String description;
	private String jsonDescription;
	private String agb;
	private String status;

	private String configResourceURI;
	private String tilesURI;
	
	private ArrayList<StationPackage> stationPackageList;
	/**
	 * The raw JSON that setStationPackageList stores together with the parsed list, so the two
	 * stay paired.
	 */
	private String stationPackageListJsonString;

	private PoiContainer poiContainer;
	private PoiIconCache poiIconCache;

	private ServerModules modules;
	// java.util.Map is spelled out because this package has its own Map class
	private java.util.Map<String, RegionColor> regionColors= new HashMap<String, RegionColor>();

	/**
	 * @return the jsonDescription
	 */
	public String getJsonDescription() {
		// A null or empty stored description falls back to a newly built one; the built string is
		// not stored, so it is rebuilt on each call.
		return !TextUtils.isEmpty(jsonDescription) ? jsonDescription : createJsonDescription();
	}

	/**
	 * @param jsonDescription
	 *            the jsonDescription to set
	 */
	public void setJsonDescription(String jsonDescription) {
		this.jsonDescription = jsonDescription;
	}

	public void setStatus(String activeStatus) {
		this.status = activeStatus;
	}

	public String getStatus() {
		return status;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getShortName() {
		return shortName;
	}

	public String getDisplayShortName() {
		return displayShortName;
	}

	public void setDisplayShortName(String displayShortName) {
		this.displayShortName = displayShortName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getAgb() {
		return agb;
	}

	public void setAgb(String agb) {
		this.agb = agb;
	}

	public String getConfigResourceURI() {
		return configResourceURI;
	}

	public void setConfigResourceURI(String configResourceURI) {
		this.configResourceURI = configResourceURI;
	}
	
	public ServerModules getModules() {
		return modules;
	}

	public void setModules(ServerModules modules) {
		this.modules = modules;
	}

	public java.util.Map<java.lang.String, RegionColor> getRegionColors() {
		return regionColors;
	}

	public Integer getRegionColor(String type) {
		RegionColor cl= regionColors.get(type);
		// Looks the entry up by the map key, which is the name given to setDefaultRegionColor, and
		// returns null when no entry exists.
		return cl!=null ? Integer.valueOf(cl.getColor()) : null;
	}
	
	public void setRegionColors(java.util.Map<java.lang.String, RegionColor> regionColors) {
		this.regionColors = regionColors;
	}
	
	/**
	 * Keys the entry by name. An entry already under that name is kept, so a default never
	 * replaces an existing colour.
	 */
	public void setDefaultRegionColor(String name, String type, int color) {
		if(!this.regionColors.containsKey(name))
			this.regionColors.put(name,new RegionColor(name,type,color));
	}

	public PoiContainer getPoiContainer() {
		return poiContainer;
	}

	public void setPoiContainer(PoiContainer poiContainer) {
		this.poiContainer = poiContainer;
	}

	public PoiIconCache getPoiIconCache() {
		// Created on first access and reused afterwards; setting is not possible from outside.
		if (poiIconCache == null) {
			this.poiIconCache = new PoiIconCache();
		}
		return poiIconCache;
	}

	public void setStationPackageList(ArrayList<StationPackage> list, String origin) {
		this.stationPackageList = list;
		this.stationPackageListJsonString = origin;
	}

	public ArrayList<StationPackage> getStationPackageList() {
		return stationPackageList;
	}
	
	public String getStationPackageListJsonString() {
		return stationPackageListJsonString;
	}

	/**
	 * Writes only non-empty string fields, plus elementID unless id is -1. For example, status
	 * "active", name "X" and id 0 produce an object with status, name and elementID 0. On
	 * JSONException it prints the stack trace and returns null.
	 */
	private String createJsonDescription() {
		JSONObject json;
		String data = null;
		try {
			json = new JSONObject();
			
			if (!TextUtils.isEmpty(status)) {
				json.put("status", status);
			}
			
			if (!TextUtils.isEmpty(shortName)) {
				json.put("shortName", shortName);
			}

			if (!TextUtils.isEmpty(displayShortName)) {
				// Written under the key displayShortname, whose casing differs from the field
				// name.
				json.put("displayShortname", displayShortName);
			}
			
			if (!TextUtils.isEmpty(name)) {
				json.put("name", name);
			}
			
			if (!TextUtils.isEmpty(description)) {
				json.put("description", description);
			}
			
			if (id != -1) {
				json.put("elementID", id);
			}
			
			if (!TextUtils.isEmpty(agb)) {
				json.put("agb", agb);
			}
			
			data = json.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	public String getTilesURI() {
		return tilesURI;
	}
	
	public void setTilesURI(String tilesURI) {
		this.tilesURI = tilesURI;
	}
}
