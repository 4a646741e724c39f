/*
 * Holds a map's element id, short name, name and the URIs for its resource, tile base and PDF. The
 * MAP_ string constants name the same six properties; tileBaseURI corresponds to the key
 * "tilesetsURI". Every field is a String, null until set.
 */
package de.ixrolor.baselib.logic.objects;

public class Map {
	public static final String MAP_ELEMENTID = "elementID";
	public static final String MAP_SHORTNAME = "shortName";
	public static final String MAP_NAME = "name";
	public static final String MAP_RESOURCEURI = "resourceURI";
	public static final String MAP_TILESETSURI = "tilesetsURI";
	public static final String MAP_PDFURI = "pdfURI";
	
	private String elementID;
	private String shortName;
	private String name;
	private String resourceURI;
	/**
	 * Written only by setTileBaseURI, whose parameter is named tileSetURI, and read back by
	 * getTileBaseURI.
	 */
	private String tileBaseURI;
	private String pdfURI;
	
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getResourceURI() {
		return resourceURI;
	}
	public void setResourceURI(String resourceURI) {
		this.resourceURI = resourceURI;
	}
	public String getElementID() {
		return elementID;
	}
	public void setElementID(String elementID) {
		this.elementID = elementID;
	}
	public String getTileBaseURI() {
		return tileBaseURI;
	}
	public void setTileBaseURI(String tileSetURI) {
		this.tileBaseURI = tileSetURI;
	}
	public String getPdfURI() {
		return pdfURI;
	}
	public void setPdfURI(String pdfURI) {
		this.pdfURI = pdfURI;
	}
}
