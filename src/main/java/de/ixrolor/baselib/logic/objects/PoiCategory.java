package de.ixrolor.baselib.logic.objects;

import java.util.ArrayList;

/**
 * A category of points of interest of a region (an entry of "poiCategories"). The POI type is
 * the key search results and filters use; the colour is a hex string without '#'.
 */
public class PoiCategory {

	private int id;
	private String name;
	private String poiType;
	private String color;
	private boolean showOnScreen = true;
	private ArrayList<PoiImageTransfer> imageTransfers = new ArrayList<PoiImageTransfer>();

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

	public String getPoiType() {
		return poiType;
	}

	public void setPoiType(String poiType) {
		this.poiType = poiType;
	}

	/**
	 * @return the colour as hex digits without '#', or "" when the server sent none
	 */
	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * Whether the category is offered in the map filter. True unless the server says otherwise.
	 */
	public boolean isShowOnScreen() {
		return showOnScreen;
	}

	public void setShowOnScreen(boolean showOnScreen) {
		this.showOnScreen = showOnScreen;
	}

	/**
	 * Never null unless set to null: starts as an empty list.
	 */
	public ArrayList<PoiImageTransfer> getImageTransfers() {
		return imageTransfers;
	}

	public void setImageTransfers(ArrayList<PoiImageTransfer> imageTransfers) {
		this.imageTransfers = imageTransfers;
	}
}
