package de.ixrolor.baselib.logic.objects.search;

/**
 * Details of a POI found through Nominatim: phone number, web link and wheelchair access.
 */
public class NominatimDetailInformation extends AbstractSearchDetail {

	/**
	 * Wheelchair access as OpenStreetMap tags it; the server sends the constant's name.
	 */
	public enum WheelchairInformationType {
		YES,
		NO,
		LIMITED
	}

	private String phoneNumber;
	private String link;
	/**
	 * Null when unknown.
	 */
	private WheelchairInformationType wheelchair;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public WheelchairInformationType getWheelchair() {
		return wheelchair;
	}

	public void setWheelchair(WheelchairInformationType wheelchair) {
		this.wheelchair = wheelchair;
	}
}
