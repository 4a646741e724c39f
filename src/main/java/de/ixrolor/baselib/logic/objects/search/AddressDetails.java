package de.ixrolor.baselib.logic.objects.search;

/**
 * Structured address of a search result: house number, street, postcode, city, the label to show
 * for it, the result type and the external id. Read from the search JSON by
 * AbstractAddressDetailOwner and sent back with connection requests through Gson, so the field
 * names are the JSON keys. Every field is null until set.
 */
public class AddressDetails {

	private String housenumber;
	private String street;
	private String postcode;
	private String city;
	private String label;
	private String type;
	private String externalId;

	public String getHousenumber() {
		return housenumber;
	}

	public void setHousenumber(String housenumber) {
		this.housenumber = housenumber;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
}
