package de.ixrolor.baselib.logic.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sub-region of a region (for example a city), as listed by GET regions/{shortName}/subregions.
 * Passed between activities as the Parcelable extra "SUBREGION". A new SubRegion is the empty
 * one: id -1 (the value callers test for "no sub-region chosen") and no name.
 */
public class SubRegion implements Parcelable {

	/**
	 * The id of the empty sub-region.
	 */
	public static final int NO_ID = -1;

	private int id = NO_ID;
	private String name;
	private String shortName;
	private String description;
	private String status;

	public SubRegion() {
	}

	protected SubRegion(Parcel in) {
		id = in.readInt();
		name = in.readString();
		shortName = in.readString();
		description = in.readString();
		status = in.readString();
	}

	/**
	 * @return true while no sub-region is set, i.e. the id is still -1
	 */
	public boolean isEmpty() {
		return id == NO_ID;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(shortName);
		dest.writeString(description);
		dest.writeString(status);
	}

	public static final Parcelable.Creator<SubRegion> CREATOR = new Parcelable.Creator<SubRegion>() {
		@Override
		public SubRegion createFromParcel(Parcel in) {
			return new SubRegion(in);
		}

		@Override
		public SubRegion[] newArray(int size) {
			return new SubRegion[size];
		}
	};
}
