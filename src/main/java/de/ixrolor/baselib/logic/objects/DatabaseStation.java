package de.ixrolor.baselib.logic.objects;

/**
 * A station as stored in the local station table (filled from a station package): short and
 * long name, HAFAS id, city and coordinates. Queries that do not select the coordinates leave
 * them 0.
 */
public class DatabaseStation {

	private String shortName;
	private String longName;
	private String hafasId;
	private String city;
	private double longitude;
	private double latitude;

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getLongName() {
		return longName;
	}

	public void setLongName(String longName) {
		this.longName = longName;
	}

	public String getHafasId() {
		return hafasId;
	}

	public void setHafasId(String hafasId) {
		this.hafasId = hafasId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
