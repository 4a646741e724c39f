package de.ixrolor.baselib.transfer.routing;

/**
 * One region of the routing server, as listed by RegionsTransfer: its element ID and name.
 */
public class RegionObjectTransfer {
	/**
	 * Boxed like ConfigEntryTransfer.elementID, so a region can be sent without an ID.
	 */
	private Long elementID;
	private String name;

	public RegionObjectTransfer() {
	}

	public RegionObjectTransfer(Long elementID, String name) {
		this.elementID = elementID;
		this.name = name;
	}

	public Long getElementID() {
		return elementID;
	}

	public void setElementID(Long elementID) {
		this.elementID = elementID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return elementID + ":" + name;
	}
}
