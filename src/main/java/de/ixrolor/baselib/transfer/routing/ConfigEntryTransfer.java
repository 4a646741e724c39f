/*
 * Mutable key/value entry with an optional element ID; the two-argument constructor leaves
 * elementID null, and each of the three fields can be reassigned through its setter.
 */
package de.ixrolor.baselib.transfer.routing;

public class ConfigEntryTransfer {
	private String key_object;
	private String value;
	private Long elementID;


	public String getKey_object() {
		return key_object;
	}

	public void setKey_object(String key_object) {
		this.key_object = key_object;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Long getElementID() {
		return elementID;
	}

	public void setElementID(Long elementID) {
		this.elementID = elementID;
	}

	public ConfigEntryTransfer() {
	}

	public ConfigEntryTransfer(String key_object, String value, Long elementID) {
		this.key_object = key_object;
		this.value = value;
		this.elementID = elementID;
	}
	public ConfigEntryTransfer(String key_object, String value) {
		this.key_object = key_object;
		this.value = value;
	}
	/**
	 * Renders as key, colon, value, leaving out the element ID; a null field prints as the text
	 * null, e.g. "speed:null".
	 */
	@Override
	public String toString() {
		return key_object + ":" + value;
	}


	

}
