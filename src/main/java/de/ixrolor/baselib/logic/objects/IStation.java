/*
 * Contract for a station with a string id, a name and nullable Double latitude and longitude, each
 * readable and writable through a getter and setter pair.
 */
package de.ixrolor.baselib.logic.objects;

public interface IStation {

	public abstract String getId();

	public abstract Double getLatitude();

	public abstract Double getLongitude();

	public abstract String getName();

	public abstract void setId(String id);

	public abstract void setLatitude(Double latitude);

	public abstract void setLongitude(Double longitude);

	public abstract void setName(String Name);

}
