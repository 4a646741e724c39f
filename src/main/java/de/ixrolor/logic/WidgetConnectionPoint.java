package de.ixrolor.logic;

import android.os.Parcel;
import android.os.Parcelable;

import de.ixrolor.baselib.logic.objects.ConnectionPoint;

/**
 * The station a home screen widget shows departures for. Besides the station it remembers the
 * region it was chosen in (id, short name and header colour) and the last departure URL, so the
 * widget can still refresh after the app has switched to another region. It is stored as JSON in
 * the widget preferences and handed to the station monitor as a ConnectionPoint.
 */
public class WidgetConnectionPoint extends ConnectionPoint {

	/**
	 * Marks a widget station without a region colour; the widget header keeps its layout colour.
	 */
	public static final int NO_REGION_COLOR = Integer.MIN_VALUE;

	private int regionId;
	private String regionName;
	private int regionColor = NO_REGION_COLOR;
	private String url;

	/**
	 * Used when the stored JSON is read back.
	 */
	public WidgetConnectionPoint() {
		super();
	}

	public WidgetConnectionPoint(String name, String stationId) {
		super(name, stationId);
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	/**
	 * @return the colour of the widget header, or {@link #NO_REGION_COLOR} if none is known
	 */
	public int getRegionColor() {
		return regionColor;
	}

	/**
	 * A region without the requested colour passes null, which is stored as
	 * {@link #NO_REGION_COLOR}.
	 */
	public void setRegionColor(Integer regionColor) {
		this.regionColor = regionColor != null ? regionColor : NO_REGION_COLOR;
	}

	/**
	 * @return the departure URL of the last successful request, or null before the first one
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	//region Parcelable

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The ConnectionPoint part comes first, so ConnectionPoint.CREATOR can read it back.
		super.writeToParcel(out, flags);
		out.writeInt(regionId);
		out.writeString(regionName);
		out.writeInt(regionColor);
		out.writeString(url);
	}

	public static final Parcelable.Creator<WidgetConnectionPoint> CREATOR = new Parcelable.Creator<WidgetConnectionPoint>() {

		@Override
		public WidgetConnectionPoint createFromParcel(Parcel in) {
			ConnectionPoint base = ConnectionPoint.CREATOR.createFromParcel(in);
			WidgetConnectionPoint result = new WidgetConnectionPoint(base.getName(), base.getStationId());
			result.type = base.hasType() ? base.getType() : null;
			result.setLatitude(base.getLatitude());
			result.setLongitude(base.getLongitude());
			result.setAddressDetails(base.getAddressDetails());
			result.regionId = in.readInt();
			result.regionName = in.readString();
			result.regionColor = in.readInt();
			result.url = in.readString();
			return result;
		}

		@Override
		public WidgetConnectionPoint[] newArray(int size) {
			return new WidgetConnectionPoint[size];
		}
	};

	//endregion
}
