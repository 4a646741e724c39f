/*
 * Contract for a named point whose latitude and longitude are nullable Double values, each read
 * and written through a getter and setter pair.
 */
package de.ixrolor.baselib.logic.objects;

public interface IAddress {
	public abstract Double getLatitude();

	public abstract Double getLongitude();

	public abstract String getName();

	public abstract void setLatitude(Double latitude);

	public abstract void setLongitude(Double longitude);

	public abstract void setName(String Name);
}
