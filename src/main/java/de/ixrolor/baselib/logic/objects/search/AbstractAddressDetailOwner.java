/*
 * Base for results that carry AddressDetails, which can be set directly or built from an address
 * JSON object.
 */
package de.ixrolor.baselib.logic.objects.search;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractAddressDetailOwner {
	
	private AddressDetails addressDetails;
	
	public AbstractAddressDetailOwner() {
		super();
	}
	
	public AbstractAddressDetailOwner(JSONObject addressObject) {
		setAddressDetailsFromJSONAddress(addressObject);
	}
	
	public void setAddressDetailsFromJSONAddress(JSONObject addressObject) {
		// Always starts from a new AddressDetails, so details set earlier are dropped; only keys
		// present in the object are copied, and absent ones keep the new object's defaults. If a
		// read throws JSONException, the stack trace is printed and the fields copied before it
		// stay set.
		addressDetails = new AddressDetails();
		try {
			if (addressObject.has("housenumber")) addressDetails.setHousenumber(addressObject.getString("housenumber"));
			if (addressObject.has("street")) addressDetails.setStreet(addressObject.getString("street"));
			if (addressObject.has("postcode")) addressDetails.setPostcode(addressObject.getString("postcode"));
			if (addressObject.has("city")) addressDetails.setCity(addressObject.getString("city"));
			if (addressObject.has("label")) addressDetails.setLabel(addressObject.getString("label"));
			if (addressObject.has("type")) addressDetails.setType(addressObject.getString("type"));
			if (addressObject.has("externalId")) addressDetails.setExternalId(addressObject.getString("externalId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public AddressDetails getAddressDetails() {
		return addressDetails;
	}

	public void setAddressDetails(AddressDetails addressDetails) {
		this.addressDetails = addressDetails;
	}
}
