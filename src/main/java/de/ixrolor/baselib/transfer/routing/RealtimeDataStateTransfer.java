/*
 * Mutable status holder for realtime data: whether a directory exists, how many sources and
 * existing mappings there are, and whether the config database was reachable. Only the default
 * constructor exists, so every field starts null until its setter is called, and callers must tell
 * that null apart from false or zero.
 */
package de.ixrolor.baselib.transfer.routing;

public class RealtimeDataStateTransfer {
	private Boolean directoryExists;
	private Integer numberExistingMappings;
	private Integer numberOfSources;
	private Boolean reachableConfigDatabase;

	public Boolean getReachableConfigDatabase() {
		return reachableConfigDatabase;
	}

	public void setReachableConfigDatabase(Boolean reachableConfigDatabase) {
		this.reachableConfigDatabase = reachableConfigDatabase;
	}

	public Boolean getDirectoryExists() {
		return directoryExists;
	}

	public void setDirectoryExists(Boolean directoryExists) {
		this.directoryExists = directoryExists;
	}

	public Integer getNumberOfSources() {
		return numberOfSources;
	}

	public void setNumberOfSources(Integer numberOfSources) {
		this.numberOfSources = numberOfSources;
	}

	public Integer getNumberExistingMappings() {
		return numberExistingMappings;
	}

	public void setNumberExistingMappings(Integer numberExistingMappings) {
		this.numberExistingMappings = numberExistingMappings;
	}
}
