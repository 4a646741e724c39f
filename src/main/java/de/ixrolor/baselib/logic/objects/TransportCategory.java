package de.ixrolor.baselib.logic.objects;

/**
 * A group of transport types (for example all local transport). Types name their category by
 * its id. The mask is not sent by the server: TransportTypeContainer.setCategoryBitMasks builds
 * it, one '1' for each type position of this category.
 */
public class TransportCategory {

	private int id;
	private String name;
	private String mask;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Null until the container has built the masks.
	 */
	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}
}
