package de.ixrolor.baselib.logic.objects.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import de.ixrolor.baselib.logic.objects.IStation;

/**
 * A station found by the location search or shown on the map. Its id is the station's external
 * id, which the station monitor and connection requests use.
 */
public class SearchStation extends AbstractAddressDetailOwner implements ISearchResult, IStation, Parcelable {

	private String id;
	private String name;
	private Double latitude;
	private Double longitude;

	/**
	 * Kept as text, exactly as set: the distance to the station (in the unit the list shows
	 * after it).
	 */
	private String distance;
	/**
	 * Kept as text: the walking time to the station, null when unknown.
	 */
	private String duration;
	/**
	 * Kept as text: the direction to walk in, null when unknown.
	 */
	private String direction;

	public SearchStation() {}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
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

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SearchStation) {
			// Equal by id. Stations without an id are only equal to themselves.
			String otherId = ((SearchStation) o).getId();
			if (id != null && otherId != null) {
				return id.equals(otherId);
			}
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : super.hashCode();
	}

	/**
	 * Parcelable
	 */
	private SearchStation(Parcel in) {
		// Must read in the same order writeToParcel writes, one presence byte before each value.
		latitude = readOptDouble(in);
		longitude = readOptDouble(in);
		name = readOptString(in);
		id = readOptString(in);
		distance = readOptString(in);
		duration = readOptString(in);
		direction = readOptString(in);
		String addressDetailsJson = readOptString(in);
		// Null details were written as the JSON text "null", which Gson turns back into null.
		AddressDetails addressDetails = new Gson().fromJson(addressDetailsJson, AddressDetails.class);
		setAddressDetails(addressDetails);
	}

	public static final Parcelable.Creator<SearchStation> CREATOR = new Parcelable.Creator<SearchStation>() {
		public SearchStation[] newArray(int size) {
			return new SearchStation[size];
		}

		public SearchStation createFromParcel(Parcel source) {
			return new SearchStation(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order here must match the Parcel constructor.
		writeOptDouble(dest, latitude);
		writeOptDouble(dest, longitude);
		writeOptString(dest, name);
		writeOptString(dest, id);
		writeOptString(dest, distance);
		writeOptString(dest, duration);
		writeOptString(dest, direction);

		String addressDetailsJson = new Gson().toJson(getAddressDetails());
		writeOptString(dest, addressDetailsJson);
	}

	/**
	 * Parcelable Private Methoden
	 */
	private void writeOptString(Parcel out, String string) {
		// The presence byte comes first, so null survives the round trip.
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
		// Any byte other than 1 reads as absent.
		return in.readByte() == 1;
	}

}
