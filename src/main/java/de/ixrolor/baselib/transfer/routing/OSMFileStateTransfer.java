/*
 * Mutable status holder with a state text for the OSM file, another for the graph data, and
 * whether the config database was reachable. Reachability is a boxed Boolean, so it stays null
 * rather than false when the no-argument constructor is used and no setter runs.
 */
package de.ixrolor.baselib.transfer.routing;

public class OSMFileStateTransfer {
	private String statusOSM;
	private String statusGraphdata;
	private Boolean reachableConfigDatabase;

	public Boolean getReachableConfigDatabase() {
		return reachableConfigDatabase;
	}

	public void setReachableConfigDatabase(Boolean reachableConfigDatabase) {
		this.reachableConfigDatabase = reachableConfigDatabase;
	}

	public String getStatusOSM() {
		return statusOSM;
	}

	public void setStatusOSM(String statusOSM) {
		this.statusOSM = statusOSM;
	}

	public String getStatusGraphdata() {
		return statusGraphdata;
	}

	public void setStatusGraphdata(String statusGraphdata) {
		this.statusGraphdata = statusGraphdata;
	}

	public OSMFileStateTransfer() {
	}

	public OSMFileStateTransfer(String statusOSM, String statusGraphdata, Boolean reachableConfigDatabase) {
		this.statusOSM = statusOSM;
		this.statusGraphdata = statusGraphdata;
		this.reachableConfigDatabase = reachableConfigDatabase;
	}

	
}
