package de.ixrolor.baselib.server.json;

import java.util.HashMap;

/**
 * Holds a system type string and a map of access tokens. The map starts empty, and both the getter
 * and setter hand over the map itself.
 */
public class ForeignSystem {
	private String systemType;
	private HashMap<String, String> accessTokens = new HashMap<>();

	public String getSystemType() {
		return systemType;
	}

	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}

	public HashMap<String, String> getAccessTokens() {
		return accessTokens;
	}

	public void setAccessTokens(HashMap<String, String> accessTokens) {
		this.accessTokens = accessTokens;
	}

}
