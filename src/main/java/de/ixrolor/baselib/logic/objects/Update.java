/*
 * Holds the text fields of one update entry, each behind a getter and setter that store the value
 * unchanged; even critical is a String rather than a flag. No constructor or method validates or
 * fills the fields.
 */
package de.ixrolor.baselib.logic.objects;

public class Update {
	
	/**
	 * Key name constants kept with the class; nothing in this class reads them, so the fields are
	 * filled only through the setters.
	 */
	public static final String UPDATE_ID = "elementID";
	public static final String UPDATE_RESOURCEID = "resourceURI";
	public static final String UPDATE_ELEMENT = "element";
	public static final String UPDATE_CRITICAL = "critical";
	public static final String UPDATE_ELEMENTURI = "updateElementURI";
	public static final String UPDATE_ELEMENTID = "updateElementID";
	public static final String UPDATE_ACTION= "action";
	public static final String UPDATE_DESCRIPTION= "description";

	
	private String elementURI;
	private String elementID;
	private String element;
	private String critical;
	private String action;
	private String resourceURI;
	/**
	 * id and elementID are separate fields with separate accessors.
	 */
	private String id;
	private String description;
	
	public void setElementURI(String elementURI) {
		this.elementURI = elementURI;
	}
	public String getElementURI() {
		return elementURI;
	}
	public void setElementID(String elementID) {
		this.elementID = elementID;
	}
	public String getElementID() {
		return elementID;
	}
	public void setElement(String element) {
		this.element = element;
	}
	public String getElement() {
		return element;
	}
	public void setCritical(String critical) {
		this.critical = critical;
	}
	public String getCritical() {
		return critical;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getAction() {
		return action;
	}
	public void setResourceURI(String resourceURI) {
		this.resourceURI = resourceURI;
	}
	public String getResourceURI() {
		return resourceURI;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	
	
	
	

}
