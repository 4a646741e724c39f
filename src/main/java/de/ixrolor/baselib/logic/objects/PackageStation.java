/*
 * Deprecated holder for a station package entry's short name, hafasID, city and long name. Its
 * constants name seven keys. Three of them (element id, latitude and longitude) have no matching
 * field in this class.
 */
package de.ixrolor.baselib.logic.objects;

@Deprecated
public class PackageStation {
	/**
	 * The key strings for id, latitude and longitude have no field here; the other four keys each
	 * match one field.
	 */
	public static final String PACKAGE_STATION_ID = "elementID";
	public static final String PACKAGE_STATION_SHORTNAME = "shortName";
	public static final String PACKAGE_STATION_HAFASID = "hafasID";
	public static final String PACKAGE_STATION_LATITUDE = "latitude";
	public static final String PACKAGE_STATION_LONGITUDE = "longitude";
	public static final String PACKAGE_STATION_LONGNAME = "longName";
	public static final String PACKAGE_STATION_CITY = "city";

	private String shortName;
	private String hafasID;
	private String city;
	private String longName;
	
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	
	public String getShortName() {
		return shortName;
	}
	
	public void setHafasID(String hafasID) {
		this.hafasID = hafasID;
	}
	
	public String getHafasID() {
		return hafasID;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public String getCity() {
		return city;
	}
	
	public void setLongName(String longName) {
		this.longName = longName;
	}
	
	public String getLongName() {
		return longName;
	}
}
