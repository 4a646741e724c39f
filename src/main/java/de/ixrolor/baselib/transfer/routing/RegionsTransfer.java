/*
 * Wraps a list of region objects, set through the constructor or the setter; the no-argument
 * constructor leaves it null.
 */
package de.ixrolor.baselib.transfer.routing;

import java.util.List;

public class RegionsTransfer {
	private List<RegionObjectTransfer> regions;
	
	public RegionsTransfer() {
	}

	public List<RegionObjectTransfer> getRegions() {
		return regions;
	}

	public void setRegions(List<RegionObjectTransfer> regions) {
		this.regions = regions;
	}

	public RegionsTransfer(List<RegionObjectTransfer> regions) {
		this.regions = regions;
	}
	
}
