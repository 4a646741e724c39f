/*
 * An address search result with coordinates, a name, a success flag and inherited address details,
 * which can cross an Android Parcel. writeToParcel and the private Parcel constructor must handle
 * fields in the same order: latitude, longitude, name, then the address details as Gson JSON. Each
 * optional value is written as a flag byte, followed by the value only when it is non-null.
 */
package de.ixrolor.baselib.logic.objects.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import de.ixrolor.baselib.logic.objects.IAddress;

public class SearchAddress extends AbstractAddressDetailOwner implements ISearchResult, IAddress, Parcelable {
	private Double latitude;
	private Double longitude;
	private String name;
	/**
	 * Not written to the parcel, so an instance recreated from a Parcel has false.
	 */
	private boolean isSuccessful;

	public SearchAddress() {}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Double getLongitude() {
		return longitude;
	}

	@Override
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	@Override
	public Double getLatitude() {
		return latitude;
	}

	@Override
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	
	public boolean isSuccessful() {
		return isSuccessful;
	}

	public void setSuccessful(boolean isSuccessful) {
		this.isSuccessful = isSuccessful;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof SearchAddress) {
			SearchAddress adr = (SearchAddress)o;
			// Two addresses match when both latitude and longitude differ by less than 0.000001;
			// name and details are ignored.
			boolean checkLat = Math.abs(latitude-adr.getLatitude()) < 0.000001f;
			boolean checkLong = Math.abs(longitude-adr.getLongitude()) < 0.000001f;
			return checkLat && checkLong;
		}
		// Other types fall back to the inherited equals, which this hierarchy does not override,
		// so it compares identity.
		return super.equals(o);
	}
	
	/**
	 * Parcelable
	 */
	private SearchAddress(Parcel in) {
		latitude = readOptDouble(in);
		longitude = readOptDouble(in);
		name = readOptString(in);
		
		String addressDetailJson = readOptString(in);
		// The details travel as one JSON string through Gson rather than as Parcel fields of their
		// own.
		AddressDetails addressDetail = new Gson().fromJson(addressDetailJson, AddressDetails.class);
		setAddressDetails(addressDetail);
	}
	
	public static final Parcelable.Creator<SearchAddress> CREATOR = new Parcelable.Creator<SearchAddress>() {
		public SearchAddress[] newArray(int size) {
			return new SearchAddress[size];
		}

		public SearchAddress createFromParcel(Parcel source) {
			return new SearchAddress(source);
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeOptDouble(dest, latitude);
		writeOptDouble(dest, longitude);
		writeOptString(dest, name);
		
		String addressDetailJson = new Gson().toJson(getAddressDetails());
		writeOptString(dest, addressDetailJson);

	}
	
	/**
	 * Parcelable Private Methoden
	 */
	private void writeOptString(Parcel out, String string) {
		writeBoolean(out, string != null);
		if(string != null) {out.writeString(string);}
	}
	private String readOptString(Parcel in) {
		return readBoolean(in) ? in.readString() : null; 
	}
	private void writeOptDouble(Parcel out, Double value) {
		writeBoolean(out, value != null);
		if(value != null) {out.writeDouble(value);}
	}
	private Double readOptDouble(Parcel in) {
		return readBoolean(in) ? in.readDouble() : null; 
	}
	private void writeBoolean(Parcel out, boolean value) {
		out.writeByte((byte) (value ? 1 : 0));
	}
	private boolean readBoolean(Parcel in) {
		// Only the byte 1 reads as true, matching writeBoolean.
		return in.readByte() == 1; 
	}
	
}
