/*
 * Contract for a point of interest with a string id, a name, a poi type string and nullable Double
 * latitude and longitude, each exposed as a getter and setter pair.
 */
package de.ixrolor.baselib.logic.objects;

public interface IPoi {
	public abstract String getId();

	public abstract Double getLatitude();

	public abstract Double getLongitude();

	public abstract String getName();

	public abstract String getPoiType();

	public abstract void setId(String id);

	public abstract void setLatitude(Double latitude);

	public abstract void setLongitude(Double longitude);

	public abstract void setName(String Name);

	public abstract void setPoiType(String PoiType);
}
