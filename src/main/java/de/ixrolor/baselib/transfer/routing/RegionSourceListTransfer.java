/*
 * Wraps a list of region source entries; the list stays null until set.
 */
package de.ixrolor.baselib.transfer.routing;

import java.util.List;

public class RegionSourceListTransfer {

	List<RegionSourceTransfer> sourceList;

	public List<RegionSourceTransfer> getSourceList() {
		return sourceList;
	}

	public void setSourceList(List<RegionSourceTransfer> sourceList) {
		this.sourceList = sourceList;
	}

}
