/*
 * A point-of-interest search result with id, type, coordinates, name, address texts, a link, city,
 * distance and inherited address details, which can cross an Android Parcel. Equality rests on the
 * id alone. The Parcel constructor reads back in writeToParcel's order: latitude, longitude, name,
 * id, poiType, address, moreLink, city, then the address details as Gson JSON, each optional value
 * led by a flag byte. additionalInfo, additionalInfoTransfer and distance are not written, so a
 * recreated instance has them null.
 */
package de.ixrolor.baselib.logic.objects.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import de.ixrolor.baselib.logic.objects.AdditionalInformation;
import de.ixrolor.baselib.logic.objects.IPoi;

public class SearchPoi extends AbstractAddressDetailOwner implements ISearchResult, IPoi, Parcelable {
	/**
	 * String constants; nothing in this class compares poiType with them, and setPoiType accepts
	 * any string.
	 */
	public static final String POI_TYPE_MOBIPOINT = "MOBIPOINT";
	public static final String POI_TYPE_ADDRESS = "ADDRESS";
	public static final String POI_TYPE_STATION = "HALTESTELLE";
	public static final String POI_TYPE_TAXI = "TAXI";
	public static final String POI_TYPE_TEILAUTO = "TEILAUTO";
	
	public static final String POI_TYPE_NEXTBIKE = "NEXTBIKE";
	
	
	private String name;
	private String id;
	private String poiType;
	
	private Double latitude;
	private Double longitude;
	
	private String address;
	private String additionalInfo;
	private AdditionalInformation additionalInfoTransfer;
	
	private String moreLink; // Internetlink auf web site
	private String city;
	/**
	 * Kept as text as given; nothing here parses it.
	 */
	private String distance;

	public SearchPoi() {}
		
	@Override
	public Double getLatitude() {
		return latitude;
	}

	@Override
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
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
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getPoiType() {
		return poiType;
	}

	@Override
	public void setPoiType(String poiType) {
		this.poiType = poiType;
	}
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}
	
	public AdditionalInformation getAdditionalInfoTransfer() {
		return additionalInfoTransfer;
	}

	public void setAdditionalInfoTransfer(AdditionalInformation additionalInfoTransfer) {
		this.additionalInfoTransfer = additionalInfoTransfer;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof SearchPoi) {
			// Matches on id only, so two results with the same id but different coordinates, names
			// or types count as equal.
			return getId().equals(((SearchPoi)o).getId());
		}
		// Other types fall back to the inherited identity equals.
		return super.equals(o);
	}
	
	public String getMoreLink() {
		return moreLink;
	}

	public void setMoreLink(String moreLink) {
		this.moreLink = moreLink;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
	
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	
	
	/**
	 * Parcelable
	 */
	private SearchPoi(Parcel in) {
		// The order must match writeToParcel exactly; reading one field out of turn shifts every
		// later value.
		latitude = readOptDouble(in);
		longitude = readOptDouble(in);
		name = readOptString(in);
		id = readOptString(in);
		poiType = readOptString(in);
		address = readOptString(in);
		moreLink = readOptString(in);
		city = readOptString(in);
		String addressDetailsJson = readOptString(in);
		// Address details are rebuilt from the Gson JSON string that was written last.
		AddressDetails addressDetails = new Gson().fromJson(addressDetailsJson, AddressDetails.class);
		setAddressDetails(addressDetails);
	}
	
	public static final Parcelable.Creator<SearchPoi> CREATOR = new Parcelable.Creator<SearchPoi>() {
		public SearchPoi[] newArray(int size) {
			return new SearchPoi[size];
		}

		public SearchPoi createFromParcel(Parcel source) {
			return new SearchPoi(source);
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
		writeOptString(dest, id);
		writeOptString(dest, poiType);
		writeOptString(dest, address);
		writeOptString(dest, moreLink);
		writeOptString(dest, city);
		
		String addressDetailsJson = new Gson().toJson(getAddressDetails());
		writeOptString(dest, addressDetailsJson);
	}
	
	/**
	 * Parcelable Private Methoden
	 */
	private void writeOptString(Parcel out, String string) {
		writeBoolean(out, string != null);
		// The string follows only when the flag byte is 1, so a null costs a single byte.
		if(string != null) {out.writeString(string);}
	}
	private String readOptString(Parcel in) {
		return readBoolean(in) ? in.readString() : null; 
	}
	private void writeOptDouble(Parcel out, Double value) {
		writeBoolean(out, value != null);
		// Coordinates use the same scheme: a flag byte, then the double only when present.
		if(value != null) {out.writeDouble(value);}
	}
	private Double readOptDouble(Parcel in) {
		return readBoolean(in) ? in.readDouble() : null; 
	}
	private void writeBoolean(Parcel out, boolean value) {
		out.writeByte((byte) (value ? 1 : 0));
	}
	private boolean readBoolean(Parcel in) {
		return in.readByte() == 1; 
	}
	
}
